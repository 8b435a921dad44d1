/*
 * Item command listener bound to one URL and label; any command on any item forwards both to the
 * controller's openUrl, whichever command or item fired.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class UrlCommandListener implements ItemCommandListener {

    private final String url;
    private final String label;
    private final GameController owner;

    public UrlCommandListener(GameController owner, String url, String label) {
        this.owner = owner;
        this.url = url;
        this.label = label;
    }

    public final void commandAction(Command cmd, Item itm) {
        owner.openUrl(url, label);
    }

}
