/*
 * Fetches an address over plain HTTP, with the scheme prepended here, and returns only the first
 * line of the body. On an I/O error it logs the message under the iHomeApp tag and returns null.
 */
package info.calrivan.ihome.myHomeDamjanich9;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {

    public String getJsonData(String address) {

        try {
            address = "http://"+address ;
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line=rd.readLine(); // egy sort visszaadunk
            is.close();
            // If the body has no line at all, readLine gives null and the concatenation turns it
            // into the text "null".
            return ""+line;
        }
        catch (IOException ie) {
            Log.e("iHomeApp", "Hiba:"+ie.getMessage());
            return null;
        }
    }
}
