import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest extends GameHarness {

    static int viewTop(TileScroller scroller) {
        return scroller.tileRow * scroller.tileSize + scroller.offsetY;
    }

    @Test
    public void battleScrollsMovesFiresPausesAndEndsOnTheLastHit() throws Exception {
        enterMainMenu();
        final BattleScene battle = startBattle(1);
        passTutorial(battle);
        TileScroller scroller = (TileScroller) get(game, "scroller");

        // The level scrolls toward row 0 and the ship moves with the keys.
        int top = viewTop(scroller);
        int x = getInt(battle, "shipX");
        hold(RIGHT, 300);
        assertTrue(getInt(battle, "shipX") > x);
        hold('4', 300);
        assertTrue(viewTop(scroller) < top);

        // The volley destroys an enemy and the score grows.
        waitFor("a destroyed enemy", new Condition() {
            public boolean holds() {
                return battle.score > 0;
            }
        }, 10000);

        // SELECT pauses: nothing moves until it is pressed again.
        press(SELECT);
        assertTrue(battle.paused);
        top = viewTop(scroller);
        int score = battle.score;
        Thread.sleep(400);
        assertEquals(top, viewTop(scroller));
        assertEquals(score, battle.score);
        press('5');
        assertFalse(battle.paused);
        Thread.sleep(200);
        assertTrue(viewTop(scroller) < top);

        // A hit costs a hit and a drone.
        final SlaveRenderer drones = (SlaveRenderer) get(battle, "drones");
        drones.increase();
        drones.increase();
        waitFor("a hit", new Condition() {
            public boolean holds() throws Exception {
                return getInt(battle, "hits") < 3;
            }
        }, 15000);
        assertEquals(Math.max(0, 2 - (3 - getInt(battle, "hits"))), drones.count);

        // The last hit ends the game; a score under the table's lowest goes back to the menu.
        waitForBattle(false, 30000);
        assertEquals(0, getInt(battle, "hits"));
        assertEquals(0, getInt(game, "screen"));
    }
}
