/*
 * Full-screen game canvas that runs the whole program on one thread. run loads three fonts into
 * TextRenderer, then runMenu loops over a seven-item main menu. Key events only store the pressed
 * code in keyCode, and every wait in the menu, the options screen and DialogScreen busy-polls that
 * field. paint just copies screenImage; other code draws through the static graphics and shows the
 * result with repaint followed by serviceRepaints. Flags and results use -1 for on or success and
 * 0 for off or failure.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class GameMain extends GameCanvas implements Runnable
{
	public static Random random;

	public static Graphics graphics;

	/**
	 * Holds the last pressed key code, or 0 when no key is down. keyPressed and keyReleased write
	 * it on the event thread and the game thread polls it, hence volatile.
	 */
	public static volatile int keyCode;
	public static Image screenImage;
	/**
	 * Scratch integers shared across classes; DialogScreen uses slot 0 as a loop index.
	 */
	public static int[] counters;

	public static GameMain instance;
	
	public GameMain()
	{
		super(false);

		setFullScreenMode(true);
	}

	public final void paint(Graphics graphics)
	{
		graphics.drawImage(screenImage, 0, 0, Graphics.LEFT|Graphics.TOP);
	}

	public final void run()
	{
		try {
			random = new Random();

			counters = new int[25];
			keyCode = 0;
			// Three font slots are filled, and slot 0 is left selected; runMenu switches to slot 2
			// for its captions.
			TextRenderer.init(3);
			TextRenderer.selectFont(2);
			TextRenderer.loadFont("Arial Black_12");
			TextRenderer.selectFont(1);
			TextRenderer.loadFont("Fonn");
			TextRenderer.selectFont(0);
			TextRenderer.loadFont("Arial_9");

			runMenu();
			FW.instance.destroyApp(true);
		}
		catch (Exception e) {
			// Any exception, including a failed image or font load, ends the thread without a
			// message.
			return;
		}
	}
	
	public final void keyPressed(int key)
	{
		keyCode = key;
	}

	public final void keyReleased(int key)
	{
		keyCode = 0;
	}

	private static void runMenu()
		throws Exception
	{
		int i;
		int optionsIndex;
		int selectionAnimation;
		int j;
		String soundStateText;
		String vibrateStateText;
		int activeMenuIndex;
		int currentTimeBefore;
		int key;
		int gameAction;
		RecordStore store;
		int bestScore;

		activeMenuIndex = 0;
		// optionsIndex is set only here and Options can only be left on row 2, so the options
		// screen reopens on OK.
		optionsIndex = 0;
		// Picks how the highlight bar moves over the next five frames. 0 is still, 1 rises into
		// place after UP and 2 drops after DOWN. 3 sweeps down after a wrap from first to last,
		// and 4 sweeps up after a wrap from last to first.
		selectionAnimation = 0;
		// Set to 0 only here, so it carries the last best score across arena runs.
		bestScore = 0;

		// menu screen
		Image menuImage = Image.createImage("/menu.png");

		while (true) {
			// Only differences of these truncated millisecond values are used, so the int cast
			// does not disturb frame timing.
			currentTimeBefore = (int)System.currentTimeMillis();

			// Items 0 to 6 map top to bottom to the seven captions. UP or DOWN can leave -1 or 7
			// here, which is wrapped before drawing.
			if(activeMenuIndex > 6) {
				activeMenuIndex = 0;
			}
			if(activeMenuIndex < 0) {
				activeMenuIndex = 6;
			}
			TextRenderer.selectFont(2);
			// Draws five frames per menu pass; modes 1 and 2 shift the bar 4 px per frame. For
			// example, mode 1 on index 3 draws at y 108, 104, 100 and 96, then the mode is reset
			// and frame 5 draws at y 92.
			for(i=1; i <= 5; ++i) {
				graphics.drawImage(menuImage, 0, 0, Graphics.LEFT|Graphics.TOP);

				// rectangles to select menu item
				graphics.setColor(222, 0, 0);
				if(selectionAnimation == 0) {
					// The bar width comes from the Продолжить caption plus 5 px on each side and
					// is centred on a 240 px width, so every item gets the same bar.
					graphics.fillRect((240 - TextRenderer.stringWidth("Продолжить")) / 2 - 5, 32 + (activeMenuIndex * 20), TextRenderer.stringWidth("Продолжить") + 10, 20);
				}
				if(selectionAnimation == 1) {
					graphics.fillRect((240 - TextRenderer.stringWidth("Продолжить")) / 2 - 5, 32 + (activeMenuIndex * 20) + 20 - (i << 2), TextRenderer.stringWidth("Продолжить") + 10, 20);
				}
				if(selectionAnimation == 2) {
					graphics.fillRect((240 - TextRenderer.stringWidth("Продолжить")) / 2 - 5, 32 + (activeMenuIndex * 20) - 20 + (i << 2), TextRenderer.stringWidth("Продолжить") + 10, 20);
				}
				if(selectionAnimation == 3) {
					// Mode 3 steps 20 px per frame from y 52 to y 112, then the still frame lands
					// on item 6 at y 152.
					graphics.fillRect((240 - TextRenderer.stringWidth("Продолжить")) / 2 - 5, 32 + (i * 20), TextRenderer.stringWidth("Продолжить") + 10, 20);
				}
				if(selectionAnimation == 4) {
					// Mode 4 runs from y 112 up to y 52, then the still frame lands on item 0 at y
					// 32.
					graphics.fillRect((240 - TextRenderer.stringWidth("Продолжить")) / 2 - 5, 32 + (5 * 20) - (i * 20), TextRenderer.stringWidth("Продолжить") + 10, 20);
				}

				// captions for menu items
				TextRenderer.drawString("Новая игра", (240 - TextRenderer.stringWidth("Новая игра")) / 2, 32 - 2);
				TextRenderer.drawString("Продолжить", (240 - TextRenderer.stringWidth("Продолжить")) / 2, 32 + 18);
				TextRenderer.drawString("Арена", (240 - TextRenderer.stringWidth("Арена")) / 2, 32 + 38);
				TextRenderer.drawString("Опции", (240 - TextRenderer.stringWidth("Опции")) / 2, 32 + 58);
				TextRenderer.drawString("Помощь", (240 - TextRenderer.stringWidth("Помощь")) / 2, 32 + 78);
				TextRenderer.drawString("Авторы", (240 - TextRenderer.stringWidth("Авторы")) / 2, 32 + 98);
				TextRenderer.drawString("Выход", (240 - TextRenderer.stringWidth("Выход")) / 2, 32 + 118);

				graphics.setColor(255, 255, 255);
				GameMain.instance.repaint();
				GameMain.instance.serviceRepaints();
				j = (int)System.currentTimeMillis();
				key = keyCode;
				// while a key is held, each frame lasts at least 50 ms
				if((key != 0 ? GameMain.instance.getGameAction(key) : 0) != 0 && j - currentTimeBefore < 50) {
					Thread.sleep(50 - j + currentTimeBefore);
				}
				currentTimeBefore = (int)System.currentTimeMillis();
				if(i == 4) {
					selectionAnimation = 0;
				}
			} // for
			// Busy-waits for a key that maps to a game action. A key still held from the last pass
			// counts at once, which gives auto-repeat.
			do {
				key = keyCode;
			} while((gameAction = key != 0 ? GameMain.instance.getGameAction(key) : 0) == 0);
			selectionAnimation = 0;

			if(gameAction == FIRE && activeMenuIndex == 0) {
				// main quest
				Game.arenaMode = 0;
				Game.load(1);
				// Each game mode calls Game.refresh until Game.finished turns nonzero. finished is
				// cleared afterwards so the next run starts unfinished.
				do {
					Game.refresh();
				} while(Game.finished == 0);
				// The loss text is drawn unless the story was won.
				if(Game.won != -1) {
					graphics.drawImage(Image.createImage("/menu.png"), 0, 0, Graphics.LEFT|Graphics.TOP);
					TextRenderer.drawString("Вы проиграли", (240 - TextRenderer.stringWidth("Вы проиграли")) / 2, 60);
				}
				GameMain.instance.repaint();
				GameMain.instance.serviceRepaints();
				Game.finished = 0;
			}
			if(gameAction == FIRE && activeMenuIndex == 1) {
				// continue
				Game.arenaMode = 0;
				Game.load(10);
				do {
					Game.refresh();
				} while(Game.finished == 0);
				if(Game.won != -1) {
					graphics.drawImage(Image.createImage("/menu.png"), 0, 0, Graphics.LEFT|Graphics.TOP);
					TextRenderer.drawString("Вы проиграли", (240 - TextRenderer.stringWidth("Вы проиграли")) / 2, 60);
				}
				GameMain.instance.repaint();
				GameMain.instance.serviceRepaints();
				Game.finished = 0;
			}
			if(gameAction == FIRE && activeMenuIndex == 2) {
				// arena
				Game.arenaMode = -1;
				Game.load(1);

				do {
					Game.refresh();
				} while(Game.finished == 0);
				if(Game.won != -1) {
					graphics.drawImage(Image.createImage("/menu.png"), 0, 0, Graphics.LEFT|Graphics.TOP);
					store = RecordStoreHelper.openStore("BEST");
					// A next record ID of 1 means the store has never held a record, so record 1
					// is created as 0 and bestScore keeps its in-memory value. Otherwise record 1
					// holds the stored best as decimal text.
					if(RecordStoreHelper.getNextRecordId(store) == 1) {
						RecordStoreHelper.addRecord(store, String.valueOf('0'));
					}
					else {
						bestScore = ResourceUtil.parseInt(RecordStoreHelper.readRecord(store, 1));
					}
					// Only a higher Game.score replaces the stored best.
					if(Game.score > bestScore) {
						bestScore = Game.score;
					}
					// Record 1 is rewritten after every arena run. With a stored 120, a score of
					// 150 writes 150 and a score of 90 writes 120 back.
					RecordStoreHelper.setRecord(store, new StringBuffer().append(bestScore).toString(), 1);
					RecordStoreHelper.closeStore(store);
					TextRenderer.drawString(new StringBuffer().append("Очки ").append(Game.score).toString(), (240 - TextRenderer.stringWidth(new StringBuffer().append("Очки ").append(Game.score).toString())) / 2, 60);
					TextRenderer.drawString(new StringBuffer().append("Рекорд ").append(bestScore).toString(), (240 - TextRenderer.stringWidth(new StringBuffer().append("Рекорд ").append(bestScore).toString())) / 2, 80);
				}
				GameMain.instance.repaint();
				GameMain.instance.serviceRepaints();
				Game.finished = 0;
			}
			if(gameAction == FIRE && activeMenuIndex == 3) {
				// options menu item
				// The screen opens on the current settings, so OK alone keeps them.
				soundStateText = Game.soundOn != 0 ? "ВКЛ" : "ВЫКЛ";
				vibrateStateText = Game.vibrationOn != 0 ? "ВКЛ" : "ВЫКЛ";
				do {
					graphics.drawImage(Image.createImage("/menu.png"), 0, 0, Graphics.LEFT|Graphics.TOP);

					// selection
					graphics.setColor(222, 0, 0);
					// The bar moves 20 px per row: y 73, 93 and 113 for the sound, vibration and
					// OK rows.
					graphics.fillRect((240 - TextRenderer.stringWidth("Продолжить")) / 2 - 5, 	73 + (optionsIndex * 20), TextRenderer.stringWidth("Продолжить") + 10, 20);

					TextRenderer.selectFont(2);
					TextRenderer.drawString(new StringBuffer().append("Звук ").append(soundStateText).toString(), (240 - TextRenderer.stringWidth(new StringBuffer().append("Звук ").append(soundStateText).toString())) / 2, 73 - 3);
					TextRenderer.drawString(new StringBuffer().append("Вибро ").append(vibrateStateText).toString(), (240 - TextRenderer.stringWidth(new StringBuffer().append("Вибро ").append(vibrateStateText).toString())) / 2, 	73 + 17);
					TextRenderer.drawString("OK", (240 - TextRenderer.stringWidth("OK")) / 2, 73 + 37);
					GameMain.instance.repaint();
					GameMain.instance.serviceRepaints();
					// FIRE acts once a press: the press that chose Options or toggled must end first.
					while(gameAction == FIRE && keyCode != 0) {}
					// Sets the repeat rate while an arrow is held, since the wait that follows
					// accepts a key that is still down.
					Thread.sleep(100L);
					do {
						key = keyCode;
					} while((gameAction = key != 0 ? GameMain.instance.getGameAction(key) : 0) == 0);
					if(gameAction == DOWN) {
						// Rows clamp rather than wrap: DOWN goes 0, 1, 2 and stays at 2, and UP
						// goes 2, 1, 0 and stays at 0.
						optionsIndex = optionsIndex == 0 ? 1 : 2;
					}
					if(gameAction == UP) {
						optionsIndex = optionsIndex == 2 ? 1 : 0;
					}
					if(gameAction == FIRE) {
						if(optionsIndex == 0) {
							// Toggles are kept as text and turned into the -1/0 flags only after
							// OK.
							soundStateText = soundStateText.compareTo("ВЫКЛ") == 0 ? "ВКЛ" : "ВЫКЛ";
						}
						if(optionsIndex == 1) {
							vibrateStateText = vibrateStateText.compareTo("ВЫКЛ") == 0 ? "ВКЛ" : "ВЫКЛ";
						}
					}
				} while(!(optionsIndex == 2 && gameAction == FIRE));
				// Else the menu would take the FIRE still held on OK and open Options again.
				while(keyCode != 0) {}
				Game.soundOn = soundStateText.compareTo("ВКЛ") == 0 ? -1 : 0;
				Game.vibrationOn = vibrateStateText.compareTo("ВКЛ") == 0 ? -1 : 0;
				if(Game.soundOn != 0) {
					// SoundPlayer returns -1 on success, so a failure to load, set endless looping
					// or start ends the application. setLoop must come before start because it
					// refuses a player that is already started.
					if(SoundPlayer.play("/snd.mid", "audio/midi") != -1) {
						FW.instance.destroyApp(true);
						Thread.currentThread().join();
						Thread.sleep(1000L);
					}
					if(SoundPlayer.setLoop(-1) != -1) {
						FW.instance.destroyApp(true);
						Thread.currentThread().join();
						Thread.sleep(1000L);
					}
					if(SoundPlayer.start() != -1) {
						FW.instance.destroyApp(true);
						Thread.currentThread().join();
						Thread.sleep(1000L);
					}
				}
				else {
					SoundPlayer.stop();
				}
			}
			if(gameAction == FIRE && activeMenuIndex == 4) {
				// help
				TextRenderer.selectFont(0);
				graphics.drawImage(Image.createImage("/menu.png"), 0, 0, Graphics.LEFT|Graphics.TOP);
				TextRenderer.setTextArea(10, 10, 220, 300);
				// The help pieces are separated by '\r' characters and wrapped into the 220 by 300
				// area set just above.
				selectionAnimation = TextRenderer.drawText(new StringBuffer().append("1,2,3,4,6,7,8,9, стрелки - перемещение.").append('\r').append("5, центральная клавиша - огонь").append('\r').toString()
						+ new StringBuffer().append("0 - открыть дверь").append('\r').toString()
						+ "* - замедление времени", 0);
				TextRenderer.flushText();
				GameMain.instance.repaint();
				GameMain.instance.serviceRepaints();
				TextRenderer.selectFont(2);
			}
			if(gameAction == FIRE && activeMenuIndex == 5) {
				// authors
				TextRenderer.selectFont(0);
				graphics.drawImage(Image.createImage("/menu.png"), 0, 0, Graphics.LEFT|Graphics.TOP);
				TextRenderer.setTextArea(10, 10, 220, 300);
				selectionAnimation = TextRenderer.drawText(new StringBuffer().append("Nightjar - игровой дизайн, дизайн уровней, программирование, графика.").append('\r').append("Pixel, Rook, Falcon, Maple, Quartz - тестирование").toString(), 0);
				TextRenderer.flushText();
				GameMain.instance.repaint();
				GameMain.instance.serviceRepaints();
				TextRenderer.selectFont(2);
			}
			if(gameAction == FIRE && activeMenuIndex == 6) {
				// exit
				FW.instance.destroyApp(true);
				Thread.currentThread().join();
				Thread.sleep(1000L);
			}
			// Help, Authors and what follows a game stay on screen until a key is pressed and
			// released.
			if(gameAction == FIRE && activeMenuIndex != 3) {
				while(keyCode != 0) {}
				while(keyCode == 0) {}
				while(keyCode != 0) {}
			}

			if(gameAction == UP) {
				// Stepping above item 0 gives -1, which picks the wrap sweep (mode 3) and is
				// turned into 6 at the top of the next pass.
				if(--activeMenuIndex >= 0) {
					selectionAnimation = 1;
				}
				else {
					selectionAnimation = 3;
				}
			}
			if(gameAction == DOWN) {
				// Stepping below item 6 gives 7, which picks mode 4 and is turned into 0 on the
				// next pass.
				if(++activeMenuIndex <= 6) {
					selectionAnimation = 2;
				}
				else {
					selectionAnimation = 4;
				}
			}
		}
	}
}
