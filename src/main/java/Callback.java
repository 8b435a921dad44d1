/**
 * Listener of a BackgroundTask: told when its work starts, when it ends normally and when it
 * fails.
 */
interface Callback {

    void onStart();

    void onFinish();

    void onError(Exception e);

}
