import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws white text on GameMain.graphics in MIDP system fonts held in numbered slots; drawText fills
 * a box line by line.
 */
public final class TextRenderer
{
	private static Font[] fonts;
	private static int selectedFont;

	private static int areaX;
	private static int areaY;
	private static int areaWidth;
	private static int areaHeight;
	// Height already filled in the box since the last flushText.
	private static int textHeight;

	public static void init(int count) {
		fonts = new Font[count];
	}

	public static void selectFont(int index) {
		selectedFont = index;
	}

	/**
	 * "Black" in the name gives a bold font; a size after '_' below 12 gives a small one, any
	 * other size or none a medium one.
	 */
	public static void loadFont(String name) {
		int sizeIndex = name.indexOf('_');

		fonts[selectedFont] = Font.getFont(Font.FACE_SYSTEM, name.indexOf("Black") >= 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
				sizeIndex >= 0 && ResourceUtil.parseInt(name.substring(sizeIndex + 1)) < 12 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
	}

	public static int stringWidth(String string) {
		return fonts[selectedFont].stringWidth(string);
	}

	public static void drawString(String string, int x, int y) {
		GameMain.graphics.setFont(fonts[selectedFont]);
		GameMain.graphics.setColor(255, 255, 255);
		GameMain.graphics.drawString(string, x, y, Graphics.LEFT|Graphics.TOP);
	}

	public static void setTextArea(int x, int y, int width, int height) {
		areaX = x;
		areaY = y;
		areaWidth = width;
		areaHeight = height;
	}

	/**
	 * Draws text from index start, broken at spaces to the box's width and at '\r', below what was
	 * drawn since the last flushText. Returns the index of the first character that did not fit,
	 * or 0 when all of it was drawn.
	 */
	public static int drawText(String text, int start) {
		Font font = fonts[selectedFont];
		int i;
		int lastSpace;

		while(start < text.length()) {
			if(textHeight + font.getHeight() > areaHeight) {
				return start;
			}
			lastSpace = -1;
			for(i = start; i < text.length() && text.charAt(i) != '\r' && font.substringWidth(text, start, i - start + 1) <= areaWidth; ++i) {
				if(text.charAt(i) == ' ') {
					lastSpace = i;
				}
			}
			if(i < text.length() && text.charAt(i) != '\r') {
				// The line is full: it ends at its last space, or mid-word when it has none.
				i = lastSpace > start ? lastSpace : Math.max(i, start + 1);
			}
			drawString(text.substring(start, i), areaX, areaY + textHeight);
			textHeight += font.getHeight();
			// The space or '\r' that ended the line is not carried to the next one.
			start = i < text.length() && (text.charAt(i) == ' ' || text.charAt(i) == '\r') ? i + 1 : i;
		}
		return 0;
	}

	public static void flushText() {
		textHeight = 0;
	}
}
