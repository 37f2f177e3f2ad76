/*
 * Holds the app's shared state in static fields. These include temperatures and air pressure as
 * ready-to-show strings, the Garazs, alarm, Eso, radio and Ontozo values, the connection flag, the
 * command string to send, and the timing constants. KozosFragment and KulsoFragment read these
 * getters on each refresh tick. They store a command in WWWData before starting
 * MainActivity.synctemps. Every member is static, so all callers see the same values whether or
 * not they go through getInstance.
 */
package info.calrivan.ihome.myHomeDamjanich9;

public class Globals {
    /**
     * Public and filled with eight names in the static block at the end of the class.
     */
    public static String[] Zonanevek ;
    /**
     * Radioon, Radiok and Ontozoidok get no value anywhere in this class, so their getters return
     * null until a setter runs.
     */
    private static String Radioon ;
    private static String[] Radiok;
    private static String Ado   ;
    private static String Volume;
    private static String NappaliFutes ;
    private static String HaloFutes  ;
    private static String Garazs ;
    private static boolean connectstate ;
    private static String Halosettmp  ;
    private static String Nappalisettmp  ;
    private static String Halotmp  ;
    private static String Nappalitmp ;
    private static String Dolgozotmp  ;
    private static String Kulsotmp  ;
    private static String Balazstmp  ;
    private static String Legnyomas  ;
    private static String[] Ontozoidok  ;
    private static String RiasztoArmed  ;
    private static String RiasztoFault  ;
    /**
     * Starts as eight zeros, the same count as Zonanevek. setOntozok replaces the whole array
     * rather than writing into this one.
     */
    private static Integer[] Ontozok = {0,0,0,0,0,0,0,0};
    public static Integer getPushtime() {return Pushtime;}
    // The ihome.host system property (host[:port]) replaces the default host.
    private static String iHome = System.getProperty("ihome.host", "203.0.113.10") + "/iHome/ihome.php?dt=server:Kertlak1/2-20190116" ;
    /**
     * Both start empty. The camera buttons cut 20 characters off the end of WWW, so it must hold
     * at least that many before they are pressed.
     */
    private static String WWW = "" ;
    private static String WWWData = "" ;
    private static Integer WWWref = 1000;
    /**
     * Static fields initialize in textual order, so WWWref already holds 1000 here and Pushtime
     * starts at 1000 ms. The fragments use it both as the hold time for a command and as the
     * progress bar maximum.
     */
    private static Integer Pushtime = Globals.getWWWref();
    /**
     * The period in ms at which the fragments redraw themselves from these fields.
     */
    private static Integer PageRef = 500;
    private static Integer Pagefreez = 5000;
    /**
     * How far, in touch-event pixels, a finger may drift from where it went down before a held
     * press is abandoned.
     */
    private static Integer Touchdist = 50;
    private static String Eso = "0";
    private static boolean TimerReset = false;
    private static Globals instance ;
    private Globals(){
    }

    public static String getWWW() {
        return WWW;
    }
    public static void setWWW(String w) {
        WWW = w;
    }

    public static String getiHome() {
        return iHome;
    }
    public static String getDolgozotmp() {return Dolgozotmp;}

    public static void setDolgozotmp(String s) {
        Dolgozotmp=s;
    }

    public static String getHalotmp() {return Halotmp;}

    public static String getNappalitmp() {
        return Nappalitmp;
    }

    public static void setNappalitmp(String s) {
        Nappalitmp= s;
    }

    public static void setHalotmp(String s) {
        Halotmp = s;
    }

    public static String getBalazstmp() {return Balazstmp;}

    public static void setBalazstmp(String s) {
        Balazstmp = s;
    }

    public static String getKulsotmp() {
        return Kulsotmp;
    }

    public static void setKulsotmp(String s) {
        Kulsotmp = s;
    }


    public static String getLegnyomas() {
        return Legnyomas;
    }

    public static void setLegnyomas(String s) {
        Legnyomas = s;
    }

    /**
     * Defaults to false, so the fragments disable their controls and show their Noconn image until
     * something sets it true.
     */
    public static boolean isConnectstate() {
        return connectstate;
    }

    public static void setConnectstate(boolean connectstate) {
        Globals.connectstate = connectstate;
    }

    public static Integer getWWWref() {
        return WWWref;
    }
    public static Integer getPageRef() {
        return PageRef;
    }
    public static Integer getPagefreez() {
        return Pagefreez;
    }

    public static String getGarazs() {
        return Garazs;
    }

    public static void setGarazs(String s) {
        Garazs = s;
    }

    public static String getEso() {
        return Eso;
    }

    public static void setEso(String s) {
        Eso = s;
    }

    /**
     * Holds the query string of the last confirmed command, for example "?dt=light:D4". The
     * fragments set it right before starting MainActivity.synctemps.
     */
    public static String getWWWData() {
        return WWWData;
    }

    public static void setWWWData(String WWWData) {
        Globals.WWWData = WWWData;
    }

    public static String getVolume() {
        return Volume;
    }

    public static void setVolume(String volume) {
        Volume = volume;
    }

    /**
     * Returns the stored array itself, as getOntozoidok and getOntozok do. Changes a caller makes
     * to it are seen by every other reader.
     */
    public static String[] getRadiok() {
        return Radiok;
    }

    public static void setRadiok(String[] radiok) {
        Globals.Radiok = radiok;
    }

    public static String getRadioon() {
        return Radioon;
    }

    public static void setRadioon(String radioon) {
        Globals.Radioon = radioon;
    }

    public static String getAdo() {
        return Ado;
    }

    public static void setAdo(String ado) {
        Globals.Ado = ado;
    }

    public static Integer getTouchdist() {
        return Touchdist;
    }

    public static String[] getOntozoidok() {
        return Ontozoidok;
    }

    public static void setOntozoidok(String[] ontozoidok) {
        Ontozoidok = ontozoidok;
    }

    public static Integer[] getOntozok() {
        return Ontozok;
    }

    public static void setOntozok(Integer[] ontozok) {
        Ontozok = ontozok;
    }

    /**
     * Creates the instance on the first call only. It is synchronized so two threads racing on
     * that first call cannot build two. The instance holds nothing of its own, since all fields
     * are static.
     */
    public static synchronized Globals getInstance(){
        if(instance==null){
            instance=new Globals();
        }
        return instance   ;
    }

    public static String getRiasztoArmed() {
        return RiasztoArmed;
    }

    public static void setRiasztoArmed(String riasztoArmed) {
        RiasztoArmed = riasztoArmed;
    }

    public static String getRiasztoFault() {
        return RiasztoFault;
    }

    public static void setRiasztoFault(String riasztoFault) {
        RiasztoFault = riasztoFault;
    }
    public static String getNappalisettmp() {return Nappalisettmp;    }

    public static void setNappalisettmp(String s) {
        Nappalisettmp = s  ;
    }
    public static String getHalosettmp() {
        return Halosettmp;
    }

    public static void setHalosettmp(String s) {
        Halosettmp = s  ;
    }
    public static String getNappaliFutes() { return NappaliFutes ;    }

    public static void setNappaliFutes(String s) {
        NappaliFutes = s  ;
    }
    public static String getHaloFutes() {
        return HaloFutes;
    }

    public static void setHaloFutes(String s) {
        HaloFutes = s  ;
    }

    public static boolean isTimerReset() {  return TimerReset; }

    public static void setTimerReset(boolean timerReset) { TimerReset = timerReset ; }

    static {
        // Runs after the field initializers above, in textual order. It sets the text shown before
        // any data arrives, such as "0˚C" for each temperature and "0000.00 hPa" for pressure.
        // Because of this, values the fragments call equals on, like Garazs, RiasztoArmed and
        // RiasztoFault, start as "0" rather than null.
        Zonanevek = new String[]{"Zóna1","Zóna2","Zóna3","Zóna4","Zóna5","Zóna6","Mester szelep","Teljes öntöző"} ;
        NappaliFutes = "" ;
        HaloFutes = "" ;
        Nappalisettmp = "0" ;
        Halosettmp = "0" ;
        Halotmp  = "0˚C" ;
        Nappalitmp  = "0˚C" ;
        Dolgozotmp = "0˚C"  ;
        Kulsotmp = "0˚C" ;
        Balazstmp = "0˚C" ;
        Legnyomas = "0000.00 hPa" ;
        Garazs  = "0" ;
        RiasztoArmed = "0";
        RiasztoFault = "0";
        Eso = "0";
        Volume = "0";
        Ado   = "0";
        TimerReset = false;
    }
}
