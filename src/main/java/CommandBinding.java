/*
 * Implements a Callback that, on start, adds its command to the GameController and passes any
 * error to that controller's handleError; finishing does nothing.
 */
import javax.microedition.lcdui.Command;

final class CommandBinding implements Callback {
  private final GameController screen;

  private final Command command;

  public CommandBinding(final GameController screen, final Command command) {
    this.screen = screen;
    this.command = command;
  }

  public final void onStart() {
    this.screen.addCommand(this.command);
  }

  public final void onFinish() {
  }

  public final void onError(final Exception e) {
    this.screen.handleError(e);
  }
}
