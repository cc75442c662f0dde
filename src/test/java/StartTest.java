/*
 * Reaching the main menu through the intro must leave the screen field at 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void loadingShowsTheIntroAndSelectLeavesItForTheMainMenu() throws Exception {
        enterMainMenu();
        assertEquals(0, getInt(game, "screen"));
    }
}
