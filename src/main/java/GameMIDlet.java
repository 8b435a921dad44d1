/*
 * MIDlet lifecycle that shows one GameScreen. startApp creates the screen only when none exists,
 * starts its thread and makes it current. pauseApp stops that thread, and destroyApp passes
 * shutdown to WRAPPER. releaseResources drops both references, so the next startApp builds a fresh
 * screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    private GameScreen  gameScreen;
    private Display            display;

    public final void releaseResources ()
    {

        display=null;
        gameScreen=null;
    }
                                      

    public void startApp ()
    {
        display = Display.getDisplay(this);

        try
        {
            if (gameScreen==null)
                gameScreen = new GameScreen(this);

            gameScreen.startThread();

            display.setCurrent(gameScreen);
        }
        catch (Exception e) {}
    }


    public void pauseApp ()
    {
        gameScreen.stopThread();
    }


    public void destroyApp (boolean unconditional)
    {
       WRAPPER.shutdown(this);
    }

}
