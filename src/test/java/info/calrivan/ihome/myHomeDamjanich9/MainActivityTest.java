/*
 * Each test starts an IHomeServer on a loopback port, loaded from stubs/house.json. It then resets
 * the static Globals, makes AsyncTask work run inline on the calling thread, and builds
 * MainActivity. The pages are driven with AppStart's run, press and page, and the test checks both
 * the views and the server's in-memory house map, so every command is judged by the change it made
 * there. @After stops whichever server the test ended with.
 */
package info.calrivan.ihome.myHomeDamjanich9;

import static info.calrivan.ihome.myHomeDamjanich9.AppStart.page;
import static info.calrivan.ihome.myHomeDamjanich9.AppStart.press;
import static info.calrivan.ihome.myHomeDamjanich9.AppStart.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubs.IHomeServer;

/** The app's jobs, run through MainActivity against the iHome stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    IHomeServer house;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    LockableViewPager pager;
    int port;

    @Before
    public void start() throws Exception {
        // Port 0 makes the system pick a free port. The socket closes before IHomeServer binds
        // that port, and the property stays set, so every later test in the JVM and every restart
        // reuses it.
        if (System.getProperty("ihome.host") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("ihome.host", "127.0.0.1:" + free.getLocalPort());
            }
        }
        // The property has the form host:port, so index 1 is the port.
        port = Integer.parseInt(System.getProperty("ihome.host").split(":")[1]);
        // A relative path, resolved against the working directory the tests run in.
        house = IHomeServer.start(port, Path.of("stubs/house.json"));
        // Globals is static and outlives each test, so these values are reset before every
        // activity is built; "22" matches the "22 ºC" that statusReachesEveryPage expects.
        Globals.setConnectstate(false);
        Globals.setTimerReset(false);
        Globals.setWWW("127.0.0.1:" + port + "/ihome/ihome.php");
        Globals.setWWWData("");
        Globals.setNappalisettmp("22");
        // Runs each AsyncTask's background work at once on the calling thread instead of on a
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.pager);
    }

    @After
    public void stop() {
        house.stop();
    }

    private String text(int page, int id) {
        return ((TextView) page(pager, page).findViewById(id)).getText().toString();
    }

    private String look(View button) {
        // The background's resource name, for example "lakat2ki".
        return activity.getResources().getResourceEntryName(shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @SuppressWarnings("unchecked")
    private Object lamp(String name) {
        // Values come from the house map as Json parsed them, so numbers are BigDecimal. They are
        // compared with BigDecimal.ONE or ZERO, and BigDecimal's equals also checks scale.
        return ((Map<String, Object>) house.house.get("lamps")).get(name);
    }

    @SuppressWarnings("unchecked")
    private List<Object> row(String key, int index) {
        // A row of the named list; for example, row("sensors", 6).get(1) is the value that the
        // light:D4 command flips.
        return ((List<List<Object>>) house.house.get(key)).get(index);
    }

    @Test
    public void startShowsThreePagesAndTheIndicatorFollows() {
        CirclePageIndicator indicator = activity.findViewById(R.id.indicator);
        assertEquals(3, pager.getAdapter().getCount());
        // The indicator starts at page 0 and follows setCurrentItem through its page-change
        // listener.
        assertEquals(0, indicator.mCurrentPage);
        pager.setCurrentItem(2);
        run(100);
        assertEquals(2, indicator.mCurrentPage);
        // Pages lie one pager width apart, in adapter order.
        assertEquals("pages in order", pager.getWidth(), page(pager, 1).getLeft());
        assertEquals(2 * pager.getWidth(), page(pager, 2).getLeft());
        assertEquals("Háló", ((NumberPicker) page(pager, 2).findViewById(R.id.np)).getDisplayedValues()[0]);
    }

    @Test
    public void cameraButtonOpensKameraPlayingTheStream() {
        // After 1.1 s the first poll has run, as firstPollFindsTheServer shows.
        run(1100);
        press(KulsoFragment.Buttons[2], 100, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Kamera.class.getName(), intent.getComponent().getClassName());
        String address = intent.getStringExtra("video");
        // The address doubles as the failure message, so a mismatch prints it.
        assertTrue(address, address.startsWith("rtsp://") && address.endsWith(":671/Streaming/Channels/1"));
        ViewGroup content = Robolectric.buildActivity(Kamera.class, intent).setup().get().findViewById(android.R.id.content);
        ShadowVideoView video = shadowOf((VideoView) content.getChildAt(0));
        assertEquals(address, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void firstPollFindsTheServer() {
        // An empty address makes the app ask for one. The server answers any "server:" command
        // with its own host and port, and the resulting URL must match the one set in start.
        Globals.setWWW("");
        run(1100);
        assertEquals("127.0.0.1:" + port + "/ihome/ihome.php", Globals.getWWW());
        assertFalse(Globals.isConnectstate());
    }

    @Test
    public void statusReachesEveryPage() {
        pager.setCurrentItem(1);
        // With page 1 current, both neighbours are held, so page(...) finds all three; 1.6 s lets
        // a status poll reach them.
        run(1600);
        assertEquals("Hőmérséklet: 8.5 ˚C", text(0, R.id.Temptxt));
        assertEquals("Légnyomás: 1013.2 hPa", text(0, R.id.Presstxt));
        assertEquals("Hőmérséklet: 22.5 ˚C", text(1, R.id.Temptxt));
        assertEquals("22 ºC", text(1, R.id.settemp));
        assertEquals("Háló szoba: 19.5 ˚C", text(2, R.id.Temptxt));
        assertEquals("Udvari szoba: 20.5 ˚C", text(2, R.id.Presstxt));
        assertEquals("lakat2ki", look(KulsoFragment.Buttons[0]));
        assertEquals("riasztook", look(KulsoFragment.Buttons[1]));
        assertEquals("Fűtés", NappaliFragment.Buttons[6].getText().toString());
        assertEquals("6-30-10", Globals.getOntozoidok()[0]);
        assertEquals("Petőfi", Globals.getRadiok()[1]);
        assertEquals(8, Globals.getOntozok().length);
        assertTrue(KozosFragment.Buttons[0].isEnabled());
        assertEquals(View.INVISIBLE, page(pager, 0).findViewById(R.id.Noconn).getVisibility());
        // A poll sends no command, so the reply's last row carries an empty state, and no toast
        // appears.
        assertEquals("a plain poll shows no toast", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void lostConnectionGreysThePagesUntilTheServerAnswersAgain() throws Exception {
        run(1600);
        assertTrue(KulsoFragment.Buttons[0].isEnabled());
        View garage = KulsoFragment.Buttons[0];
        // The touch is sent by hand so that the server can be stopped between DOWN and UP, after
        // 1.1 s of holding.
        long down = android.os.SystemClock.uptimeMillis();
        garage.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(1100);
        house.stop();
        // The UP sends the command while no server listens, so the request fails.
        garage.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
        run(1100);
        // The failed request disables the buttons of every page and shows Noconn.
        assertFalse(KulsoFragment.Buttons[0].isEnabled());
        assertFalse(NappaliFragment.Buttons[0].isEnabled());
        assertEquals(View.VISIBLE, page(pager, 0).findViewById(R.id.Noconn).getVisibility());
        // Same port, but a fresh house from the file. Row 6 can only read ONE below if the failed
        // command reaches this server.
        house = IHomeServer.start(port, Path.of("stubs/house.json"));
        run(1100);
        assertTrue(KulsoFragment.Buttons[0].isEnabled());
        assertEquals(View.INVISIBLE, page(pager, 1).findViewById(R.id.Noconn).getVisibility());
        assertEquals("the command that failed is sent again", BigDecimal.ONE, row("sensors", 6).get(1));
    }

    @Test
    public void pauseAndStopKeepOnePollAndOneRefresh() {
        int[] polls = {0};
        // Each task handed to the executor is counted before it runs; the counter is an array so
        // that the lambda can change it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { polls[0]++; task.run(); });
        run(1100);
        // Two pause/resume pairs in a row must not add timers: 3 tasks in 3.05 s fits a single
        // poll per second.
        controller.pause().resume().pause().resume();
        polls[0] = 0;
        run(3050);
        assertEquals(3, polls[0]);
        SeekBar bar = page(pager, 1).findViewById(R.id.seekBar);
        // One + press raises the setpoint from 22 to 23 before the activity stops.
        press(NappaliFragment.Buttons[3], 100, 0);
        controller.pause().stop();
        run(6000);
        // After 6 s stopped, no refresh has replaced the edited 23.
        assertEquals("no refresh while stopped", 23, bar.getProgress());
        controller.start().resume();
        run(6100);
        assertFalse(Globals.isTimerReset());
        // After start and resume, a refresh within 6.1 s brings back the house's 22 and clears
        // TimerReset.
        assertEquals(22, bar.getProgress());
    }

    @Test
    public void outdoorButtonsSendTheirCommandsAndFollowTheHouse() {
        run(1100);
        press(KulsoFragment.Buttons[0], 1100, 0);
        run(600);
        // light:D4 flipped row 6 from the file's value to ONE.
        assertEquals(BigDecimal.ONE, row("sensors", 6).get(1));
        assertEquals("lakat2be", look(KulsoFragment.Buttons[0]));
        assertEquals("Beállítás megtörtént", ShadowToast.getTextOfLatestToast());
        press(KulsoFragment.Buttons[1], 1100, 0);
        run(600);
        assertEquals("riasztoarmed", look(KulsoFragment.Buttons[1]));
        press(KulsoFragment.Buttons[1], 1100, 0);
        // Changed straight in the house map, with no command; only the next poll can carry it to
        // the button.
        row("sensors", 8).set(1, BigDecimal.ONE);
        run(1100);
        assertEquals("riasztofault", look(KulsoFragment.Buttons[1]));
    }

    @Test
    public void livingRoomSetpointHeatingAndLights() {
        run(1100);
        SeekBar bar = page(pager, 1).findViewById(R.id.seekBar);
        // A setpoint changed on the house side reaches the bar by the next poll.
        row("setpoints", 1).set(1, new BigDecimal(21));
        run(1100);
        assertEquals(21, bar.getProgress());
        assertFalse("the house's own setpoint freezes nothing", Globals.isTimerReset());
        // Each + press adds 1, so 21 becomes 23 on both the bar and the text.
        press(NappaliFragment.Buttons[3], 100, 0);
        press(NappaliFragment.Buttons[3], 100, 0);
        assertEquals(23, bar.getProgress());
        assertEquals("23 ºC", text(1, R.id.settemp));
        // A refresh 2 s later has not replaced the edited 23, and TimerReset is set.
        run(2000);
        assertEquals("the refresh holds the edited value", 23, bar.getProgress());
        assertTrue(Globals.isTimerReset());
        press(NappaliFragment.Buttons[5], 100, 0);
        // The server's temp handler writes the second and fifth command fields into places 1 and 3
        // of the Foldszint row, leaving place 2 as it was.
        assertEquals(List.of("Foldszint", new BigDecimal(23), BigDecimal.ZERO, BigDecimal.ONE), row("setpoints", 1));
        press(NappaliFragment.Buttons[6], 100, 0);
        // A 100 ms press on this button changes neither the label nor the house.
        assertEquals("a short press flips nothing", "Fűtés", NappaliFragment.Buttons[6].getText().toString());
        assertEquals(BigDecimal.ONE, row("setpoints", 1).get(3));
        press(NappaliFragment.Buttons[6], 1100, 0);
        // A 1.1 s press flips both the label and row place 3, from 1 to 0.
        assertEquals("Hűtés", NappaliFragment.Buttons[6].getText().toString());
        assertEquals(BigDecimal.ZERO, row("setpoints", 1).get(3));
        // Buttons 0 to 2 of NappaliFragment drive lamps I7, I5 and I6, and one long press flips
        // each from the file's value to ONE.
        String[] lamps = {"I7", "I5", "I6"};
        for (int i = 0; i < 3; i++) {
            press(NappaliFragment.Buttons[i], 1100, 0);
            assertEquals(lamps[i], BigDecimal.ONE, lamp(lamps[i]));
        }
    }

    @Test
    public void commonPageLampsFollowThePicker() {
        pager.setCurrentItem(2);
        run(1100);
        NumberPicker picker = page(pager, 2).findViewById(R.id.np);
        // Picker values 0 to 4 pick the lamp that the page's single button switches.
        String[] lamps = {"I3", "I4", "I2", "I1", "I8"};
        for (int i = 0; i < lamps.length; i++) {
            picker.setValue(i);
            press(KozosFragment.Buttons[0], 1100, 0);
            assertEquals(lamps[i], BigDecimal.ONE, lamp(lamps[i]));
        }
    }

    @Test
    public void longPressRule() {
        pager.setCurrentItem(1);
        run(1100);
        View okText = page(pager, 0).findViewById(R.id.Oktxt);
        View bar = page(pager, 0).findViewById(R.id.progressBar);
        // Page 1 is current, yet page 0's button still takes the touch, since page 0 stays held as
        // a neighbour.
        View garage = KulsoFragment.Buttons[0];
        long down = android.os.SystemClock.uptimeMillis();
        garage.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The progress bar appears on DOWN.
        assertEquals(View.VISIBLE, bar.getVisibility());
        // While a button is held the static swipeable flag is off, so the pager refuses touches.
        assertFalse("paging is locked", pager.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        run(1100);
        // Oktxt shows once the hold has lasted 1.1 s.
        assertEquals(View.VISIBLE, okText.getVisibility());
        garage.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
        // UP turns paging back on and sends the command, flipping row 6 to ONE.
        assertTrue("paging is free", pager.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(BigDecimal.ONE, row("sensors", 6).get(1));

        // The test checks that none of these five presses sends anything: 300 ms is too short, and
        // a move of Globals.getTouchdist() px cancels even a 1.1 s hold. Row 6 stays ONE, lamps I7
        // and I3 stay ZERO, and the only toast is the first command's.
        press(garage, 300, 0);
        press(garage, 1100, Globals.getTouchdist());
        press(NappaliFragment.Buttons[0], 300, 0);
        press(NappaliFragment.Buttons[0], 1100, Globals.getTouchdist());
        press(KozosFragment.Buttons[0], 1100, Globals.getTouchdist());
        run(600);
        assertEquals(BigDecimal.ONE, row("sensors", 6).get(1));
        assertEquals(BigDecimal.ZERO, lamp("I7"));
        assertEquals(BigDecimal.ZERO, lamp("I3"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void commandTheHouseRefusesShowsTheErrorToast() {
        pager.setCurrentItem(2);
        run(1100);
        ((NumberPicker) page(pager, 2).findViewById(R.id.np)).setValue(4);
        ((Map<?, ?>) house.house.get("lamps")).remove("I8");
        // Picker value 4 picks I8, as commonPageLampsFollowThePicker shows; with I8 removed, the
        // server's light handler answers ERROR for light:I8.
        press(KozosFragment.Buttons[0], 1100, 0);
        run(100);
        // The toast joins the app's error text with the command that the server echoed.
        assertEquals("Beállítás hiba: light:I8", ShadowToast.getTextOfLatestToast());
    }
}
