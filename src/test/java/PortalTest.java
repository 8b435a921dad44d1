import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The portal menu that WRAPPER puts in front of the game.
 */
public class PortalTest {

    @Test
    public void startShowsPortalMenuAndMovesItsCursor() {
        Phone.start("WRAPPER", 320);
        MainMenuCanvas menu = (MainMenuCanvas) Phone.current();
        MenuItem[] items = (MenuItem[]) Phone.field(menu, "items");
        String[] labels = { "Start", "Login", "Help", "Community", "Exit" };
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((Command) items[i]).getLabel());
            assertEquals("cmd:" + labels[i].toLowerCase(), items[i].getAction());
        }
        assertNull("no profile yet: the menu greets an unregistered player", PlayerProfile.getFields());

        Phone.press(Phone.DOWN);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(2, Phone.field(menu, "selectedIndex"));
        Phone.press(Canvas.KEY_NUM2);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals("the cursor stops at the first row", 0, Phone.field(menu, "selectedIndex"));
        assertEquals(0, Phone.field(menu, "scrollOffset"));
    }

    @Test
    public void rowThatDoesNotFitScrollsTheMenuInsteadOfTheCursor() {
        Phone.start("WRAPPER", 180);
        MainMenuCanvas menu = (MainMenuCanvas) Phone.current();
        int rowHeight = ((Integer) Phone.field(menu, "itemHeight")).intValue();
        int moves = 0;
        while (((Integer) Phone.field(menu, "scrollOffset")).intValue() == 0 && moves++ < 5) {
            Phone.press(Phone.DOWN);
        }
        int selected = ((Integer) Phone.field(menu, "selectedIndex")).intValue();
        assertEquals(-rowHeight, Phone.field(menu, "scrollOffset"));
        assertTrue(selected < 4);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals("scrolling back stops at the top", 0, Phone.field(menu, "scrollOffset"));
    }

    @Test
    public void exitEndsTheMidlet() {
        Phone.start("WRAPPER", 320);
        for (int i = 0; i < 4; i++) {
            Phone.press(Canvas.KEY_NUM8);
        }
        Phone.press(Canvas.KEY_NUM5);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof WRAPPER);
    }
}
