package info.calrivan.ihome.myHomeDamjanich9;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the camera stream whose rtsp:// address comes in the "video" extra.
 */
public class Kamera extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        // The extra must hold the full stream address. Calling start() before the stream is
        // prepared only marks the video to play once it is ready.
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("video")));
        video.start();
    }
}
