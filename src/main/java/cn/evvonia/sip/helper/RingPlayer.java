package cn.evvonia.sip.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.IOException;

public class RingPlayer {
    private static MediaPlayer sMediaPlayer;

    public synchronized static void start(Context context) {
        try {
            // The player is built once and reused. It loops on the ring stream until stop.
            if(sMediaPlayer == null){
                Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                sMediaPlayer = new MediaPlayer();
                sMediaPlayer.setDataSource(context, alert);
                sMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                sMediaPlayer.setLooping(true);
            }
            // prepare runs on every start, since a stopped player must be prepared again before it
            // can play. A player that is already ringing is left as it is.
            if (!sMediaPlayer.isPlaying()) {
                sMediaPlayer.prepare();
                sMediaPlayer.start();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A player whose ringtone could not be opened is dropped, so the next start builds a
            // new one.
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }

    public synchronized static void stop() {
        // The instance is kept, not released, for the next start.
        if (sMediaPlayer != null && sMediaPlayer.isPlaying()) {
            sMediaPlayer.stop();
        }
    }
}
