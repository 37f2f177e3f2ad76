/*
 * Hosts a three-page swipeable view and keeps the shared status in Globals current by polling a
 * server. While the activity is visible, a Handler chain runs a runnable every Globals.getWWWref()
 * ms. The runnable starts a synctemps task unless a page has set the timer-reset flag. The task
 * fetches JSON in the background and hands it to tolt on the main thread. tolt either stores a new
 * server address or spreads the status arrays into Globals setters, and shows a Toast for a
 * command result; pages read those values back from Globals on their own timers.
 */
package info.calrivan.ihome.myHomeDamjanich9;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.widget.Toast;

import org.json.JSONArray;

public class MainActivity extends FragmentActivity {


    /**
     * Application context set in onCreate; tolt uses it for Toasts because tolt is static and has
     * no activity of its own.
     */
    static Context context;

    /**
     * Static so that fragments can start it too, as NappaliFragment does after a command; each
     * instance is run once through execute().
     */
    public static class synctemps extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result is taken as a lost connection, which NappaliFragment shows by
            // disabling its controls; Globals keeps its last values.
            if (result!=null)
            {
                tolt(result);
            } else
            {
                Globals.setConnectstate(false);
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            HttpClient client = new HttpClient();
            if (Globals.getWWW().equals("")) Globals.setWWW(Globals.getiHome()); //Ha még nincs kezelőfelület célja , akkor a szerverről szedi le
            // The pending command text is appended to the address unchanged, so it must carry its
            // own query syntax, e.g. a leading question mark.
            String adat = Globals.getWWWData();
            String wx = client.getJsonData(Globals.getWWW() + adat); //Ha nincs a globalokba adat, akkor üres szöveget küld.
            // Pending command data is cleared once the status address has answered it, so the next
            // poll does not repeat it; a failed request, the address lookup or a newer command
            // keeps it pending.
            if (wx != null && !Globals.getWWW().equals(Globals.getiHome()) && adat.equals(Globals.getWWWData())) Globals.setWWWData("");
            return wx;
        }
    }

    /**
     * Runs on the main thread from onPostExecute, so it may show a Toast directly. The top array's
     * length picks the case: two or fewer elements is an address reply, and more is a full status
     * reply whose elements 0 to 4 and 6 are read by position; element 5 is not read.
     */
    private static void tolt(String data) {
        try {
            JSONArray teljes = new JSONArray(data);
            // Example: a one-element reply whose inner array starts with h sets WWW to
            // h/ihome/ihome.php, and the next poll goes there.
            if (teljes.length() <= 2) {
                JSONArray Server = new JSONArray(teljes.getString(0));
                Globals.setWWW(Server.getString(0) + "/ihome/ihome.php");
            } else {
                // Set before parsing, so a reply that fails midway still marks the connection as
                // up and keeps every setter that ran before the failure.
                Globals.setConnectstate(true);
                JSONArray temp = new JSONArray(teljes.getString(0));
                String temparray[] = new String[temp.length()];
                String[] humarray = new String[temp.length()];
                // Each row is itself a JSON array string, and index 1 of each row goes to
                // temparray. At least nine rows are read below; fewer throw an index exception,
                // which the catch absorbs.
                for (int m = 0; m < temp.length(); m++) {
                    JSONArray temp2 = new JSONArray(temp.getString(m));
                    temparray[m] = temp2.getString(1);
                    humarray[m] = temp2.getString(2);
                }
                Globals.setKulsotmp("Hőmérséklet: " + temparray[0] + " ˚C");
                Globals.setNappalitmp("Hőmérséklet: " + temparray[1] + " ˚C");
                Globals.setBalazstmp("Utcai szoba: " + temparray[2] + " ˚C");
                Globals.setHalotmp("Udvari szoba: " + temparray[3] + " ˚C");
                Globals.setDolgozotmp("Háló szoba: " + temparray[4] + " ˚C");
                Globals.setLegnyomas("Légnyomás: " + temparray[5] + " hPa");
                Globals.setGarazs(temparray[6]);
                Globals.setRiasztoArmed(temparray[7]);
                Globals.setRiasztoFault(temparray[8]);

                //Ontozési idők
                if (!"null".equals(teljes.getString(1))) {
                    JSONArray ontozoidok = new JSONArray(teljes.getString(1));
                    String tmp[] = new String[ontozoidok.length()];
                    for (int i = 0; i < ontozoidok.length(); i++) {
                        JSONArray temp2 = new JSONArray(ontozoidok.getString(i));
                        // Each row of at least three fields becomes one dash-joined string, e.g.
                        // the fields 6, 30 and 15 give 6-30-15.
                        tmp[i] = temp2.getString(0) + "-" + temp2.getString(1) + "-" + temp2.getString(2);
                    }
                    Globals.setOntozoidok(tmp);
                }
                //Szobatemperaturak
                JSONArray settmp = new JSONArray(teljes.getString(2));
                // Rows 0 and 1 each give index 1 and index 3. The stored setpoint must be integer
                // text, because NappaliFragment.Init parses it.
                JSONArray settmp2 = new JSONArray(settmp.getString(0));
                Globals.setHalosettmp(settmp2.getString(1));
                Globals.setHaloFutes(settmp2.getString(3));
                JSONArray settmp3 = new JSONArray(settmp.getString(1));
                Globals.setNappalisettmp(settmp3.getString(1));
                Globals.setNappaliFutes(settmp3.getString(3));

                // Beállítások
                JSONArray setts = new JSONArray(teljes.getString(3));
                // Row 0 holds the volume, ado and radioon fields, so each later row i lands at
                // Setters[i-1]; three rows give a two-slot array. An empty list makes the size -1,
                // which throws into the catch.
                Integer[] Setters = new Integer[setts.length() - 1];
                for (int i = 0; i < setts.length(); i++) {
                    JSONArray temp2 = new JSONArray(setts.getString(i));
                    if (i == 0) {
                        Globals.setVolume(temp2.getString(0));
                        Globals.setAdo(temp2.getString(1));
                        Globals.setRadioon(temp2.getString(2));
                    } else {
                        // Non-integer text throws NumberFormatException and ends parsing before
                        // setOntozok runs.
                        Setters[i - 1] = Integer.parseInt(temp2.getString(2));
                    }

                }
                Globals.setOntozok(Setters);

                // Adó lista
                JSONArray radio = new JSONArray(teljes.getString(4));
                String[] Adok = new String[radio.length()];
                for (int r = 0; r < radio.length(); r++) {
                    JSONArray temp2 = new JSONArray(radio.getString(r));
                    // Only index 1 of each row is kept, in reply order.
                    Adok[r] = temp2.getString(1);
                }
                Globals.setRadiok(Adok);

                //StatusInfo

                JSONArray status = new JSONArray(teljes.getString(6));
                // An empty second field means there is no command result to report, so no Toast
                // shows.
                String ResState = status.getString(0);
                String ResThing = status.getString(1);
                if (!ResThing.equals("")) {
                    if (ResState.equals("OK")) {
                        Toast.makeText(context, "Beállítás megtörtént",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Beállítás hiba: " + ResThing, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            // A failure stops parsing at that step; values already stored stay, and connect state
            // stays as set above.
            e.printStackTrace();
        }
    }

    private PageIndicator mIndicator;
    private LockableViewPager mPager;

    private PagerAdapter mPagerAdapter;

    Handler timerHandler;
    private int NUM_PAGES = 3;


    /**
     * Reschedules itself even while the flag is set, so a freeze only skips polls; the chain runs
     * until a lifecycle method removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!Globals.isTimerReset()) {
                synctemps task = new synctemps();
                task.execute();
            }
            timerHandler.postDelayed(mRunnable, Globals.getWWWref());
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        timerHandler.removeCallbacks(mRunnable); //Leállítja a szinkronizáció futtatását a háttérből.
    }

    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first
        // Polling starts on resume and stops in onStop, so it runs only while the activity is
        // visible; a resume after a pause alone keeps a single chain.
        timerHandler.removeCallbacks(mRunnable);
        timerHandler.postDelayed(mRunnable, Globals.getWWWref()); //Elindítja a szinkronizáció futtatását

    }

    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacks(mRunnable);       //Leállítja a szinkronizáció futtatását a háttérből.
        // Ends the whole app process together with the activity.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives this activity, so the static field holds nothing tied
        // to the activity's lifetime.
        context = getApplication().getApplicationContext();

        setContentView(R.layout.activity_main);

        mPager = findViewById(R.id.pager);

        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);


        mIndicator = findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // Created here because onResume, which runs after onCreate, posts the first poll to it.
        timerHandler = new Handler();

    }

    /**
     * FragmentStatePagerAdapter creates pages on demand through getItem and may destroy and
     * recreate them as the user swipes.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 match getCount; any other position returns null.
            switch(position)
            {
                case 0: return new KulsoFragment();
                case 1: return new NappaliFragment();
                case 2: return new KozosFragment();


            }
            return null;
        }

        @Override
        public int getCount() {
            // NUM_PAGES must equal the number of cases in getItem, or the pager asks for a
            // position that yields null.
            return NUM_PAGES;
        }
    }

}
