/*
 * Runs the ring period of one alarm on its own thread. run() first builds a RingtoneController
 * from the alarm's volume and tone URI, sets the alarm stream volume, and takes transient audio
 * focus if music is playing. It then loops every 2.5 s until running is cleared: each tick may
 * vibrate, and from the fourth tick on playSound() starts the MediaPlayer once and then raises its
 * volume step by step through the controller's table. The controller is created inside run(), so
 * playSound() relies on that setup having happened first.
 */
package app.alarm.ring;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.cyrobex.alarmclock.R;

import app.alarm.model.Alarm;

import java.io.IOException;

// The thread that handles the alarm ring period: every 2.5 s it vibrates and plays the tone.
//
public class AlarmRingThread extends Thread {
    public final Vibrator vibrator;
    public final Context context;

    /**
     * Marked volatile so a false written from another thread is seen by the loop; clearing it is
     * how the thread is stopped.
     */
    public volatile boolean running = true;
    /**
     * Tick counter: starting at -3, it reaches 1 on the fourth tick, 10 s in, the first tick where
     * elapsed > 0 lets sound play; earlier ticks only vibrate.
     */
    public int elapsed = -3;
    /**
     * Assigned in run(), so it is null until the thread starts.
     */
    public RingtoneController ringtoneController;
    public final Alarm alarm;


    public final void playSound() {
        // Only plays sound if volume > 0.
        if (alarm.toneVolume > 0) {
            // The player is created and started only the first time.
            if (ringtoneController.player == null) {
                ringtoneController.player = new MediaPlayer();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // API 21 and later take audio attributes with alarm usage; older versions use
                    // the alarm stream type instead.
                    ringtoneController.player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
                } else {
                    ringtoneController.player.setAudioStreamType(AudioManager.STREAM_ALARM);
                }
                try {
                    ringtoneController.player.setDataSource(ringtoneController.context, ringtoneController.toneUri);
                    ringtoneController.player.prepare();
                    ringtoneController.player.setLooping(true);
                    // The player starts silent, and its volume is set below in the same call, so
                    // loudness follows the ramp rather than the file's full level.
                    ringtoneController.player.setVolume(0f, 0f);
                    ringtoneController.player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The tone can't be played: this player is dropped, and the next tick tries the
                    // phone's default alarm sound instead.
                    ringtoneController.player.release();
                    ringtoneController.player = null;
                    ringtoneController.toneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                }
            }

            if (ringtoneController.player != null) {
                if (ringtoneController.rampEnabled) {
                    // volumeStep rises by one per tick, so the nth call uses table entry n-1,
                    // holding at the last entry once the table runs out.
                    int volIdx = ringtoneController.volumeStep;
                    ringtoneController.player.setVolume(ringtoneController.volumeAt(volIdx), ringtoneController.volumeAt(volIdx));
                    ringtoneController.volumeStep++;
                } else {
                    // Without the ramp the player runs at full player volume, so loudness follows
                    // only the stream volume set in run().
                    ringtoneController.player.setVolume(1f, 1f);
                }
            }
        }
    }

    @Override
    public void run() {

        this.ringtoneController = new RingtoneController(context, alarm.toneVolume, alarm.toneUri);
        // Loaded before any tick because volumeAt(), called from playSound(), reads it.
        ringtoneController.volumeTable = ringtoneController.context.getResources().getStringArray(R.array.array_vol_30_50);
        ringtoneController.savedVolume = ringtoneController.audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        // Saves phone's previous sound and sets it to the user chosen value (or calculated as the selected % of max).
        if (ringtoneController.targetVolume > 0)
            ringtoneController.targetVolume = (int) ((((double) ringtoneController.targetVolume) / 100) * ringtoneController.audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        if (ringtoneController.audioManager.isMusicActive()) {
            // Focus is requested only when music is already playing, and focusRequested records
            // that it was taken.
            ringtoneController.audioManager.requestAudioFocus(ringtoneController.focusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            ringtoneController.focusRequested = true;
        }
        // targetVolume now holds a stream index: a toneVolume of 50 with a stream maximum of 7
        // gives 3.5, truncated to 3, while a percentage of 0 stays 0.
        ringtoneController.audioManager.setStreamVolume(AudioManager.STREAM_ALARM, ringtoneController.targetVolume, 0);
        while (running) {
            try {
                // The sleep comes before the first tick, so nothing happens during the first 2.5
                // s.
                Thread.sleep(2500);
                // Re-checked after waking, so a stop during the sleep skips this tick's vibration
                // and sound.
                if (running) {
                    elapsed++;

                    if (this.alarm.vibrate == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // One-second pulse within each 2.5 s period.
                            this.vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            this.vibrator.vibrate(1000);
                        }
                    }
                    if (elapsed > 0) {
                        playSound();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt only cuts the sleep short; the loop goes on until running is false.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stores the inputs and the vibrator service; audio setup waits until run().
     */
    public AlarmRingThread(Context aContext, Alarm alarm) {
        super();
        this.context = aContext;
        this.alarm = alarm;
        this.vibrator = (Vibrator) aContext.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
