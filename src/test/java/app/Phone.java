/*
 * Runs the MIDlet in a headless MicroEmulator and gives tests ways to press keys, paint the
 * current screen into an image, read and write private fields, and poll for a condition. Three of
 * these block: start until a GameScreen is current, press until its keys are handled, and waitFor
 * until its condition holds or 10 s pass.
 */
package app;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator with no display, presses its keys and reads its state. */
public class Phone {
    public static void start() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "ChinaChess" });
        // Compares by class name because GameScreen sits in the default package, which a class in
        // package app cannot refer to.
        waitFor(() -> "GameScreen".equals(String.valueOf(current() == null ? null : current().getClass().getName())));
    }

    /**
     * Returns null until the MIDlet and its display exist, so conditions can poll it from the
     * start.
     */
    public static Displayable current() {
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        DisplayAccess access = midlet == null ? null : midlet.getDisplayAccess();
        return access == null ? null : access.getCurrent();
    }

    /** Presses the keys as the phone does, and waits until the MIDlet has handled them. */
    public static void press(int... keys) throws Exception {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int key : keys) access.keyPressed(key);
        Object done = new Object();
        // Locking done before callSerially means the runnable cannot notify before wait begins.
        // press relies on that runnable running after the keys queued ahead of it. After 5 s the
        // wait returns anyway.
        synchronized (done) {
            access.getDisplay().callSerially(() -> { synchronized (done) { done.notify(); } });
            done.wait(5000);
        }
    }

    /** The screen as paint draws it. */
    public static Image screen() throws Exception {
        Image image = Image.createImage(176, 208);
        // Calls the screen's own paint into an off-screen 176×208 image, so the result is what
        // paint draws at that moment.
        Method paint = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
        paint.setAccessible(true);
        paint.invoke(current(), image.getGraphics());
        return image;
    }

    public static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    public static Object get(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared by the owner's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    public interface Condition { boolean holds() throws Exception; }

    public static void waitFor(Condition condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.holds(); Thread.sleep(20))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
    }
}
