/*
 * Shows one part of a numbered dialog script over the current screen. It loads the textbox and two
 * face images, then reads /dialogN.txt line by line until it reaches the line partM. From there it
 * draws one line per page until a line reading end or the key code -7. Each page line starts with
 * a digit that picks the face, and TextRenderer wraps the rest into a fixed text area. Paging
 * busy-waits on GameMain.keyCode, so a key must be released and pressed again for each page.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen
{
	/**
	 * Widens each byte-valued char to the character shown on screen. Values 192 and up are shifted
	 * by 848, so 192 becomes 1040. Control codes other than line feed become spaces, so a carriage
	 * return 13 turns into 32.
	 */
	private static String normalizeText(String string) {
		String result = new String();
		int unicodeCharacter;

		for (int i = 0; i < string.length(); i++) {
			if ((unicodeCharacter = ResourceUtil.charAt(string, i) & 0xFF) >= 192) {
                unicodeCharacter = unicodeCharacter + 848;
			}
			else if (unicodeCharacter < 32 && unicodeCharacter != 10) {
				unicodeCharacter = 32;
			}
			result = new String(result + (char) unicodeCharacter);
		}
		return new String(result);
	}

	public static void showDialog(int dialogNumber, int partNumber)
		throws IOException
	{
		int i;
		String s1;
		InputStream stream;
		String line;
		int key;
		Image textboxImage;
		Image[] faceImages; // small pictures of talking heads
        
		line = new String();
		s1 = new String();

		faceImages = new Image[3];
		// Borrows the shared GameMain.counters[0] as the loop index and overwrites what it held.
		// All three slots get a 1x1 placeholder, so slot 2 is never null.
		GameMain.counters[0] = 0;
		do {
			faceImages[GameMain.counters[0]] = Image.createImage(1, 1);
			GameMain.counters[0]++;
		}
		while (GameMain.counters[0] <= 2);

		// text area inside the textbox
		// The text area starts 7 px below the textbox, which is drawn at y 240.
		TextRenderer.setTextArea(46, 247, 184, 63);

		// textbox image
		textboxImage = Image.createImage("/textbox.png");
		// face1 and face2 replace slots 0 and 1.
		for (i = 1; i <= 2; ++i) {
			s1 = new StringBuffer().append("/face").append(i).toString();
			faceImages[i - 1] = Image.createImage(new StringBuffer().append(s1).append(".png").toString());
		}
        
		s1 = new StringBuffer().append("/dialog").append(dialogNumber).toString();
		stream = ResourceUtil.getResourceStream(new StringBuffer().append(s1).append(".txt").toString());
        do {
            line = normalizeText(ResourceUtil.readLine(stream));
		}
        // skip to the requested `part<...>` line
		while (line.compareTo(new StringBuffer().append("part").append(partNumber).toString()) != 0);
        
		line = normalizeText(ResourceUtil.readLine(stream));
		s1 = new String(line);
                
        while (s1.compareTo("end") != 0) {
			// textbox
			GameMain.graphics.drawImage(textboxImage, 0, 240, Graphics.LEFT|Graphics.TOP);
            
            // little triangle to indicate paging
			GameMain.graphics.setColor(255, 255, 0);
			// Together with the next three calls this draws a downward triangle from rows 7, 5, 3
			// and 1 px wide, ending on the bottom screen row.
			GameMain.graphics.drawLine(GameMain.screenImage.getWidth() - 1, GameMain.screenImage.getHeight() - 4, GameMain.screenImage.getWidth() - 7, GameMain.screenImage.getHeight() - 4);
			GameMain.graphics.drawLine(GameMain.screenImage.getWidth() - 2, GameMain.screenImage.getHeight() - 3, GameMain.screenImage.getWidth() - 6, GameMain.screenImage.getHeight() - 3);
			GameMain.graphics.drawLine(GameMain.screenImage.getWidth() - 3, GameMain.screenImage.getHeight() - 2, GameMain.screenImage.getWidth() - 5, GameMain.screenImage.getHeight() - 2);
			GameMain.graphics.fillRect(GameMain.screenImage.getWidth() - 4, GameMain.screenImage.getHeight() - 1, 1, 1);
            
            // face
			GameMain.graphics.drawImage(faceImages[ResourceUtil.parseInt(s1.substring(0, 1)) - 1], 10, 250, Graphics.LEFT|Graphics.TOP);
            
            TextRenderer.drawText(s1.substring(1, s1.length()), 0);
			TextRenderer.flushText();
			GameMain.instance.repaint();
			GameMain.instance.serviceRepaints();
            // wait until the previous key is released
            while (GameMain.keyCode != 0) {}
            // The next line is read before the key wait, so once a key arrives the loop condition
            // already sees it. A line reading end closes the dialog after the current page.
            line = normalizeText(ResourceUtil.readLine(stream));
			s1 = new String(line);
            
            // wait for a key press
            while ((key = GameMain.keyCode) == 0) {}
            // key code -7 ends the dialog
			if (key == -7)
            {
				// Replacing s1 instead of breaking ends the loop through its own condition and
				// still reaches closeStream.
				s1 = new String("end");
			}
        }
        
        ResourceUtil.closeStream(stream);
	}
}
