import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The portal in front of the game: shows the portal menu and acts on its items. The controller
 * is itself the form on which the portal's other screens are shown.
 */
public final class GameController extends Form implements CommandListener {

    private final MIDlet midlet;
    private final Display display;
    private final MainMenuCanvas menu;
    private final Command back = new Command("Back", Command.BACK, 1);
    private final Command ok = new Command("OK", Command.OK, 1);
    private final Command open = new Command("Open", Command.ITEM, 1);
    private UrlCommandListener community;
    private final TextField[] fields = {
        new TextField("Name", "", 32, TextField.ANY),
        new TextField("E-mail", "", 64, TextField.EMAILADDR),
        new TextField("Password", "", 32, TextField.PASSWORD)
    };
    private String key;
    private WRAPPER wrapper;

    public GameController(MIDlet midlet) {
        super(null);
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
        } else if ("cmd:login".equals(action)) {
            show("Login");
            String[] saved = PlayerProfile.getFields();
            for (int i = 0; i < fields.length; i++) {
                if (saved != null) {
                    fields[i].setString(saved[i]);
                }
                append(fields[i]);
            }
            addCommand(ok);
        } else if ("cmd:help".equals(action)) {
            show("Help");
            append("Start plays the game. Login saves your name, e-mail and password on the phone, "
                   + "and the menu then greets you by name. Community opens the players' community "
                   + "page. Exit ends the game.");
        } else if ("cmd:community".equals(action)) {
            show("Community");
            StringItem link = new StringItem("Community", "Open the community page", Item.HYPERLINK);
            link.setDefaultCommand(open);
            community = new UrlCommandListener(this, midlet.getAppProperty("Community-URL") + "?key=" + key,
                                               link.getLabel());
            link.setItemCommandListener(community);
            append(link);
            // Phones that offer no item commands on their soft keys (MicroEmulator) get the link's
            // command on the form too.
            addCommand(open);
        }
    }

    /**
     * Shows the form empty, with only Back, under the given title.
     */
    private void show(String title) {
        deleteAll();
        removeCommand(ok);
        removeCommand(open);
        addCommand(back);
        setTitle(title);
        display.setCurrent(this);
    }

    /**
     * Saves the login fields off the screen's thread. An empty name is refused.
     */
    private void saveProfile() {
        final String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].getString();
        }
        BackgroundTask task = new BackgroundTask(this) {
            protected void doWork() {
                if (values[0].length() == 0) {
                    throw new IllegalArgumentException("Please enter your name.");
                }
                PlayerProfile.setFields(values);
                owner.start();
            }
        };
        task.setListener(new CommandBinding(this, back));
        new Thread(task).start();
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
        if (c == back) {
            start();
        } else if (c == ok) {
            saveProfile();
        } else if (c == open) {
            community.commandAction(c, null);
        }
    }

}
