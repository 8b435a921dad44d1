/*
 * Checks GameScreen's key bit masks and ScrollableText's line breaking and scrolling, each with
 * GameMIDlet running in the emulator. The key test stops the game loop first, so that only the
 * test's own keyPressed and keyReleased calls change the masks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * The key masks of GameCanvas and the wrapping and scrolling of ScrollableText.
 */
public class KeysAndTextTest {

    @Test
    public void keyMasks() {
        Phone.start("GameMIDlet", 320);
        GameScreen screen = (GameScreen) Phone.current();
        // The sleep lets the loop end before any key is pressed, so no frame consumes a press.
        screen.stopThread();
        Phone.sleep(100);

        screen.keyPressed(Phone.FIRE);
        // A single press sets two bits, the key code's and its game action's, and reading with
        // isPressed does not clear them, unlike consumePress.
        assertTrue("the key code's own bit", screen.consumePress((byte) 19));
        assertTrue("and its game action's bit", screen.isPressed((byte) 14));
        assertTrue("held keys read as pressed", screen.isPressed((byte) 14));
        screen.keyReleased(Phone.FIRE);
        assertFalse(screen.isPressed((byte) 14));

        screen.keyPressed(Canvas.KEY_NUM5);
        screen.keyPressed(Phone.SOFT_LEFT);
        // NUM5 is still held when SOFT_LEFT comes, so justPressed holds both bits: 32 | 131072 =
        // 131104.
        assertEquals("a press also counts the keys still held", (1 << 5) | (1 << 17), screen.justPressed);
        assertTrue(screen.consumePress((byte) 17));
        assertFalse("a consumed press is not held any more", screen.isPressed((byte) 17));
        assertTrue(screen.isPressed((byte) 5));

        screen.keyPressed(Phone.SOFT_RIGHT);
        // Changing state clears every mask, including keys that are still held.
        screen.setState((byte) 3);
        assertFalse("a new screen forgets the keys", screen.isPressed((byte) 18) || screen.isPressed((byte) 5));
    }

    @Test
    public void textWrapsAtSpacesAndLineEndsAndScrollsWithinItsLines() {
        Phone.start("GameMIDlet", 320);
        Font font = Font.getFont(0, 0, 8);
        String word = "word ";
        // Starts with a title and a blank line using CRLF, followed by 200 copies of "word " and a
        // final CRLF; by the checks below, 210 is the width each line must stay under, and 269 and
        // 2 set how many lines fit.
        StringBuffer text = new StringBuffer("Title\r\n\r\n");
        for (int i = 0; i < 200; i++) {
            text.append(word);
        }
        text.append("\r\n");
        ScrollableText scroll = new ScrollableText(text.toString(), 13, 18, 210, 269, 2, font);
        Vector lines = ScrollableText.getLines(scroll);
        assertEquals("Title", lines.elementAt(0));
        assertEquals("", lines.elementAt(1));
        StringBuffer joined = new StringBuffer();
        for (int i = 2; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) < 210);
            assertTrue("breaks fall on the spaces: " + line, line.startsWith("word"));
            joined.append(line).append(line.endsWith(" ") ? "" : " ");
        }
        // Skipping the 9 characters of "Title\r\n\r\n" and the final CRLF gives the words alone;
        // joined adds back a space wherever a break dropped it.
        assertEquals("no word is lost", text.substring(9, text.length() - 2), joined.toString());

        // fit is how many lines fit in 269 pixels at font height plus 2; scrolling down counts
        // steps until the last line shows, so with 30 lines and a fit of 20 it would take 9 steps.
        int fit = 269 / (font.getHeight() + 2);
        assertFalse(scroll.hasMoreAbove());
        int steps = 0;
        while (scroll.hasMoreBelow()) {
            scroll.scrollDown();
            steps++;
        }
        assertEquals(lines.size() - 1 - fit, steps);
        assertTrue(scroll.hasMoreAbove());
        scroll.scrollUp();
        assertTrue(scroll.hasMoreBelow());

        lines = ScrollableText.getLines(new ScrollableText("one\n\ntwo", 13, 18, 210, 269, 2, font));
        // A plain \n also breaks a line, an empty line between two \n is kept, and the final "o"
        // with no line end after it is not dropped.
        assertEquals("plain line feeds, and the last character kept", "[one, , two]", lines.toString());
    }
}
