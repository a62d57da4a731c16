import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArenaTest extends Phone
{
	/**
	 * "Очки" and "Рекорд" stand on two lines after an arena game.
	 */
	private static void waitForScore() {
		waitForEnd();
		assertTrue(anyIn(WHITE, 0, 80, 240, 16));
	}

	@Test
	public void arenaScoresKillsAndKeepsTheBest() {
		choose(2, Phone::fieldShown);
		hold(Canvas.KEY_NUM5, () -> Game.score >= 1);
		// A new enemy takes the place of the one killed.
		waitFor(() -> Game.enemies.size() == 2);
		waitForScore();
		int best = Game.score;
		assertEquals(String.valueOf(best), record("BEST"));
		anyKey();
		waitFor(() -> barAt(2));

		// A best above what a game scores stays.
		RecordStore store = RecordStoreHelper.openStore("BEST");
		RecordStoreHelper.setRecord(store, "1000", 1);
		RecordStoreHelper.closeStore(store);
		choose(2, Phone::fieldShown);
		waitForScore();
		assertEquals("1000", record("BEST"));
	}
}
