import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts GameMain on a 240x320 screen image and ends the application for it.
 */
public final class FW extends MIDlet
{
	public static FW instance;

	public FW()
	{
		instance = this;
	}

	public final void startApp()
	{
		// startApp runs again after a pause; the game is created and started only once.
		if(GameMain.instance == null) {
			GameMain.instance = new GameMain();
			GameMain.screenImage = Image.createImage(240, 320);
			GameMain.graphics = GameMain.screenImage.getGraphics();
			Display.getDisplay(this).setCurrent(GameMain.instance);
			new Thread(GameMain.instance).start();
		}
	}

	public final void pauseApp()
	{
	}

	public final void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
