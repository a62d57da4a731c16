/*
 * Choosing menu row 6 ends the MIDlet, so the emulator no longer runs FW.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone
{
	@Test
	public void exitEndsTheMidlet() {
		choose(6, () -> MIDletBridge.getCurrentMIDlet() != FW.instance);
	}
}
