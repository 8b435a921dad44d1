/*
 * Tests the slot machine's rules on GameMIDlet with its loop paused, so each frame is one paint
 * call made by the test. tap presses and releases a key and then paints one frame, so keys act in
 * a known order. play bets in steps of 10, uses four FIRE presses to spin and stop the reels, and
 * overwrites the reels' kinds to fix the result. It then paints until the phase leaves 5, which
 * counts the result into the score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The slot machine's rules: payouts, bet limits, game over and the number drawing.
 */
public class SlotMachineTest {

    private GameScreen screen;
    private Graphics g;

    /**
     * Starts the game alone, stops its loop and loads the machine by drawing its frames here, so
     * that every frame below is drawn by the test.
     */
    @Before
    public void loadMachine() {
        GameMIDlet midlet = (GameMIDlet) Phone.start("GameMIDlet", 320);
        screen = (GameScreen) Phone.current();
        // After pauseApp the loop no longer runs, so only this test's paint calls advance the
        // game.
        midlet.pauseApp();
        Phone.sleep(100);
        g = Image.createImage(240, 320).getGraphics();
        StateHolder.level = 1;
        screen.ready = false;
        screen.setState((byte) 4);
        // Twelve frames are enough to reach level 0, which the following assert confirms.
        for (int i = 0; i < 12; i++) {
            screen.paint(g);
        }
        assertEquals("loaded", 0, StateHolder.level);
        assertEquals(500, GameUtil.score);
    }

    private void tap(int keyCode) {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        screen.paint(g);
    }

    private int phase() {
        return ((Byte) Phone.field(screen.slots, "phase")).intValue();
    }

    /**
     * Bets, spins, stops the reels on the given kinds and counts the result into the score.
     */
    private void play(int bet, int kind0, int kind1, int kind2) {
        // Each UP raises the bet by 10, so a bet of 30 takes three presses.
        for (int i = 0; i < bet / 10; i++) {
            tap(Phone.UP);
        }
        for (int i = 0; i < 4; i++) {
            tap(Phone.FIRE);
        }
        assertEquals("all three reels stopped", 4, phase());
        PlayerAvatar[] reels = (PlayerAvatar[]) Phone.field(screen.slots, "reels");
        // The kinds are set after the reels stop and before the result is counted, so the payout
        // is fixed.
        reels[0].kind = (byte) kind0;
        reels[1].kind = (byte) kind1;
        reels[2].kind = (byte) kind2;
        // do-while paints at least once, which moves the phase past 4 before it checks for 5.
        do {
            screen.paint(g);
        } while (phase() == 5);
    }

    @Test
    public void payouts() {
        // Each row holds three reel kinds and a pay factor, and the score changes by -30 + 30 *
        // factor; from 500, the run {0, 1, 2, 5} gives 500 - 30 + 150 = 620, while the reversed
        // run {2, 1, 0} pays nothing.
        int[][] rounds = { { 0, 0, 0, 2 }, { 1, 1, 1, 2 }, { 2, 2, 2, 3 }, { 0, 1, 2, 5 }, { 2, 1, 0, 0 }, { 0, 0, 1, 0 } };
        for (int i = 0; i < rounds.length; i++) {
            int before = GameUtil.score;
            play(30, rounds[i][0], rounds[i][1], rounds[i][2]);
            assertEquals("round " + i, before - 30 + 30 * rounds[i][3], GameUtil.score);
            assertEquals(0, phase());
        }
    }

    @Test
    public void betLimits() {
        // FIRE with no bet placed does not spin the reels.
        tap(Phone.FIRE);
        assertEquals("no spin without a bet", 0, phase());
        // Twelve UP presses take only 100 points, making 400; twelve DOWN presses give back all
        // but 10, making 490.
        for (int i = 0; i < 12; i++) {
            tap(Phone.UP);
        }
        assertEquals("the bet stops at 100", 400, GameUtil.score);
        for (int i = 0; i < 12; i++) {
            tap(Phone.DOWN);
        }
        assertEquals("lowering stops at 10", 490, GameUtil.score);

        // UP held across three frames raises the bet on each frame: 490 - 3 * 10 = 460.
        screen.keyPressed(Phone.UP);
        screen.paint(g);
        screen.paint(g);
        screen.paint(g);
        screen.keyReleased(Phone.UP);
        assertEquals("a held key raises the bet every frame", 460, GameUtil.score);
    }

    @Test
    public void losingTheLastPointsEndsTheGame() {
        // With 10 points and a losing bet of 10, the score falls to 0 and the machine enters phase
        // 6.
        GameUtil.score = 10;
        play(10, 1, 0, 2);
        assertEquals(0, GameUtil.score);
        assertEquals("game over", 6, phase());
        // UP places no bet at 0 points; FIRE then returns to the game menu at entry 0 and clears
        // started.
        tap(Phone.UP);
        assertEquals("no more bets", 0, GameUtil.score);
        tap(Phone.FIRE);
        assertEquals(3, screen.state);
        assertEquals(0, screen.menuIndex);
        assertFalse(screen.started);
    }

    /**
     * Cell k of the digit strip is painted k + 1, so the drawn pixels tell which cell each digit
     * shows: digit d shows cell 9 - d, the strip's digits running from 9 down to 0.
     */
    @Test
    public void numbersAreDrawnRightAlignedOneCellADigit() throws Exception {
        // Strip cells are 20 by 19 pixels, each filled with colours 1 to 10.
        Image strip = Image.createImage(200, 19);
        Graphics s = strip.getGraphics();
        for (int k = 0; k < 10; k++) {
            s.setColor(k + 1);
            s.fillRect(20 * k, 0, 20, 19);
        }
        Method draw = SlotMachine.class.getDeclaredMethod("drawNumber", Graphics.class, Image.class, int.class,
                int.class, int.class, int.class, int.class);
        draw.setAccessible(true);
        int[][] cases = { { 305, 3 }, { 0, 1 }, { 1000000, 7 } };
        for (int c = 0; c < cases.length; c++) {
            Image target = Image.createImage(240, 19);
            // By the checks below, the last digit fills the 20 pixels that end at x = 200, and
            // each earlier digit one cell further left.
            draw.invoke(null, target.getGraphics(), strip, 200, 0, 20, 19, cases[c][0]);
            int[] row = new int[240];
            target.getRGB(row, 0, 240, 0, 0, 240, 1);
            String digits = String.valueOf(cases[c][0]);
            for (int i = 0; i < 10; i++) {
                // The test samples the centre of each cell from the right in the top row; for 305,
                // digit 0 is 5 and should read colour 9 - 5 + 1 = 5.
                int pixel = row[200 - 20 * i - 10] & 0xffffff;
                if (i < cases[c][1]) {
                    int digit = digits.charAt(digits.length() - 1 - i) - '0';
                    assertEquals(cases[c][0] + " digit " + i, 9 - digit + 1, pixel);
                } else {
                    // Cells left of the number stay white, since nothing is drawn there.
                    assertEquals(cases[c][0] + " nothing left of the digits", 0xffffff, pixel);
                }
            }
        }
    }
}
