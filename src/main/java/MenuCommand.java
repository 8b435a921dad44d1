import javax.microedition.lcdui.Command;

/**
 * A portal menu entry: a Command, whose label the menu draws, with the action it stands for.
 */
public final class MenuCommand extends Command implements MenuItem {

    private final String action;

    public MenuCommand(String label, String action) {
        super(label, Command.ITEM, 1);
        this.action = action;
    }

    public final String getAction() {
        return action;
    }

}
