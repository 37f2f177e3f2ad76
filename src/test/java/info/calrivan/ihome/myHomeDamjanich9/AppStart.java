/*
 * Builds MainActivity through Robolectric, then advances the main looper in 100 ms ticks for
 * seconds × 10 ticks, matching each tick with real sleep. Every 30th tick replays the next entry
 * of presses through touch. After every tick it prints the pages' summary from show when it
 * differs from the last one, the text of any new toast, and the stream address of any Kamera
 * activity the app started. The static helpers run, press, page and show are also used by
 * MainActivityTest.
 */
package info.calrivan.ihome.myHomeDamjanich9;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app the way Android does and keeps its main looper running for -Dseconds, printing
 * what the pages show whenever it changes. -Dpresses gives the user's touches, done one every
 * three seconds from the third on, each [page/]id:holdMs[:movePx] or [page/]np=value, for
 * example "0/Lakatimg:1500 2/np=3 2/Light:1500". Not run by the test command; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Pager positions 0 to 2, in order; show takes the printed page names from here and its page
     * count from the array length.
     */
    static final Class<?>[] PAGES = {KulsoFragment.class, NappaliFragment.class, KozosFragment.class};

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so the pager and its pages
        // exist before the first tick.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LockableViewPager pager = activity.findViewById(R.id.pager);
        // With no property, splitting "" gives one empty entry, which the isEmpty check below
        // skips.
        String[] presses = System.getProperty("presses", "").trim().split("\\s+");
        // Counted in tenths of a second; the default of 30 s gives 300 ticks.
        long end = Long.getLong("seconds", 30) * 10;
        String shown = "";
        int toasts = 0;
        for (long tenth = 1; tenth <= end; tenth++) {
            run(100);
            // Ticks 30, 60 and 90 give steps 0, 1 and 2, so the first press comes at 3 s and one
            // more follows every 3 s. At other ticks the modulo check fails before step is used.
            int step = (int) (tenth / 30) - 1;
            if (tenth % 30 == 0 && step < presses.length && !presses[step].isEmpty()) {
                System.out.println(time() + "press " + presses[step]);
                touch(pager, presses[step]);
            }
            String now = show(pager);
            // Each summary already ends in a newline, so print is enough; an empty summary equals
            // the starting value and prints nothing.
            if (!now.equals(shown)) System.out.print(time() + (shown = now));
            // Compared by count, so a toast that repeats the previous text is still printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println(time() + "toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Robolectric records started activities without launching them, and
            // getNextStartedActivity takes each intent off its queue, so each start is printed
            // once.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                ViewGroup content = Robolectric.buildActivity(Kamera.class, started).setup().get().findViewById(android.R.id.content);
                System.out.println(time() + "Kamera plays " + shadowOf((VideoView) content.getChildAt(0)).getVideoURIString());
            }
        }
    }

    private static String time() {
        // Under Robolectric's paused looper this clock moves only through idleFor in run, so the
        // stamps show simulated time.
        return String.format("[%6.1f s] ", SystemClock.uptimeMillis() / 1000.0);
    }

    /** Lets the given time pass on the main looper and on the wall clock alike. */
    static void run(long ms) {
        // Works in 10 ms slices, so ms is rounded up to the next multiple of 10 (15 gives 20) and
        // 0 does nothing. The sleep gives threads outside the main looper as much real time as the
        // looper was advanced.
        for (long done = 0; done < ms; done += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so that callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** A finger on the view for holdMs, moved by movePx halfway through. */
    static void press(View view, long holdMs, int movePx) {
        // All three events share this down time and are sent at x = 10, y = 10 in the view's own
        // coordinates; the UP stays at the moved x.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // An odd hold splits unevenly: 1101 ms runs 550 ms, then 551 ms.
        run(holdMs / 2);
        if (movePx > 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10 + movePx, 10, 0));
        }
        run(holdMs - holdMs / 2);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10 + movePx, 10, 0));
    }

    /** The root view of page n, or null while the pager holds no view for it. */
    static View page(LockableViewPager pager, int n) {
        // Any n other than 0 or 1 is read as the KozosFragment page; the page is found through its
        // fragment's first static button.
        Button[] buttons = n == 0 ? KulsoFragment.Buttons : n == 1 ? NappaliFragment.Buttons : KozosFragment.Buttons;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Climbs from the button through its parents until a parent is no longer a View, and
            // returns the pager child met on the way; a button not inside any child gives null.
            for (View v = buttons[0]; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v == child) return child;
            }
        }
        return null;
    }

    private static void touch(LockableViewPager pager, String press) {
        // The limit of 2 keeps everything after the first slash together: "2/np=3" gives page "2"
        // and "np=3". With no slash the page stays null, and the current page is used.
        String[] where = press.contains("/") ? press.split("/", 2) : new String[]{null, press};
        if (where[0] != null) {
            pager.setCurrentItem(Integer.parseInt(where[0]));
            // Gives the pager a tick to lay out the newly selected page before it is searched.
            run(100);
        }
        View page = page(pager, pager.getCurrentItem());
        // Splits on either sign: "Light:1500:40" gives id, hold and move, and "np=3" gives id and
        // value.
        String[] parts = where[1].split("[:=]");
        // The id name is resolved in the app's package at run time, so presses can use the
        // layout's names as written.
        View view = page.findViewById(page.getResources().getIdentifier(parts[0], "id", page.getContext().getPackageName()));
        // The picker's value is set directly, with no touch events.
        if (view instanceof NumberPicker) {
            ((NumberPicker) view).setValue(Integer.parseInt(parts[1]));
        } else {
            press(view, Long.parseLong(parts[1]), parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        }
    }

    /** One line per page that the pager holds: each view's text or state, (off) when disabled. */
    static String show(LockableViewPager pager) {
        StringBuilder sb = new StringBuilder();
        // Pages that the pager holds no view for are left out of the summary.
        for (int n = 0; n < PAGES.length; n++) {
            View page = page(pager, n);
            if (page == null) continue;
            // "> " marks the pager's current item.
            sb.append(n == pager.getCurrentItem() ? "> " : "  ").append(PAGES[n].getSimpleName()).append(':');
            describe(page, sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    private static void describe(View view, StringBuilder sb) {
        // A NumberPicker is a ViewGroup, but it is described as one view, by its chosen name,
        // rather than by its inner children.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), sb);
            return;
        }
        // This check comes after the group case, so the visible children of a hidden group are
        // still listed.
        if (view.getVisibility() != View.VISIBLE) return;
        sb.append(" | ");
        if (view instanceof TextView) sb.append(((TextView) view).getText());
        if (view instanceof Button && view.getBackground() != null) {
            int look = shadowOf(view.getBackground()).getCreatedFromResId();
            // Only backgrounds from the app's own resources (package id 0x7f) are named, for
            // example lakat2ki.
            if (look >>> 24 == 0x7f) sb.append(" (").append(view.getResources().getResourceEntryName(look)).append(')');
        }
        if (view instanceof ImageView) sb.append("NO CONNECTION");
        // SeekBar extends ProgressBar, so it is tested first, and the else keeps it from also
        // reading "holding".
        if (view instanceof SeekBar) sb.append("setpoint ").append(((SeekBar) view).getProgress());
        else if (view instanceof ProgressBar) sb.append("holding");
        // The value serves directly as an index into the displayed names.
        if (view instanceof NumberPicker) sb.append("lamp ").append(((NumberPicker) view).getDisplayedValues()[((NumberPicker) view).getValue()]);
        if (!view.isEnabled()) sb.append(" (off)");
    }
}
