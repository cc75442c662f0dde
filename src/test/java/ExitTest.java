/*
 * UP wraps from the first main menu item to the last, and SELECT on that item ends the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

    @Test
    public void exitItemEndsTheMidlet() throws Exception {
        enterMainMenu();
        press(UP);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof IronBreak);
        press(SELECT);
        waitForMidletEnd();
    }
}
