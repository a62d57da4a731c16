import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StoryTest extends Phone
{
	static final int FACE1 = 0x0078FF;
	static final int FACE2 = 0xFF8C00;
	static final int SOFT_KEY = -7;

	static boolean faceShown(int colour) {
		return pixel(15, 255) == colour;
	}

	static void endDialog() {
		tapUntil(SOFT_KEY, () -> Game.frame > 0);
	}

	/**
	 * Plays no more until the enemies win: "Вы проиграли" stands alone, and a key leads back to
	 * the menu.
	 */
	static void loseAndLeave(int row) {
		waitForEnd();
		assertFalse(anyIn(WHITE, 0, 80, 240, 16));
		anyKey();
		waitFor(() -> barAt(row));
	}

	@Test
	public void newGameTellsTheStoryScoresAndIsLost() {
		choose(0, () -> faceShown(FACE1));
		assertEquals(1, Game.level);
		assertEquals("1", record("SAVE"));
		assertTrue(anyIn(WHITE, 46, 247, 184, 63));
		endDialog();
		// The enemy above the player is in the line of fire.
		hold(Canvas.KEY_NUM5, () -> Game.score == 1);
		loseAndLeave(0);
	}

	@Test
	public void continueStartsAtTheSavedLevel() {
		// Nothing saved or level 1 saved: the first level. Clearing it saves and starts the second.
		choose(1, () -> faceShown(FACE1));
		assertEquals(1, Game.level);
		endDialog();
		hold(Canvas.KEY_NUM5, () -> Game.score == 1);
		// One step up and right faces the other enemy, which comes down that diagonal.
		hold(Canvas.KEY_NUM3, () -> Game.playerX == 6);
		hold(Canvas.KEY_NUM5, () -> Game.level == 2);
		waitFor(() -> faceShown(FACE2));
		assertEquals("2", record("SAVE"));
		endDialog();
		loseAndLeave(1);

		choose(1, () -> faceShown(FACE2));
		assertEquals(2, Game.level);
		endDialog();
		// Both enemies of the last level come down the player's column; clearing it wins.
		hold(Canvas.KEY_NUM5, () -> Game.won == -1);
		// The menu loop takes the game's end: the last frame stays, with no loss text.
		waitFor(() -> Game.finished == 0);
		assertFalse(endShown());
		anyKey();
		waitFor(() -> barAt(1));
	}

	@Test
	public void dialogShowsFaceAndTextPagesOnAKeyAndEndsOnTheSoftKey() {
		choose(0, () -> faceShown(FACE1) && anyIn(WHITE, 46, 247, 184, 63));
		tapUntil(Canvas.KEY_NUM0, () -> faceShown(FACE2) && anyIn(WHITE, 46, 247, 184, 63));
		endDialog();
		// The third line is never shown: the status line takes the box's place.
		waitFor(() -> pixel(15, 275) == 0);
		loseAndLeave(0);
	}

	private static int nextMove(int[] enemy) {
		int x = enemy[0];
		int y = enemy[1];
		waitFor(() -> enemy[0] != x || enemy[1] != y);
		return Game.frame;
	}

	@Test
	public void doorsOpenOnlyBesideThePlayerWallsBlockAndSlowTimeHalvesThePace() {
		choose(0, () -> faceShown(FACE1));
		endDialog();
		int[] enemy = (int[])Game.enemies.elementAt(0);

		// Slow time switches once a press, however long it is held.
		GameMain.instance.keyPressed(Canvas.KEY_STAR);
		waitFor(() -> Game.slowTime);
		int frame = Game.frame;
		waitFor(() -> Game.frame > frame + 1);
		GameMain.instance.keyReleased(Canvas.KEY_STAR);
		assertTrue(Game.slowTime);
		assertEquals(8, -nextMove(enemy) + nextMove(enemy));
		hold(Canvas.KEY_STAR, () -> !Game.slowTime);
		assertEquals(4, -nextMove(enemy) + nextMove(enemy));

		// The door is two tiles to the right, a wall is to the left.
		holdFrames(Canvas.KEY_NUM0, 2);
		assertEquals('D', Game.map[10][7]);
		holdFrames(GameMain.instance.getKeyCode(Canvas.LEFT), 2);
		assertEquals(5, Game.playerX);
		holdAction(Canvas.RIGHT, () -> Game.playerX == 6);
		assertEquals('D', Game.map[10][7]);
		hold(Canvas.KEY_NUM0, () -> Game.map[10][7] == '.');
		loseAndLeave(0);
	}

	/**
	 * Levels and dialogs are read a line at a time; the last line needs no line break.
	 */
	@Test(timeout = 5000)
	public void readLineStopsAtTheEndOfTheStream() {
		assertEquals("end", ResourceUtil.readLine(new ByteArrayInputStream("\r\nend".getBytes())));
		assertEquals("", ResourceUtil.readLine(new ByteArrayInputStream(new byte[0])));
	}
}
