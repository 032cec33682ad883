package com.zalvenex;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import standin.WebStandIn;

/** Test helper: runs a MIDlet in MicroEmulator's headless mode, the web stand-in as its proxy. */
public class Phone {

    /**
     * Class of the first MIDlet started. The emulator runs once per JVM, so a later call with
     * another class returns this MIDlet.
     */
    static String started;

    /** Starts the MIDlet class (once a JVM) and returns it once its startApp has run. */
    public static MIDlet start(final String midletClass) throws Exception {
        if (started == null) {
            started = midletClass;
            // Port 0 lets WebStandIn pick a free port. The proxy properties send the MIDlet's HTTP
            // requests to it.
            int port = WebStandIn.start(0).getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            Headless.main(new String[] {"--usesystemclassloader", midletClass});
        }
        // Also waits on repeat calls, so callers always get a MIDlet with a screen.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() != null;
            }
        });
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses the key of a game action (Canvas.FIRE, ...) on the current canvas. */
    public static void action(int gameAction) {
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    public static void key(int keyCode) {
        // Press then release, as a real key does.
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
    }

    /** Fires the current screen's command with that label, as its soft key does. */
    public static void command(String label) {
        // Only the current screen's commands are searched; a missing label fails the test.
        Vector v = access().getCurrentUI().getCommandsUI();
        for (int i = 0; i < v.size(); i++) {
            Command c = ((CommandUI) v.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                access().commandAction(c, current());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Waits up to 10 s for the condition. */
    public static void until(Callable<Boolean> c) throws Exception {
        // Polls every 50 ms and fails with AssertionError after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
