import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The portal in front of the game: shows the portal menu and acts on its items. The controller
 * is itself the form on which the portal's other screens are shown.
 */
public final class GameController extends Form implements CommandListener {

    private final MIDlet midlet;
    private final Display display;
    private final MainMenuCanvas menu;
    private String key;
    private WRAPPER wrapper;

    public GameController(MIDlet midlet) {
        super("Game Menu");
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        menu = new MainMenuCanvas(this, new MenuItem[] {
            new MenuCommand("Start", "cmd:start"),
            new MenuCommand("Login", "cmd:login"),
            new MenuCommand("Help", "cmd:help"),
            new MenuCommand("Community", "cmd:community"),
            new MenuCommand("Exit", "cmd:exit")
        });
        setCommandListener(this);
    }

    /**
     * Keeps the application key.
     */
    public final void setKey(String key) {
        this.key = key;
    }

    public final void attach(WRAPPER wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * First start of the MIDlet: shows the portal menu.
     */
    public final void launch() {
        start();
    }

    /**
     * Shows the portal menu, also when the game has quit.
     */
    public final void start() {
        display.setCurrent(menu);
    }

    public final void onMenuItem(MenuItem item) {
        String action = item.getAction();
        if ("cmd:start".equals(action)) {
            wrapper.restart();
        } else if ("cmd:exit".equals(action)) {
            wrapper.exit();
        }
    }

    /**
     * Hands the address to the phone and tells the player which address was opened.
     */
    public final void openUrl(String url, String label) {
        try {
            midlet.platformRequest(url);
            display.setCurrent(new Alert(label, url, null, AlertType.INFO), this);
        } catch (ConnectionNotFoundException e) {
            handleError(e);
        }
    }

    /**
     * Shows the error, then the screen that was shown before.
     */
    public final void handleError(Exception e) {
        display.setCurrent(new Alert("Error", e.getMessage(), null, AlertType.ERROR), display.getCurrent());
    }

    public final void commandAction(Command c, Displayable d) {
    }

}
