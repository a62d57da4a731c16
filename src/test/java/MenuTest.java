import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest extends Phone
{
	@Test
	public void highlightMovesAndWrapsAtBothEnds() {
		highlight(0);
		step(Canvas.DOWN, 1);
		step(Canvas.UP, 0);
		step(Canvas.UP, 6);
		step(Canvas.DOWN, 0);
	}

	/**
	 * Help and Authors draw their text where the menu has none, above its first caption, and keep
	 * it until a key is pressed and released.
	 */
	private static void showsTextUntilKey(int row) {
		choose(row, () -> anyIn(WHITE, 10, 10, 220, 16));
		pause(300);
		assertTrue(anyIn(WHITE, 10, 10, 220, 16));
		assertFalse(anyIn(RED, 0, 0, 240, 320));
		anyKey();
		waitFor(() -> barAt(row));
		assertFalse(anyIn(WHITE, 10, 10, 220, 16));
	}

	@Test
	public void helpShowsItsTextUntilAKey() {
		showsTextUntilKey(4);
	}

	@Test
	public void authorsShowTheirTextUntilAKey() {
		showsTextUntilKey(5);
	}

	/**
	 * The options screen, drawn up to its last caption, OK, with the bar on row N from y 73 + 20 N.
	 */
	private static boolean optionAt(int index) {
		return anyIn(RED, 0, 73 + index * 20, 240, 1) && anyIn(RED, 0, 92 + index * 20, 240, 1) && !barAt(3)
				&& anyIn(WHITE, 100, 112, 40, 16);
	}

	private static int[] captionRow(int index) {
		return pixels(0, 73 + index * 20, 240, 20);
	}

	private static void toggle(int index) {
		int[] before = captionRow(index);
		holdAction(Canvas.FIRE, () -> !Arrays.equals(before, captionRow(index)));
	}

	/**
	 * Holds FIRE for 400 ms, through some four of the screen's 100 ms pauses: the caption changes
	 * once and stays.
	 */
	private static void holdToggle(int index) {
		int[] before = captionRow(index);
		boolean[] changed = new boolean[1];
		long end = System.currentTimeMillis() + 400;
		holdAction(Canvas.FIRE, () -> {
			boolean same = Arrays.equals(before, captionRow(index));
			assertFalse(changed[0] && same);
			changed[0] |= !same;
			return System.currentTimeMillis() >= end;
		});
		assertTrue(changed[0]);
	}

	/**
	 * Holds FIRE on OK for the time given: the menu comes back once it is let go, and stays.
	 */
	private static void leave(int millis) {
		long end = System.currentTimeMillis() + millis;
		holdAction(Canvas.FIRE, () -> System.currentTimeMillis() >= end);
		waitFor(() -> barAt(3));
		pause(300);
		assertTrue(barAt(3));
	}

	private static int playerState() throws Exception {
		Field field = SoundPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		return ((Player)field.get(null)).getState();
	}

	@Test
	public void optionsSetSoundAndVibrationAndStartOrStopTheMusic() throws Exception {
		choose(3, () -> optionAt(0));
		holdToggle(0);
		holdAction(Canvas.DOWN, () -> optionAt(1));
		toggle(1);
		holdAction(Canvas.DOWN, () -> optionAt(2));
		leave(100);
		assertEquals(-1, Game.soundOn);
		assertEquals(-1, Game.vibrationOn);
		assertEquals(Player.STARTED, playerState());

		// The screen opens again on OK, with both shown on, so turning sound off keeps vibration.
		choose(3, () -> optionAt(2));
		holdAction(Canvas.UP, () -> optionAt(1));
		holdAction(Canvas.UP, () -> optionAt(0));
		toggle(0);
		holdAction(Canvas.DOWN, () -> optionAt(1));
		holdAction(Canvas.DOWN, () -> optionAt(2));
		leave(400);
		assertEquals(0, Game.soundOn);
		assertEquals(-1, Game.vibrationOn);
		assertEquals(Player.PREFETCHED, playerState());
	}
}
