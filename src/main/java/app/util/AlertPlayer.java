/*
 * Plays a looping alert ringtone and a repeating vibration for an incoming case, and stops both
 * after a time limit. One shared instance holds the current player, vibrator and timer. startAlert
 * first tears down the previous alert and schedules the stop. It then reads the ringtone and
 * vibration choices from encrypted preferences and starts sound and vibration. The prefs field is
 * set by startAlert and read by playRingtone, so playRingtone depends on startAlert having run
 * first.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

import sg.gov.jalranix.RescuerApp.RescuerApplication;

import types.CaseTypes;

public class AlertPlayer {
    /**
     * Created eagerly. Because the state persists between calls, each startAlert replaces the
     * objects of the previous alert.
     */
    private static final AlertPlayer INSTANCE = new AlertPlayer();

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    SharedPreferences prefs;
    private Timer timer;

    public static AlertPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * An empty stored value maps to the system default ringtone; any other string is parsed as
     * given. The argument must be non-null.
     */
    private Uri getRingtoneUri(String ringtoneUri) {
        if (ringtoneUri.equals("")) {
            // Returns default ringtone if no ringtone is set
            return RingtoneManager.getActualDefaultRingtoneUri(RescuerApplication
                    .getInstance()
                    .getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
        } else {
            return Uri.parse(ringtoneUri);
        }
    }

    /**
     * A stored value that matches neither LONG's nor SHORT's value, including an empty one, gets
     * OFF's pattern.
     */
    private long[] getVibrationPattern(String vibrationType) {
        if (vibrationType.equals(CaseTypes.VibrationState.LONG.getValue())) {
            return CaseTypes.VibrationState.LONG.getPattern();
        } else if (vibrationType.equals(CaseTypes.VibrationState.SHORT.getValue())) {
            return CaseTypes.VibrationState.SHORT.getPattern();
        } else {
            return CaseTypes.VibrationState.OFF.getPattern();
        }
    }

    private void playRingtone(final Context context, Uri audio, MediaPlayer mediaPlayer) {
        AudioManager audioManager = (AudioManager) RescuerApplication
                .getInstance()
                .getSystemService(Context.AUDIO_SERVICE);
        // Critical-alert mode: when it is enabled and the ringer is silent or vibrate-only, sound
        // goes to the alarm stream so it is still heard. A zero alarm volume is raised to the
        // maximum; for example, with volume 0 and maximum 7 it becomes 7, while a volume of 3
        // stays 3.
        if (prefs.getBoolean("rescuerCriticalAlert", false) &&
                (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                        || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)){

            int alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

            audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                    alarmVolume == 0 ? audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM): alarmVolume, AudioManager.FLAG_VIBRATE);

            // The stream type is set before startPlayback calls setDataSource and prepare.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

            startPlayback(context,audio);
        } else if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0){

            // In normal mode sound plays only if the ring volume is non-zero. At zero ring volume
            // nothing plays, but startAlert still starts the vibration.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            startPlayback(context,audio);
        }
    }

    private void vibrate(Context context, long[] pattern) {
        // Vibrate
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (pattern != null && pattern.length > 0) {
            // Repeat index 0 loops the whole pattern until cancel is called, either by the timer
            // or by the next startAlert.
            vibrator.vibrate(pattern, 0);
        }
    }

    private void startPlayback(final Context context, Uri audio){
        // Uses the mediaPlayer field rather than a parameter; when called from startAlert, it is
        // the same new player. Any failure in set, prepare or start leaves the alert silent but
        // looping vibration unaffected.
        try {
            mediaPlayer.setDataSource(context, audio);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Playback failures are ignored
        }
    }
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public Vibrator getVibrator() {
        return vibrator;
    }

    public void startAlert(long limitMs, final Context context) {
        // Old timer, player and vibrator are stopped before their fields are replaced; the old
        // player is also released.
        if (timer != null) {
            timer.cancel();
        }

        if (getMediaPlayer() != null) {
            getMediaPlayer().stop();
            getMediaPlayer().release();
        }

        if (getVibrator() != null) {
            getVibrator().cancel();
        }

        // The timer fires once on its own background thread after limitMs milliseconds. It reads
        // the fields only when it fires, so it stops whatever player and vibrator are current at
        // that moment.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mediaPlayer.stop();
                vibrator.cancel();
            }
        }, limitMs);

        prefs = EncryptedPrefs.getPreferences(context);

        // Lookup order: the user's choice, then the stored default URI, then empty, which
        // getRingtoneUri turns into the system default.
        String storedRingtoneUri = prefs.getString("userPrefRingtoneUri", prefs.getString("prefsDefaultUri", ""));
        Uri ringtoneUri = getRingtoneUri(storedRingtoneUri);

        // A fresh player is required because the previous one was released above.
        mediaPlayer = new MediaPlayer();
        playRingtone(context, ringtoneUri, mediaPlayer);

        // Setting of vibration alert of the case notification, using SharedPreferences.
        String userVibration = prefs.getString("userVibration", CaseTypes.VibrationState.LONG.getValue());
        // An unset preference yields LONG's pattern through the default on the line above.
        long[] vibrationPattern = getVibrationPattern(userVibration);
        vibrate(context, vibrationPattern);
    }
}
