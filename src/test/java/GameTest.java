/*
 * Drives the game through the emulated phone's keys, started either behind WRAPPER's portal or by
 * GameMIDlet alone, and checks the screen's state, menu cursor, score and game-loop thread after
 * each step. startGame is the shared entry point, and newGame builds on it by choosing the game
 * menu's first entry and waiting for StateHolder.level to reach 0. Phone.press waits 250 ms after
 * each key so the running loop can act before a field is read, and waitUntil polls for up to five
 * seconds for slower changes. Where timing would blur a check, a test stops the loop and calls
 * keyPressed or the drawing code itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The game behind the portal: logo, game menu, a round of slots, pause, About and Quit.
 */
public class GameTest {

    /**
     * Starts WRAPPER, chooses Start in the portal and waits for the game menu after the logo.
     */
    private static GameScreen startGame() {
        // FIRE chooses the portal's first row, Start, which the portal controller passes on as
        // wrapper.restart().
        Phone.start("WRAPPER", 320);
        Phone.press(Phone.FIRE);
        GameScreen screen = (GameScreen) Phone.current();
        // The state is read at once, while the logo is still up; the game menu, state 3, follows
        // without a key, so the next line polls for it.
        assertEquals("the logo comes first", 2, screen.state);
        Phone.waitUntil("the game menu", () -> screen.state == 3);
        return screen;
    }

    /**
     * Only RIGHT is pressed, so this depends on the menu wrapping round; index must be one of the
     * four entries, 0 to 3.
     */
    private static void choose(GameScreen screen, int index) {
        while (screen.menuIndex != index) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }

    private static void newGame(GameScreen screen) {
        choose(screen, 0);
        // A StateHolder.level of 0 is also what SlotMachineTest's setup asserts as the machine
        // being loaded.
        Phone.waitUntil("the loaded slot machine", () -> StateHolder.level == 0);
    }

    @Test
    public void portalStartShowsLogoThenGameMenu() {
        GameScreen screen = startGame();
        // A non-null thread field shows that the game loop is running.
        assertEquals(0, screen.menuIndex);
        assertNotNull(Phone.field(screen, "thread"));
    }

    @Test
    public void gameMenuCyclesWithWrapAndResumeWaitsForAGame() {
        GameScreen screen = startGame();
        // LEFT from 0 wraps to 3, DOWN from 3 wraps to 0, and UP then RIGHT lands on 0 again, so
        // DOWN steps forward like RIGHT and UP steps back like LEFT.
        Phone.press(Phone.LEFT);
        assertEquals("left from the first entry wraps to Quit", 3, screen.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, screen.menuIndex);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        assertEquals(0, screen.menuIndex);
        // RIGHT moves to entry 1, Resume; SOFT_LEFT on it leaves the screen in state 3, because no
        // game has been started.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("Resume before any game does nothing", 3, screen.state);

        // Back on entry 0, SOFT_LEFT chooses it just as FIRE would and starts a game.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitUntil("the slot machine", () -> StateHolder.level == 0);
        assertTrue(screen.started);
        // SOFT_LEFT in the game returns to the menu with the cursor on entry 1, Resume.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, screen.menuIndex);
        // With the loop stopped, only the direct keyPressed and the hand-made drawMenu call act,
        // and the choice takes effect during drawMenu, which leaves state 4.
        screen.stopThread();
        Phone.sleep(100);
        screen.keyPressed(Phone.FIRE);
        screen.drawMenu(Image.createImage(240, 320).getGraphics());
        assertEquals("Resume goes back to the game", 4, screen.state);
    }

    @Test
    public void aRoundPlayedWithTheKeys() {
        GameScreen screen = startGame();
        newGame(screen);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        // Each UP moves 10 points from the score onto the bet: 500 - 2 * 10 = 480.
        assertEquals(480, GameUtil.score);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.FIRE);
        }
        // Phase 0 means the result has been counted into the score.
        Phone.waitUntil("the result counted", () -> ((Byte) Phone.field(screen.slots, "phase")).intValue() == 0);
        PlayerAvatar[] reels = (PlayerAvatar[]) Phone.field(screen.slots, "reels");
        // The factor comes from the reel kinds: three alike pay pays[1 + kind], so kinds 0, 1 and
        // 2 give 2, 2 and 3; the run 0, 1, 2 gives 5, and anything else gives 0. For three reels
        // of kind 2, the score becomes 480 + 20 * 3 = 540.
        int[] pays = { 0, 2, 2, 3, 5 };
        int kind = reels[0].kind == reels[1].kind && reels[1].kind == reels[2].kind ? 1 + reels[0].kind
                : reels[0].kind == 0 && reels[1].kind == 1 && reels[2].kind == 2 ? 4 : 0;
        assertEquals(480 + 20 * pays[kind], GameUtil.score);
    }

    @Test
    public void softKeysLeaveTheGameAndPauseIt() {
        GameScreen screen = startGame();
        newGame(screen);
        // SOFT_RIGHT pauses (state 10) and SOFT_LEFT resumes (state 4); a second SOFT_RIGHT on the
        // pause screen goes to the menu.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("pause screen", 10, screen.state);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("resumed", 4, screen.state);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, screen.state);
        assertEquals("the cursor is on Resume", 1, screen.menuIndex);
    }

    @Test
    public void aboutShowsScrollableHelpUntilBack() {
        GameScreen screen = startGame();
        // About is entry 2 and shows state 6, where DOWN and UP scroll the help text instead of
        // moving the menu cursor.
        choose(screen, 2);
        assertEquals(6, screen.state);
        ScrollableText help = screen.helpPanel;
        assertTrue(ScrollableText.getLines(help).size() > 10);
        assertTrue("the help text is longer than the view", help.hasMoreBelow());
        Phone.press(Phone.DOWN);
        assertTrue(ScrollableText.getScrollIndex(help) > 0);
        assertTrue(help.hasMoreAbove());
        // At most three UP presses are made, stopping early once the top is reached.
        for (int i = 0; i < 3 && help.hasMoreAbove(); i++) {
            Phone.press(Phone.UP);
        }
        assertEquals(0, ScrollableText.getScrollIndex(help));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, screen.state);
    }

    @Test
    public void quitReturnsToThePortalWhoseStartPlaysAFreshGame() {
        GameScreen first = startGame();
        // Quit stops the loop, clearing thread, and hands the display back to the portal menu.
        choose(first, 3);
        Phone.waitUntil("the portal menu", () -> Phone.current() instanceof MainMenuCanvas);
        assertNull("the game loop has stopped", Phone.field(first, "thread"));

        // Start in the portal builds a new GameScreen, which begins at the logo again.
        Phone.press(Phone.FIRE);
        assertNotSame(first, Phone.current());
        assertEquals(2, ((GameScreen) Phone.current()).state);
    }

    @Test
    public void pauseStopsTheLoopAndResumeGoesOnWithTheSameScreenOnItsMenu() throws Exception {
        GameScreen screen = startGame();
        newGame(screen);
        // pauseApp and startApp are called as the emulator would call them; resuming keeps the
        // same screen and its started flag but starts a new loop thread and opens on the menu at
        // Resume.
        MIDletAccess phone = MIDletBridge.getMIDletAccess();
        phone.pauseApp();
        assertNull(Phone.field(screen, "thread"));
        phone.startApp();
        Phone.waitUntil("the game menu", () -> screen.state == 3);
        assertSame(screen, Phone.current());
        assertNotNull(Phone.field(screen, "thread"));
        assertEquals(1, screen.menuIndex);
        assertTrue(screen.started);
    }

    @Test
    public void gameMidletAloneEndsOnQuit() {
        // Without the portal, the first screen is the game itself, and Quit ends the MIDlet
        // instead of going back to a menu.
        Phone.start("GameMIDlet", 320);
        GameScreen screen = (GameScreen) Phone.current();
        Phone.waitUntil("the game menu", () -> screen.state == 3);
        choose(screen, 3);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        assertFalse(Phone.current() instanceof Canvas);
    }
}
