/*
 * Shows the Kulsotmp and Legnyomas readings plus three buttons. One is a lock button whose image
 * follows Garazs, one an alarm button whose image follows the armed and fault flags, and one a
 * camera button. As in KozosFragment, a Handler redraws from Globals every PageRef ms while
 * resumed. The lock and alarm buttons send their command only after a hold of Pushtime ms that
 * stays within Touchdist pixels. The camera button opens the Kamera activity on release.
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
import android.widget.ProgressBar;
import android.widget.TextView;

public class KulsoFragment extends Fragment implements View.OnTouchListener {
    Globals g = Globals.getInstance();

    TextView Oktxt,Temptxt,Presstxt;
    long lastDown ;
    long lastDuration  ;
    CountDownTimer cdt  ;
    /**
     * Static and shared between instances. Index 0 is the lock button, 1 the alarm button and 2
     * the camera button.
     */
    public static Button[] Buttons = new Button[3] ;
    ImageView Conn;
    Point p1;
    Point p2;
    Handler timerHandler ;

    /**
     * Same loop as in KozosFragment: run Init, then repost after PageRef ms until onStop or
     * onDestroy removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
        Init() ;
        timerHandler.postDelayed(mRunnable, Globals.getPageRef());
        }
    };

    private void Init() {
        Temptxt.setEnabled(Globals.isConnectstate());
        Presstxt.setEnabled(Globals.isConnectstate());
        Temptxt.setText(Globals.getKulsotmp());
        Presstxt.setText(Globals.getLegnyomas());

        for (int i = 0; i < Buttons.length; i++) {
            Buttons[i].setEnabled(Globals.isConnectstate());
        }
        // Any Garazs value other than "0" shows the lakat2be image.
        if(Globals.getGarazs().equals("0")){Buttons[0].setBackgroundResource(R.drawable.lakat2ki);} else {
                Buttons[0].setBackgroundResource(R.drawable.lakat2be);}
            if(!Globals.isConnectstate()) {
                Conn.setVisibility(View.VISIBLE);
            } else {
                Conn.setVisibility(View.INVISIBLE);
            }
        // Armed takes precedence over fault. With RiasztoArmed "1" and RiasztoFault "1", the armed
        // image shows. The fault image needs armed not "1" and fault "1", and anything else shows
        // riasztook.
        if(Globals.getRiasztoArmed().equals("1")){
            Buttons[1].setBackgroundResource(R.drawable.riasztoarmed);
        } else{
            if(Globals.getRiasztoFault().equals("1")){
                Buttons[1].setBackgroundResource(R.drawable.riasztofault);
            }
            else{Buttons[1].setBackgroundResource(R.drawable.riasztook);}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kulso, container, false);

        Oktxt =  view.findViewById(R.id.Oktxt);
        Temptxt =  view.findViewById(R.id.Temptxt);
        Presstxt =  view.findViewById(R.id.Presstxt);
        Conn =  view.findViewById(R.id.Noconn);
        Buttons[0]  = view.findViewById(R.id.Lakatimg);
        Buttons[1]  = view.findViewById(R.id.Riasztoimg);
        Buttons[2]  = view.findViewById(R.id.Kamera);

        for (int i = 0; i < Buttons.length; i++) {
            Buttons[i].setOnTouchListener(this);
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.WHITE);
        gd.setStroke(5, Color.BLACK);
        gd.setCornerRadius(10);
        Oktxt.setBackground(gd);
        Temptxt.setBackground(gd);
        Presstxt.setBackground(gd);
        // Init touches every view found above, so it must run after all the findViewById calls.
        Init() ;
        timerHandler = new Handler();
        return view;
    }

    @Override
    public void onResume() {
        // Start Handler
        timerHandler.removeCallbacks(mRunnable);
        // Removing pending callbacks first keeps repeated resumes from running two refresh chains.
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
        TextView OKtxt = getView().findViewById(R.id.Oktxt);
        ProgressBar Locktime = getView().findViewById(R.id.progressBar);
        Locktime.setMax(Globals.getPushtime()) ;
        LockableViewPager.setSwipeable(false);

        // Only the lock and alarm buttons get a command. The camera button leaves s empty but
        // never reaches the sending branch.
        switch (V.getId()) {
            case R.id.Riasztoimg: s = "?dt=light:D2"; break ;
            case R.id.Lakatimg: s = "?dt=light:D4" ; break ;
        }
        // On DOWN, start a Pushtime-long countdown that ticks every 10 ms, setting the bar to the
        // elapsed milliseconds since lastDown.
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
        }  else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (V.getId() == R.id.Kamera) {
                LockableViewPager.setSwipeable(true);
                // Needs WWW to hold at least 20 characters. The stream URL built from it uses port
                // 671.
                String IP = Globals.getWWW().substring(0, Globals.getWWW().length() - 20);
                Intent setIntent = new Intent(getActivity(), Kamera.class);
                String Url = "rtsp://USERNAME:PASSWORD@" + "\"" + IP + "\":671/Streaming/Channels/1";
                setIntent.putExtra("video", Url);
                startActivity(setIntent);
            } else {
                // Measured from lastDown, which a long drift resets, so a drifted press counts as
                // short and only cancels the timer.
                lastDuration = System.currentTimeMillis() - lastDown;
                Locktime.setVisibility(View.GONE);
                LockableViewPager.setSwipeable(true);
                if (lastDuration >= Globals.getPushtime()) {
                    Globals.setWWWData(s);
                    new MainActivity.synctemps().execute();
                    OKtxt.setVisibility(View.INVISIBLE);
                } else {
                    cdt.cancel();
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && !(V.getId() == R.id.Kamera)) {
            p2 = new Point((int) event.getX(), (int) event.getY());
            // For example, DOWN at (10,10) and MOVE to (40,50) gives sqrt(900+1600) = 50, which
            // reaches Touchdist.
            double dist = Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
            if (dist >= Globals.getTouchdist()) {
                cdt.cancel();
                Locktime.setVisibility(View.GONE);
                OKtxt.setVisibility(View.INVISIBLE);
                lastDown = System.currentTimeMillis();
            }
        }
        // Undoes the bar, the OK text and the swipe lock. cdt is checked because no DOWN may have
        // created it.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            LockableViewPager.setSwipeable(true);
            Locktime.setVisibility(View.GONE);
            OKtxt.setVisibility(View.INVISIBLE);
            if (cdt != null) cdt.cancel();
        }
        // Returning false lets the button's own touch handling run as well.
        return false;
    }
}
