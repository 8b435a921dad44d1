import javax.microedition.midlet.MIDlet;

public class WRAPPER extends GameMIDlet {

    private boolean started;
    private static boolean inPortal;
    /**
     * zavrsetak rada aplikacije
     */
    public static void shutdown(MIDlet caller) {
        // Only a WRAPPER goes through the controller on shutdown; any other MIDlet is destroyed at
        // once.
        if (caller instanceof WRAPPER) {
            inPortal = true;
            GameController ctl = new GameController(caller);
            ctl.setKey("YOUR_APP_ID");
            ctl.attach((WRAPPER)caller);
            ctl.start();
        } else
            caller.notifyDestroyed();
    }

    /**
     * prekid izvodjenja MIDleta
     */
    public final void exit() {
        inPortal = false;
        notifyDestroyed();
    }

    /**
     * pri prvom pozivu pokrece kontroler, kasnije nastavlja igru
     */
    public void startApp() {
        // The first call hands control to the controller and sets inPortal, so later calls skip
        // the game screen until exit or restart clears it.
        if (!started) {
            inPortal = true;
            started = true;

            GameController ctl = new GameController(this);
            ctl.setKey("YOUR_APP_ID");
            ctl.attach(this);
            ctl.launch();

        } else
        if (!inPortal)
            try {
                super.startApp();
            } catch (Exception e) {
            }

    }

    /**
     * poziva se pri restartovanju kada nam je potrebna sveza kopija MIDleta
     */
    public final void restart() {
        // Cleared first so that, once started is set, the startApp call below reaches the game
        // screen.
        inPortal = false;

        try {
            super.releaseResources();
        } catch (Exception e) {
            throw new Error(e.toString());
        }

        try {
            startApp();
        } catch (Exception e) {
            throw new Error(e.getMessage());
        }
    }
}
