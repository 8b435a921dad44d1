/**
 * Template for work run on a thread. run calls the listener's onStart, then doWork, which
 * subclasses override, then onFinish. An Exception from any of these goes to onError instead, and
 * with no listener set no callbacks fire.
 */
class BackgroundTask implements Runnable {

    protected final GameController owner;
    private Callback listener;

    public BackgroundTask(GameController owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            if (listener != null) {
                listener.onStart();
            }
            doWork();

            if (listener != null) {
                listener.onFinish();
            }

        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    protected void doWork() {
    }

    public final void setListener(Callback listener) {
        this.listener = listener;
    }

}
