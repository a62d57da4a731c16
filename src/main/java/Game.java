import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

/**
 * The game itself: the story levels /levelN.txt with their dialogs, and the arena on the first
 * level's map. The field is 12x12 tiles of 20 px on the upper 240x240 of the screen; the status
 * line sits below it.
 */
public final class Game
{
	// 0 for the story, -1 for the arena.
	public static int arenaMode;
	// 1 once the game is over; won is then -1 when the story was won and 0 when it was lost.
	public static int finished;
	public static int won;
	// Enemies killed on this level, or in this arena game.
	public static int score;
	// -1 stands for on and 0 for off.
	public static int soundOn;
	public static int vibrationOn;

	public static int level;
	public static int health;
	// Frames since the level started; enemies act on every fourth, every eighth in slow time.
	public static int frame;
	public static boolean slowTime;
	// Rows of tiles: '#' wall, 'D' closed door, '.' floor.
	public static char[][] map;
	public static int playerX;
	public static int playerY;
	// Enemies as int[] {x, y}, bullets as int[] {x, y, step x, step y}.
	public static Vector enemies;
	public static Vector bullets;

	private static final int LAST_LEVEL = 2;
	private static final int FULL_HEALTH = 5;

	// The direction the player last moved in, which bullets take.
	private static int directionX;
	private static int directionY;
	private static int lastKey;

	/**
	 * Starts a level; 10 stands for the one saved in "SAVE", the first when none is saved. The
	 * story saves the level and shows its part of /dialog1.txt.
	 */
	public static void load(int levelNumber)
		throws Exception
	{
		RecordStore store;
		InputStream stream;
		int i;
		int j;

		if(arenaMode == 0) {
			store = RecordStoreHelper.openStore("SAVE");
			// Next id 1 means nothing was ever saved.
			if(levelNumber == 10) {
				levelNumber = RecordStoreHelper.getNextRecordId(store) == 1 ? 1 : ResourceUtil.parseInt(RecordStoreHelper.readRecord(store, 1));
			}
			if(RecordStoreHelper.getNextRecordId(store) == 1) {
				RecordStoreHelper.addRecord(store, String.valueOf(levelNumber));
			}
			else {
				RecordStoreHelper.setRecord(store, String.valueOf(levelNumber), 1);
			}
			RecordStoreHelper.closeStore(store);
		}
		level = levelNumber;
		score = 0;
		health = FULL_HEALTH;
		frame = 0;
		slowTime = false;
		directionX = 0;
		directionY = -1;
		map = new char[12][];
		enemies = new Vector();
		bullets = new Vector();

		// 'P' marks the player's start and 'E' an enemy, both on floor.
		stream = ResourceUtil.getResourceStream(new StringBuffer().append("/level").append(level).append(".txt").toString());
		for(j = 0; j < 12; ++j) {
			map[j] = ResourceUtil.readLine(stream).toCharArray();
			for(i = 0; i < 12; ++i) {
				if(map[j][i] == 'P') {
					playerX = i;
					playerY = j;
				}
				if(map[j][i] == 'E') {
					enemies.addElement(new int[] {i, j});
				}
				if(map[j][i] != '#' && map[j][i] != 'D') {
					map[j][i] = '.';
				}
			}
		}
		ResourceUtil.closeStream(stream);

		draw();
		if(arenaMode == 0) {
			DialogScreen.showDialog(1, level);
		}
	}

	/**
	 * One frame of about 100 ms: the held key, the bullets, the enemies, then the screen.
	 */
	public static void refresh()
		throws Exception
	{
		int frameStart;
		int key;
		int stepX;
		int stepY;
		int i;
		int j;
		int[] enemy;
		int[] bullet;

		frameStart = (int)System.currentTimeMillis();
		key = GameMain.keyCode;
		// The arrows and the centre key do what 2, 4, 6, 8 and 5 do.
		switch(key != 0 ? GameMain.instance.getGameAction(key) : 0) {
			case Canvas.UP:
				key = Canvas.KEY_NUM2;
				break;
			case Canvas.LEFT:
				key = Canvas.KEY_NUM4;
				break;
			case Canvas.RIGHT:
				key = Canvas.KEY_NUM6;
				break;
			case Canvas.DOWN:
				key = Canvas.KEY_NUM8;
				break;
			case Canvas.FIRE:
				key = Canvas.KEY_NUM5;
				break;
		}
		if(key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9) {
			// The keypad's columns and rows give the step: 1 is up-left, 9 down-right.
			stepX = (key - Canvas.KEY_NUM1) % 3 - 1;
			stepY = (key - Canvas.KEY_NUM1) / 3 - 1;
			if(stepX == 0 && stepY == 0) {
				bullets.addElement(new int[] {playerX, playerY, directionX, directionY});
			}
			else {
				directionX = stepX;
				directionY = stepY;
				if(isFree(playerX + stepX, playerY + stepY)) {
					playerX += stepX;
					playerY += stepY;
				}
			}
		}
		if(key == Canvas.KEY_NUM0) {
			for(j = playerY - 1; j <= playerY + 1; ++j) {
				for(i = playerX - 1; i <= playerX + 1; ++i) {
					if(tileAt(i, j) == 'D') {
						map[j][i] = '.';
					}
				}
			}
		}
		if(key == Canvas.KEY_STAR && lastKey != Canvas.KEY_STAR) {
			slowTime = !slowTime;
		}
		lastKey = key;

		for(i = bullets.size() - 1; i >= 0; --i) {
			bullet = (int[])bullets.elementAt(i);
			// An enemy that stepped onto the bullet is hit before the bullet moves on.
			if(!hitEnemy(bullet[0], bullet[1])) {
				bullet[0] += bullet[2];
				bullet[1] += bullet[3];
				if(tileAt(bullet[0], bullet[1]) == '.' && !hitEnemy(bullet[0], bullet[1])) {
					continue;
				}
			}
			bullets.removeElementAt(i);
		}

		if(++frame % (slowTime ? 8 : 4) == 0) {
			for(i = 0; i < enemies.size(); ++i) {
				enemy = (int[])enemies.elementAt(i);
				stepX = playerX > enemy[0] ? 1 : playerX < enemy[0] ? -1 : 0;
				stepY = playerY > enemy[1] ? 1 : playerY < enemy[1] ? -1 : 0;
				if(Math.abs(playerX - enemy[0]) <= 1 && Math.abs(playerY - enemy[1]) <= 1) {
					// Next to the player an enemy hits instead of moving.
					health--;
					if(vibrationOn != 0) {
						Display.getDisplay(FW.instance).vibrate(200);
					}
				}
				else if(isFree(enemy[0] + stepX, enemy[1] + stepY)) {
					enemy[0] += stepX;
					enemy[1] += stepY;
				}
			}
		}

		if(health <= 0) {
			finished = 1;
			won = 0;
		}
		else if(arenaMode == 0 && enemies.size() == 0) {
			if(level < LAST_LEVEL) {
				load(level + 1);
			}
			else {
				finished = 1;
				won = -1;
			}
		}

		draw();
		GameMain.instance.repaint();
		GameMain.instance.serviceRepaints();
		i = (int)System.currentTimeMillis() - frameStart;
		if(i < 100) {
			Thread.sleep(100 - i);
		}
	}

	/**
	 * The tile at x, y; outside the map is wall.
	 */
	private static char tileAt(int tileX, int tileY) {
		if(tileX < 0 || tileY < 0 || tileX >= 12 || tileY >= 12) {
			return '#';
		}
		return map[tileY][tileX];
	}

	private static int enemyAt(int tileX, int tileY) {
		int i;
		int[] enemy;

		for(i = 0; i < enemies.size(); ++i) {
			enemy = (int[])enemies.elementAt(i);
			if(enemy[0] == tileX && enemy[1] == tileY) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Floor that neither the player nor an enemy stands on.
	 */
	private static boolean isFree(int tileX, int tileY) {
		return tileAt(tileX, tileY) == '.' && enemyAt(tileX, tileY) < 0 && (tileX != playerX || tileY != playerY);
	}

	/**
	 * Removes the enemy at x, y, if there is one, and scores it; in the arena a new enemy appears
	 * on a free floor tile.
	 */
	private static boolean hitEnemy(int tileX, int tileY) {
		int i;
		int j;

		if((i = enemyAt(tileX, tileY)) < 0) {
			return false;
		}
		enemies.removeElementAt(i);
		score++;
		if(arenaMode != 0) {
			do {
				i = GameMain.random.nextInt(12);
				j = GameMain.random.nextInt(12);
			} while(!isFree(i, j));
			enemies.addElement(new int[] {i, j});
		}
		return true;
	}

	private static void draw() {
		int i;
		int j;
		int[] item;

		for(j = 0; j < 12; ++j) {
			for(i = 0; i < 12; ++i) {
				if(map[j][i] == '#') {
					GameMain.graphics.setColor(128, 128, 128);
				}
				else if(map[j][i] == 'D') {
					GameMain.graphics.setColor(140, 70, 20);
				}
				else {
					GameMain.graphics.setColor(40, 40, 40);
				}
				GameMain.graphics.fillRect(i * 20, j * 20, 20, 20);
			}
		}
		GameMain.graphics.setColor(0, 200, 0);
		GameMain.graphics.fillRect(playerX * 20 + 2, playerY * 20 + 2, 16, 16);
		GameMain.graphics.setColor(222, 0, 0);
		for(i = 0; i < enemies.size(); ++i) {
			item = (int[])enemies.elementAt(i);
			GameMain.graphics.fillRect(item[0] * 20 + 2, item[1] * 20 + 2, 16, 16);
		}
		GameMain.graphics.setColor(255, 255, 0);
		for(i = 0; i < bullets.size(); ++i) {
			item = (int[])bullets.elementAt(i);
			GameMain.graphics.fillRect(item[0] * 20 + 8, item[1] * 20 + 8, 4, 4);
		}

		GameMain.graphics.setColor(0, 0, 0);
		GameMain.graphics.fillRect(0, 240, 240, 80);
		TextRenderer.selectFont(1);
		TextRenderer.drawString(new StringBuffer().append("Жизнь ").append(health).append("  Очки ").append(score).append("  Уровень ").append(level).append(slowTime ? "  *" : "").toString(), 5, 250);
		// The menu and the dialogs go on with the caption font.
		TextRenderer.selectFont(2);
	}
}
