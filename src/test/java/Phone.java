import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet FW in MicroEmulator with no window, presses its keys as a user does and reads
 * what it draws.
 */
public abstract class Phone
{
	static final int RED = 0xDE0000;
	static final int WHITE = 0xFFFFFF;
	static final int MENU = 0x14143C;
	static final int WALL = 0x808080;

	@BeforeClass
	public static void startPhone() {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "FW"});
		waitFor(() -> GameMain.screenImage != null && barAt(0));
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			LockSupport.parkNanos(1000000);
		}
	}

	/**
	 * Holds the key until the condition is seen, then lets it go.
	 */
	static void hold(int keyCode, BooleanSupplier seen) {
		GameMain.instance.keyPressed(keyCode);
		try {
			waitFor(seen);
		}
		finally {
			GameMain.instance.keyReleased(keyCode);
		}
		// A hand takes a moment between two keys; the loops that wait for a release see it.
		pause(50);
	}

	static void pause(int millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	static void holdAction(int gameAction, BooleanSupplier seen) {
		hold(GameMain.instance.getKeyCode(gameAction), seen);
	}

	/**
	 * Holds the key for the given number of game frames.
	 */
	static void holdFrames(int keyCode, int frames) {
		int end = Game.frame + frames;
		hold(keyCode, () -> Game.frame >= end);
	}

	static void tap(int keyCode) {
		long end = System.currentTimeMillis() + 100;
		hold(keyCode, () -> System.currentTimeMillis() >= end);
	}

	/**
	 * Taps a key that means nothing in the menu, as the screens after Help, Authors and a game ask
	 * for.
	 */
	static void anyKey() {
		tap(Canvas.KEY_NUM0);
	}

	/**
	 * Taps the key until the condition is seen: a dialog takes a key pressed while it still draws
	 * its line for the key that is to be let go first.
	 */
	static void tapUntil(int keyCode, BooleanSupplier seen) {
		waitFor(() -> {
			tap(keyCode);
			return seen.getAsBoolean();
		});
	}

	/**
	 * Whether the condition holds on two looks 5 ms apart: a frame being drawn over the screen can
	 * be read half done.
	 */
	static boolean steady(BooleanSupplier condition) {
		if(!condition.getAsBoolean()) {
			return false;
		}
		pause(5);
		return condition.getAsBoolean();
	}

	static int[] pixels(int x, int y, int width, int height) {
		int[] rgb = new int[width * height];
		GameMain.screenImage.getRGB(rgb, 0, width, x, y, width, height);
		for(int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	static int pixel(int x, int y) {
		return pixels(x, y, 1, 1)[0];
	}

	static boolean anyIn(int colour, int x, int y, int width, int height) {
		for(int rgb : pixels(x, y, width, height)) {
			if(rgb == colour) {
				return true;
			}
		}
		return false;
	}

	/**
	 * What follows a game: white lines from y 60 on the menu's picture, with no highlight bar.
	 */
	static boolean endShown() {
		return pixel(0, 0) == MENU && anyIn(WHITE, 0, 60, 240, 16) && !anyIn(RED, 0, 0, 240, 320);
	}

	/**
	 * Waits for the end of a game to be shown and taken by the menu loop, which then waits for a
	 * key.
	 */
	static void waitForEnd() {
		waitFor(() -> endShown() && Game.finished == 0);
	}

	static boolean fieldShown() {
		return pixel(0, 0) == WALL;
	}

	static String record(String storeName) {
		RecordStore store = RecordStoreHelper.openStore(storeName);
		String value = RecordStoreHelper.readRecord(store, 1);
		RecordStoreHelper.closeStore(store);
		return value;
	}

	/**
	 * The menu's red highlight bar stands whole on the row, 20 px from y 32.
	 */
	static boolean barAt(int row) {
		int[] top = pixels(0, 32 + row * 20, 240, 1);
		int[] bottom = pixels(0, 51 + row * 20, 240, 1);
		for(int x = 0; x < 240; x++) {
			if(top[x] == RED && bottom[x] == RED) {
				return true;
			}
		}
		return false;
	}

	static int highlightedRow() {
		for(int row = 0; row <= 6; row++) {
			if(barAt(row)) {
				return row;
			}
		}
		return -1;
	}

	static int steadyRow() {
		int[] row = new int[1];
		waitFor(() -> (row[0] = highlightedRow()) >= 0 && steady(() -> barAt(row[0])));
		return row[0];
	}

	/**
	 * Steps the highlight once; the key is let go as soon as the bar is drawn away from its row.
	 */
	static void step(int gameAction, int expectedRow) {
		int from = steadyRow();
		holdAction(gameAction, () -> steady(() -> !barAt(from) && anyIn(RED, 0, 32, 240, 140)));
		waitFor(() -> barAt(expectedRow));
	}

	static void highlight(int row) {
		int from;
		while((from = steadyRow()) != row) {
			step(from < row ? Canvas.DOWN : Canvas.UP, from < row ? from + 1 : from - 1);
		}
	}

	/**
	 * Highlights the menu row and chooses it, holding the centre key until its effect is seen.
	 */
	static void choose(int row, BooleanSupplier seen) {
		highlight(row);
		holdAction(Canvas.FIRE, seen);
	}
}
