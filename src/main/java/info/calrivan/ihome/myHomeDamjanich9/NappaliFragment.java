/*
 * Shows one room's temperature and setpoint, lets the user change the setpoint and heating mode,
 * and sends commands through MainActivity.synctemps. A Handler chain re-runs Init every
 * Globals.getPageRef() ms to copy Globals into the views. Any user edit sets the timer-reset flag,
 * stops that chain and posts freezrun after Globals.getPagefreez() ms; freezrun clears the flag
 * and restarts the chain. Meanwhile the refresh cannot overwrite the edit and MainActivity skips
 * its polls. Light and heating buttons need a press of Globals.getPushtime() ms, tracked in
 * onTouch by a countdown and progress bar, and beallitas stores the command in Globals and starts
 * a sync at once.
 */
package info.calrivan.ihome.myHomeDamjanich9;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public class NappaliFragment extends Fragment implements View.OnTouchListener {
    /**
     * Time of the last ACTION_DOWN on a long-press button, or of the last drift past the touch
     * distance; release time minus this gives lastDuration.
     */
    long lastDown;
    Handler timerHandler;
    Handler freezhandler;
    long lastDuration;
    /**
     * True when the touched button needs a long press: the three lights and the heating button. It
     * is set again on each touch event.
     */
    boolean mehet;
    Point p1;
    Point p2;
    /**
     * Countdown of the current long press; it is created only on ACTION_DOWN of such a button, so
     * it is null before the first one.
     */
    CountDownTimer cdt;
    /**
     * Mode as shown on the button: true for heating, false otherwise; setfutes keeps it in step
     * with the button.
     */
    boolean futes;

    /**
     * Static, so all instances of this fragment share the same seven slots and the latest
     * onCreateView fills them; index 6 is the heating button that setfutes restyles.
     */
    public static Button Buttons[] = new Button[7];

    SeekBar Bar;

    ImageView Conn;

    TextView Humtxt;
    TextView Temptxt;
    TextView Settemptxt;

    TextView Oktxt;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            //Aktualizálás
                Init();
            timerHandler.postDelayed(mRunnable, Globals.getPageRef());
        }
    };
    /**
     * Ends a freeze: clearing the flag lets MainActivity poll again, and the page refresh resumes
     * one period later.
     */
    private Runnable freezrun = new Runnable() {
        @Override
        public void run() {
            Globals.setTimerReset(false);
            timerHandler.postDelayed(mRunnable, Globals.getPageRef());
        }
    };



    @Override
    public void onResume() {
        // Both runnables are removed first so a resume never adds a second chain; timerHandler is
        // set in onCreateView, which runs before this.
        timerHandler.removeCallbacks(mRunnable);
        timerHandler.removeCallbacks(freezrun);
        // A freeze that a stop cut short starts again; otherwise the refresh restarts.
        if (Globals.isTimerReset()) timerHandler.postDelayed(freezrun, Globals.getPagefreez());
        else timerHandler.postDelayed(mRunnable, Globals.getPageRef());
        //---run the parent method---
        super.onResume();
    }

    @Override
    public void onStop() {
        timerHandler.removeCallbacks(mRunnable);
        timerHandler.removeCallbacks(freezrun);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        timerHandler.removeCallbacks(mRunnable);
        timerHandler.removeCallbacks(freezrun);
        super.onDestroy();
    }


    /**
     * Mirrors Globals into the views and overwrites any unsent setpoint change, which is why edits
     * stop this chain for the freeze time.
     */
    private void Init() {
        Temptxt.setEnabled(Globals.isConnectstate());
        Humtxt.setEnabled(Globals.isConnectstate());


        for (int k = 0; k < Buttons.length; k++) {
            Buttons[k].setEnabled(Globals.isConnectstate());
        }
        Bar.setEnabled(Globals.isConnectstate());
        // The Noconn view shows only while disconnected.
        if (!Globals.isConnectstate()) {
            Conn.setVisibility(View.VISIBLE);
        } else {
            Conn.setVisibility(View.INVISIBLE);
        }
        Temptxt.setText(Globals.getNappalitmp());
        Settemptxt.setText(Globals.getNappalisettmp()+" ºC");
        // The setpoint in Globals must be integer text, or parseInt throws NumberFormatException.
        // Setting progress here calls the SeekBar listener with fromUser false.
        Bar.setProgress(Integer.parseInt(Globals.getNappalisettmp()));
        // Any value other than "0" counts as heating.
        if (Globals.getNappaliFutes().equals("0")) {
            futes = false;
            setfutes(false);
        } else {
            futes = true;
            setfutes(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_nappali, container, false);

        Oktxt = view.findViewById(R.id.Oktxt);

        Temptxt = view.findViewById(R.id.Temptxt);
        Humtxt = view.findViewById(R.id.Presstxt);
        Settemptxt = view.findViewById(R.id.settemp);
        Conn = view.findViewById(R.id.Noconn);
        Bar = view.findViewById(R.id.seekBar);
        Buttons[0] = view.findViewById(R.id.Light);
        Buttons[1] = view.findViewById(R.id.Light2);
        Buttons[2] = view.findViewById(R.id.Light3);
        Buttons[3] = view.findViewById(R.id.Plussz);
        Buttons[4] = view.findViewById(R.id.Minusz);
        Buttons[5] = view.findViewById(R.id.Beallitas);
        Buttons[6] = view.findViewById(R.id.futes);


        // All seven buttons share onTouch, which tells them apart by view id.
        for (int k = 0; k < Buttons.length; k++) {
            Buttons[k].setOnTouchListener(this);
        }
        // gd is shared by three text views; gd2 belongs to Settemptxt alone.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.WHITE);
        gd.setStroke(5, Color.BLACK);
        gd.setCornerRadius(10);


        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setColor(Color.WHITE);
        gd2.setStroke(5, Color.BLACK);
        gd2.setCornerRadius(10);

        Temptxt.setBackground(gd);
        Humtxt.setBackground(gd);
        Oktxt.setBackground(gd);

        Settemptxt.setBackground(gd2);

        // Runs before the handlers are created, which works because Init posts nothing.
        Init();
        timerHandler = new Handler();
        freezhandler = new Handler();

        Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Settemptxt.setText(String.valueOf(Bar.getProgress())+" ºC");
                if (!fromUser) return; // A value that the refresh sets freezes nothing.
                // A user drag restarts the freeze: the flag is set, the refresh stopped and
                // freezrun posted again, so each move extends the wait.
                timerHandler.removeCallbacks(freezrun);
                Globals.setTimerReset(true); // Az automata beállítás sak akkor fut mikor a timer
                timerHandler.removeCallbacks(mRunnable);     //reseteli az értéket
                timerHandler.postDelayed(freezrun, Globals.getPagefreez()); //Freezidőre id?re elindítja a szinkronizációt
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The three light buttons set their command here; the heating button sets its command on
        // release, when it flips the mode.
        String data = "";
        // Looked up on each event: OKtxt appears when a long press completes, and Locktime fills
        // while it runs.
        TextView OKtxt = getView().findViewById(R.id.Oktxt);
        final ProgressBar Locktime = getView().findViewById(R.id.progressBar);
        Locktime.setMax(Globals.getPushtime());
        // Pager swiping stays off from any touch on these buttons until ACTION_UP or ACTION_CANCEL
        // turns it back on.
        LockableViewPager.setSwipeable(false);
        if (v.getId() == R.id.Light || v.getId() == R.id.Light2 || v.getId() == R.id.Light3 || v.getId() == R.id.futes) {
            mehet = true;
        } else {
            mehet = false;
        }
        switch (v.getId()) {
            case R.id.Light:
                data = "?dt=light:I7";
                break;
            case R.id.Light2:
                data = "?dt=light:I5";
                break;
            case R.id.Light3:
                data = "?dt=light:I6";
                break;
            default:
                break;
        }

        // Example: with a push time of 1000 ms, the countdown ticks every 10 ms and sets the
        // progress to the elapsed time. After 1000 ms it fills the bar and shows OKtxt.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mehet) {
            p1 = new Point((int) event.getX(), (int) event.getY());
            lastDown = System.currentTimeMillis();
            Locktime.setVisibility(View.VISIBLE);
            Locktime.setProgress(0);
            cdt = new CountDownTimer(Globals.getPushtime(), 10) {

                public void onTick(long millisUntilFinished) {
                    //Update out progressbar

                    Locktime.setProgress((int) (System.currentTimeMillis() - lastDown));
                }

                public void onFinish() {

                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    OKtxt.setVisibility(View.VISIBLE);
                    gd.setColor(Color.WHITE);
                    gd.setStroke(5, Color.BLACK);
                    gd.setCornerRadius(10);
                    OKtxt.setBackground(gd);
                    Locktime.setProgress(Globals.getPushtime());

                }
            }.start();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Computed for every button, but only the heating case and the mehet branch below use
            // it.
            lastDuration = System.currentTimeMillis() - lastDown;
            switch (v.getId()) {
                case R.id.Minusz:
                    // Steps stay within the bar's range of 0 to getMax. Each step restarts the
                    // freeze so the refresh cannot reset the bar before the setting is sent.
                    if (Bar.getProgress() > 0) {
                            timerHandler.removeCallbacks(freezrun);
                            Bar.setProgress(Bar.getProgress() - 1);
                            Settemptxt.setText(String.valueOf(Bar.getProgress())+" ºC");
                            Globals.setTimerReset(true);
                            timerHandler.removeCallbacks(mRunnable);
                            timerHandler.postDelayed(freezrun, Globals.getPagefreez());
                    }
                    break;
                case R.id.Plussz:
                    if (Bar.getProgress() < Bar.getMax()) {
                        timerHandler.removeCallbacks(freezrun);
                        Bar.setProgress(Bar.getProgress() + 1);
                        Settemptxt.setText(String.valueOf(Bar.getProgress())+" ºC");
                        Globals.setTimerReset(true); // Az automata beállítás sak akkor fut mikor a timer
                        timerHandler.removeCallbacks(mRunnable);     //reseteli az értéket
                        timerHandler.postDelayed(freezrun, Globals.getPagefreez()); //Freezidőre id?re elindítja a szinkronizációt
                    }
                    break;
                case R.id.Beallitas:
                    // Sent on any release, however short; the last field is 1 in heating mode and
                    // 0 otherwise.
                    if (futes)
                    {beallitas("?dt=temp:Foldszint:"+String.valueOf(Bar.getProgress())+":0:1");}
                    else
                    {beallitas("?dt=temp:Foldszint:"+String.valueOf(Bar.getProgress())+":0:0");}
                    break;
                case R.id.futes:
                    // A release before the push time leaves the mode unchanged; the check below
                    // then cancels the countdown.
                    if (lastDuration < Globals.getPushtime()) break; // a short press flips nothing
                    // The mode flips first and the command carries the new mode, e.g. leaving
                    // heating sends a last field of 0.
                    if (futes) {
                        setfutes(false);
                        data = "?dt=temp:Foldszint:"+String.valueOf(Bar.getProgress())+":0:0";
                    } else
                    {
                        setfutes(true);
                        data = "?dt=temp:Foldszint:"+String.valueOf(Bar.getProgress())+":0:1";
                    }
                    break;
                default:
                    break;
            }
            LockableViewPager.setSwipeable(true);
            Locktime.setVisibility(View.GONE);
            if (mehet) {
                // Example: with a push time of 1000 ms, a release after 1200 ms hides OKtxt and
                // sends data, while one after 600 ms only cancels the countdown. For a light, data
                // is the command chosen in the first switch.
                if (lastDuration >= Globals.getPushtime()) {
                    OKtxt.setVisibility(View.INVISIBLE);
                    beallitas(data);
                } else {
                    cdt.cancel();
                }
            }
        }

        if ((event.getAction() == MotionEvent.ACTION_MOVE) && (mehet)) {
            p2 = new Point((int) event.getX(), (int) event.getY());
            // Example: moving from (0,0) to (12,16) gives a distance of 20, which cancels the
            // press when getTouchdist() is 20 or less.
            double dist = Math.sqrt(Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2));
            if (dist >= Globals.getTouchdist()) {
                cdt.cancel();
                Locktime.setVisibility(View.GONE);
                OKtxt.setVisibility(View.INVISIBLE);
                // Resetting lastDown makes a later release measure its time from this drift, not
                // from the first touch.
                lastDown = System.currentTimeMillis();
            }
        }

        // A cancelled gesture ends as a short press does: nothing is sent.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            LockableViewPager.setSwipeable(true);
            Locktime.setVisibility(View.GONE);
            OKtxt.setVisibility(View.INVISIBLE);
            if (cdt != null) cdt.cancel();
        }

        // Returning false leaves the event to the button itself, so its own press handling still
        // runs.
        return false;
    }
    /**
     * Sends a command now. It restarts the freeze so the page refresh holds off, stores the
     * command for synctemps to append to the address, and clears the flag so this poll is not
     * skipped; freezrun later clears it again and resumes the refresh.
     */
    public void beallitas(String adat) {
        timerHandler.removeCallbacks(freezrun);
        timerHandler.removeCallbacks(mRunnable);     //reseteli az értéket
        timerHandler.postDelayed(freezrun, Globals.getPagefreez()); //Freezidőre id?re elindítja a szinkronizációt
        Globals.setWWWData(adat);
        Globals.setTimerReset(false);
        MainActivity.synctemps task = new MainActivity.synctemps();
        task.execute();
    }

    /**
     * Sets the button's look and futes together: true shows the red background, false the blue
     * one.
     */
    public void setfutes(boolean hova) {
        if (!hova) {
            Buttons[6].setBackgroundResource(R.drawable.blue);
            futes = false;
            Buttons[6].setText("Hűtés");
        } else {
            Buttons[6].setBackgroundResource(R.drawable.red);
            futes = true;
            Buttons[6].setText("Fűtés");
        }
    }
}
