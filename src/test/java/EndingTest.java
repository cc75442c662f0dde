/*
 * Raises levelUnlocked[0] so the map opens on level 6, clears it, then expects finished set,
 * screen 40, and the main menu within 40 seconds.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EndingTest extends GameHarness {

    @Test
    public void clearingTheLastLevelScrollsTheEndingThenTheMenu() throws Exception {
        enterMainMenu();
        int[] unlocked = (int[]) get(game, "levelUnlocked");
        unlocked[0] = 6;
        BattleScene battle = startBattle(1);
        passTutorial(battle);
        clearLevel(battle);
        waitForScreen(40, 5000);
        assertTrue(battle.finished);
        assertEquals(6, unlocked[0]);
        waitForScreen(0, 40000);
    }
}
