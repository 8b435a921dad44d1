/**
 * An entry of the portal menu; the action names what the controller does when it is chosen.
 */
public interface MenuItem {

    String getAction();

}
