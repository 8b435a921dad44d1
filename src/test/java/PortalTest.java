/*
 * Starts WRAPPER in the emulator and works the portal menu with keys and soft keys, checking its
 * items, cursor movement and scrolling, and the Exit, Login, Help and Community screens. open
 * moves down to a row and presses FIRE, returning the Form that GameController shows. login fills
 * that form and presses the soft key labelled OK, which saves in a background task, so the tests
 * wait for the screen that follows. PlayerProfile.getFields reads the record store directly,
 * showing what was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;

/**
 * The portal menu that WRAPPER puts in front of the game.
 */
public class PortalTest {

    @Test
    public void startShowsPortalMenuAndMovesItsCursor() {
        Phone.start("WRAPPER", 320);
        MainMenuCanvas menu = (MainMenuCanvas) Phone.current();
        // Each item is a MenuCommand whose action is "cmd:" plus its label in lower case, the
        // strings GameController.onMenuItem compares against.
        MenuItem[] items = (MenuItem[]) Phone.field(menu, "items");
        String[] labels = { "Start", "Login", "Help", "Community", "Exit" };
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((Command) items[i]).getLabel());
            assertEquals("cmd:" + labels[i].toLowerCase(), items[i].getAction());
        }
        // getFields returns null when there is no record store or it cannot be read.
        assertNull("no profile yet: the menu greets an unregistered player", PlayerProfile.getFields());

        // DOWN and NUM8 each move down one row, 0 to 2; NUM2 and UP each move up, and a second UP
        // at row 0 leaves it there.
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
        // At 180 pixels high, not every row fits on the screen; DOWN is pressed at most five
        // times, until the menu starts to scroll.
        Phone.start("WRAPPER", 180);
        MainMenuCanvas menu = (MainMenuCanvas) Phone.current();
        int rowHeight = ((Integer) Phone.field(menu, "itemHeight")).intValue();
        int moves = 0;
        while (((Integer) Phone.field(menu, "scrollOffset")).intValue() == 0 && moves++ < 5) {
            Phone.press(Phone.DOWN);
        }
        int selected = ((Integer) Phone.field(menu, "selectedIndex")).intValue();
        // The menu scrolls by exactly one row height while the cursor stays above the last row.
        assertEquals(-rowHeight, Phone.field(menu, "scrollOffset"));
        assertTrue(selected < 4);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals("scrolling back stops at the top", 0, Phone.field(menu, "scrollOffset"));
    }

    @Test
    public void exitEndsTheMidlet() {
        Phone.start("WRAPPER", 320);
        // Four NUM8 presses reach Exit at row 4, and NUM5 chooses it, which calls wrapper.exit().
        for (int i = 0; i < 4; i++) {
            Phone.press(Canvas.KEY_NUM8);
        }
        Phone.press(Canvas.KEY_NUM5);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof WRAPPER);
    }

    /**
     * Starts WRAPPER and chooses the portal item at this index.
     */
    private static Form open(int index) {
        Phone.start("WRAPPER", 320);
        for (int i = 0; i < index; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        return (Form) Phone.current();
    }

    private static void login(Form form, String name) {
        // The form holds the three TextFields that the Login item appends.
        assertEquals(3, form.size());
        String[] labels = { "Name", "E-mail", "Password" };
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], form.get(i).getLabel());
        }
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString("ana@example.org");
        // OK is added to the form only in the Login branch, and it triggers saveProfile.
        Phone.softKey("OK");
    }

    @Test
    public void loginSavesTheProfileThatGreetsThePlayerAfterARestart() {
        Form form = open(1);
        login(form, "Ana");
        // After a save, the task calls owner.start(), which shows the portal menu again.
        Phone.waitUntil("the portal menu", () -> Phone.current() instanceof MainMenuCanvas);
        assertEquals("Ana", PlayerProfile.getFields()[0]);
        assertEquals("ana@example.org", PlayerProfile.getFields()[1]);

        // Exit ends WRAPPER, and initMIDlet(true) starts it again in the same emulator; the record
        // store outlasts the restart.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof WRAPPER);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Phone.waitUntil("the portal menu again", () -> Phone.current() instanceof MainMenuCanvas);
        assertEquals("Ana", PlayerProfile.getFields()[0]);
        // Login fills its fields from the saved profile before appending them.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("the form shows the saved profile", "Ana", ((TextField) ((Form) Phone.current()).get(0)).getString());
    }

    @Test
    public void loginWithoutANameShowsAnErrorAndSavesNothing() {
        Form form = open(1);
        // An empty name makes the task throw before anything is saved, and the alert shows that
        // exception's message.
        login(form, "");
        Phone.waitUntil("the error", () -> Phone.current() instanceof Alert);
        Alert alert = (Alert) Phone.current();
        assertEquals(AlertType.ERROR, alert.getType());
        assertEquals("Please enter your name.", alert.getString());
        assertNull(PlayerProfile.getFields());
        // Dismissing the alert returns to the same form rather than a new one.
        Phone.softKey("OK");
        assertSame("the form again, now with Back", form, Phone.current());
        Phone.softKey("Back");
        assertTrue(Phone.current() instanceof MainMenuCanvas);
    }

    @Test
    public void helpTellsOfThePortalItems() {
        // Help is row 2; its text is the form's first item.
        Form form = open(2);
        assertEquals("Help", form.getTitle());
        assertTrue(((StringItem) form.get(0)).getText().indexOf("Login") >= 0);
        Phone.softKey("Back");
        assertTrue(Phone.current() instanceof MainMenuCanvas);
    }

    @Test
    public void communityLinkOpensTheAddressWithTheAppKey() {
        // The listener collects the emulator's messages, one of which reports each platformRequest
        // URL.
        Vector reported = new Vector();
        Message.addListener((level, title, text, error) -> reported.add(text));
        Form form = open(3);
        // Open sits on the form as well as on the link, so the soft key can find it.
        Phone.softKey("Open");
        String url = "http://127.0.0.1/community?key=YOUR_APP_ID";
        Phone.waitUntil("the phone's report", () -> reported.contains(
                "MIDlet requests that the device handle the following URL: " + url));
        // openUrl then shows an info alert titled with the link's label and containing the
        // address.
        Alert alert = (Alert) Phone.current();
        assertEquals("Community", alert.getTitle());
        assertEquals(url, alert.getString());
    }
}
