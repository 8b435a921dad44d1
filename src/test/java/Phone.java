import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts a MIDlet on MicroEmulator's headless device the way the emulator starts it, and works
 * its keys and soft keys.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Starts the MIDlet class on a 240 x height screen, with the jar's manifest as its properties.
     */
    static MIDlet start(String midletClass, int height) {
        Headless.main(new String[] { "--resizableDevice", "240", String.valueOf(height), "--appclassloader", "system",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", midletClass });
        waitUntil("the MIDlet's first screen", () -> current() != null);
        return MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    /**
     * Presses and releases a key, then leaves the game loop a few frames to see it.
     */
    static void press(int keyCode) {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        sleep(250);
    }

    /**
     * Presses the soft key that shows the command with this label.
     */
    static void softKey(String label) {
        for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();) {
            SoftButton button = (SoftButton) e.nextElement();
            Command command = button.getCommand();
            if (command != null && command.getLabel().equals(label)) {
                J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
                keys.buttonPressed((J2SEButton) button, '\0');
                keys.buttonReleased((J2SEButton) button, '\0');
                sleep(250);
                return;
            }
        }
        throw new AssertionError("no soft key shows " + label);
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /**
     * Reads a private field that the test has no other way to reach.
     */
    static Object field(Object owner, String name) {
        try {
            return accessible(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field accessible(Object owner, String name) {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
