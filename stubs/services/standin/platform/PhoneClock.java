/*
 * Stand-in for the phone's own clock and display, which Robolectric's paused looper does not play:
 * there the clock moves only when told, a frame comes once each time it moves, however far, and
 * view animations step by one frame's time a frame. This moves the app's clock in step with the
 * real one, runs each task of the main thread at its own time, and has each frame draw the
 * windows, so animations follow the clock and frames drop when the machine falls behind, as on a
 * phone. It needs Robolectric's native graphics.
 */
package standin.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

public final class PhoneClock {

    /** How far the app's clock stands from the real one. */
    private static long sOffset;

    private PhoneClock() {
    }

    /** From now on the app's clock keeps pace with the real one, and frames draw. */
    public static void start() {
        ShadowChoreographer.setPaused(true);
        ShadowView.setUseRealDrawTraversals(true);
        inStep();
    }

    /** The app's clock keeps pace with the real one from where it stands now. */
    public static void inStep() {
        sOffset = SystemClock.uptimeMillis() - System.currentTimeMillis();
    }

    /** Lets that long of real time pass, the app's clock in step with it. */
    public static void pass(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            run(System.currentTimeMillis() + sOffset - SystemClock.uptimeMillis());
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app's main thread for that long of its clock, each task at its own time. */
    public static void run(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        main.idle();
        while (SystemClock.uptimeMillis() < end) {
            long task = main.getNextScheduledTaskTime().toMillis();
            main.idleFor(Duration.ofMillis(Math.max((task > 0 ? Math.min(task, end) : end) - SystemClock.uptimeMillis(), 0)));
        }
    }
}
