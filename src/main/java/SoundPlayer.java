/*
 * Holds one media player at a time and reports results as -1 for success and 0 for failure. play
 * replaces any earlier player with a realized, prefetched one for a resource. setLoop and start
 * then act on that player and return 0 while none exists.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
	private static Player player = null;

	public static int play(String fileName, String mimeType) {
		try {
			// Closes the earlier player before the field is overwritten.
			if(player != null) {
				player.close();
			}
			player = Manager.createPlayer(FW.instance.getClass().getResourceAsStream(fileName), mimeType);
			player.realize();
			player.prefetch();
			return -1;
		}
		catch (Exception ex) {
			return 0;
		}
	}

	public static int start() {
		try {
			if(player == null) {
				return 0;
			}
			player.start();
			return -1;
		}
		catch (Exception ex) {
			return 0;
		}
	}

	public static void stop() {
		try {
			if(player != null) {
				player.stop();
			}
		}
		catch (Exception ex) {
		}
	}

	public static int setLoop(int count) {
		try {
			if(player == null) {
				return 0;
			}
			if(player.getState() == Player.STARTED) {
				return 0;
			}
			// A count of -1 asks the player to loop with no end.
			player.setLoopCount(count);
			return -1;
		}
		catch (Exception ex) {
			return 0;
		}
	}
}
