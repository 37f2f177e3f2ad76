/*
 * Shows three temperature readings, a picker of five lamps, a button that sends a light command
 * for the chosen lamp, and a camera button. A Handler redraws the screen from Globals every
 * PageRef ms while the fragment is resumed. The lamp button acts only after a hold of Pushtime ms
 * that stays within Touchdist pixels. During the hold, a CountDownTimer fills the progress bar and
 * then shows the OK text. On release, the command goes into Globals.WWWData and
 * MainActivity.synctemps is started. Each touch locks LockableViewPager swiping until the finger
 * lifts or the gesture is cancelled.
 */
package info.calrivan.ihome.myHomeDamjanich9;

import android.content.Intent;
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
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KozosFragment extends Fragment implements View.OnTouchListener {

    TextView Oktxt,Halotxt,Udvaritxt,Utcaitxt ;
    /**
     * Static, so each new view replaces the buttons that Init and onTouch work with. Index 0 is
     * the lamp button and index 1 the camera button.
     */
    public static Button[] Buttons = new Button[2] ;
    NumberPicker Lampak ;
    ImageView Conn ;
    CountDownTimer cdt ;
    /**
     * When the current hold started. A long drift resets it, so a later release measures from the
     * drift and counts as a short press.
     */
    long lastDown ;
    long lastDuration ;
    Point p1;
    Point p2;
    Handler timerHandler ;

    /**
     * Redraws the screen and reposts itself, refreshing every PageRef (500 ms) until onStop or
     * onDestroy removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
        Init() ;
        timerHandler.postDelayed(mRunnable, Globals.getPageRef());
        }
    };

    /**
     * Enables each control only while connectstate is true, and shows Conn only while it is false.
     * The three readings are copied from Globals on every call.
     */
    private void Init() {
        Halotxt.setEnabled(Globals.isConnectstate());
        Udvaritxt.setEnabled(Globals.isConnectstate());
        Utcaitxt.setEnabled(Globals.isConnectstate());
        Lampak.setEnabled(Globals.isConnectstate());
        for (int i = 0; i <Buttons.length ; i++) {
            Buttons[i].setEnabled(Globals.isConnectstate());
        }
        if(!Globals.isConnectstate()) {
            Conn.setVisibility(View.VISIBLE);
        } else {Conn.setVisibility(View.INVISIBLE);}
            Halotxt.setText(Globals.getHalotmp());
            Udvaritxt.setText(Globals.getBalazstmp());
            Utcaitxt.setText(Globals.getDolgozotmp());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kozos, container, false);

        Oktxt =  view.findViewById(R.id.Oktxt);
        Halotxt =  view.findViewById(R.id.Presstxt);
        Udvaritxt =  view.findViewById(R.id.Presstxt2);
        Utcaitxt =  view.findViewById(R.id.Temptxt);
        Conn =  view.findViewById(R.id.Noconn);
        Lampak =  view.findViewById(R.id.np);
        Buttons[0]  = view.findViewById(R.id.Light);
        Buttons[1]  = view.findViewById(R.id.Kamera);
        for (int i = 0; i < Buttons.length; i++) {
            Buttons[i].setOnTouchListener(this);
        }
        // Values 0 to 4 index the five names below, and onTouch maps the same value to a light
        // command.
        Lampak.setMinValue(0);
        Lampak.setMaxValue(4);
        Lampak.setDisplayedValues(
                new String[]{"Háló","Háló Spot","Utcai szoba","Utcai szoba Spot","Udvari szoba"});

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

        Halotxt.setBackground(gd);
        Utcaitxt.setBackground(gd);
        Udvaritxt.setBackground(gd);
        Oktxt.setBackground(gd);
        Lampak.setBackground(gd2);

        Init() ;
        // Created here so that it exists before onResume first posts to it.
        timerHandler = new Handler();
        return view;
    }

    @Override
    public void onResume() {
        // Start Handler
        timerHandler.removeCallbacks(mRunnable);
        // The removal just above keeps repeated resumes from running two refresh chains side by
        // side.
        timerHandler.postDelayed(mRunnable, Globals.getPageRef());
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stop Handler
        timerHandler.removeCallbacks(mRunnable);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stop Handler
        timerHandler.removeCallbacks(mRunnable);

        super.onDestroy();
    }

    @Override
    public boolean onTouch(View V, MotionEvent event) {
        String s = "" ;
        // This runs on every event of the gesture. The command string, the bar maximum and the
        // swipe lock are set again on DOWN, MOVE and UP alike.
        TextView OKtxt = getView().findViewById(R.id.Oktxt);
        ProgressBar Locktime = getView().findViewById(R.id.progressBar);
        Locktime.setMax(Globals.getPushtime()) ;
        LockableViewPager.setSwipeable(false);
        if(V.getId() == R.id.Light){
            // For example, with the picker on 2 (Utcai szoba), s becomes ?dt=light:I2. The camera
            // button leaves s empty.
            switch (Lampak.getValue()){
                case 0:s = "?dt=light:I3" ; break ;
                case 1:s = "?dt=light:I4" ; break ;
                case 2:s = "?dt=light:I2" ; break ;
                case 3:s = "?dt=light:I1" ; break ;
                case 4:s = "?dt=light:I8" ; break ;
                default:break;
            }
        }
        // On DOWN for the lamp button, record the point and time, then tick every 10 ms for
        // Pushtime ms. Each tick sets the progress to the elapsed milliseconds, so with Pushtime
        // 1000 the bar fills in about one second.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !(V.getId() == R.id.Kamera)) {
            p1 = new Point((int) event.getX(), (int) event.getY());
            lastDown = System.currentTimeMillis();
            Locktime.setVisibility(View.VISIBLE);
            Locktime.setProgress(0);
            cdt = new CountDownTimer(Globals.getPushtime(), 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Locktime.setProgress((int) (System.currentTimeMillis() - lastDown));
                }
                @Override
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
            };
            cdt.start();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The camera opens on release with no hold needed. Its address is WWW minus its last
            // 20 characters, in quotes, with port 672.
            if (V.getId() == R.id.Kamera) {
                LockableViewPager.setSwipeable(true);
                String Url = "rtsp://USERNAME:PASSWORD@" + "\"" + Globals.getWWW().substring(0, Globals.getWWW().length() - 20) + "\":672/Streaming/Channels/1";
                Intent setIntent = new Intent(getActivity(), Kamera.class);
                setIntent.putExtra("video", Url);
                startActivity(setIntent);
            }
            else {
                lastDuration = System.currentTimeMillis() - lastDown;
                Locktime.setVisibility(View.GONE);
                LockableViewPager.setSwipeable(true);
                // For example, DOWN at t=0 and UP at t=1200 gives 1200 >= 1000, so the command is
                // sent. UP at t=600 only cancels the countdown.
                if (lastDuration >= Globals.getPushtime()) {
                    Globals.setWWWData(s);
                    new MainActivity.synctemps().execute();
                    OKtxt.setVisibility(View.INVISIBLE);
                } else {
                    cdt.cancel();
                }
            }
        }
        // For example, DOWN at (100,100) and a MOVE to (130,140) gives sqrt(30²+40²) = 50. That
        // reaches Touchdist and abandons the hold.
        if (event.getAction() == MotionEvent.ACTION_MOVE && !(V.getId() == R.id.Kamera)) {
            p2 = new Point((int) event.getX(), (int) event.getY());
            double dist;
            dist = Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
            if (dist >= Globals.getTouchdist()) {
                cdt.cancel();
                Locktime.setVisibility(View.GONE);
                OKtxt.setVisibility(View.INVISIBLE);
                lastDown = System.currentTimeMillis();
            }
        }
        // Undoes the bar, the OK text and the swipe lock. cdt can still be null if no DOWN ever
        // started a timer.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            LockableViewPager.setSwipeable(true);
            Locktime.setVisibility(View.GONE);
            OKtxt.setVisibility(View.INVISIBLE);
            if (cdt != null) cdt.cancel();
        }
        // Returning false leaves the event to the button's own touch handling as well.
        return false;
    }
}
