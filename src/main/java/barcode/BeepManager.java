/*
 * Plays a short scan-feedback sound from a raw resource, but only if the ringer was in normal mode
 * when this object was built. If the ringer is not in normal mode, or loading the sound fails, the
 * player stays null and playBeep does nothing. The constructor prepares the player once, and each
 * later playBeep call replays the same sound.
 */
package barcode;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.inlinelectric.oetouch.R;

/**
 * Simple beep manager for scan feedback.
 */
public class BeepManager {

    private MediaPlayer mediaPlayer;

    public BeepManager(Activity activity) {
        if(shouldPlayBeep(activity)) {
            prepareMediaPlayer(activity);
        }
    }

    /**
     * Sets up the media player for beep sound.
     *
     * @param activity the activity
     */
    private void prepareMediaPlayer(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Rewinds after each playback so the next start call plays the whole sound again.
                mp.seekTo(0);
            }
        });

        AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
        try {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
            file.close();
            mediaPlayer.setVolume(0.10f, 0.10f);
            mediaPlayer.prepare();

        } catch (Exception e) {
            // Clearing the field makes any later playBeep a no-op instead of starting a
            // half-set-up player.
            mediaPlayer = null;
        }
    }

    private boolean shouldPlayBeep(Context context) {
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Plays the beep sound.
     */
    public void playBeep() {
        if(mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
}
