/*
 * Holds the audio state one ringing alarm needs: the AudioManager, the tone URI, the MediaPlayer,
 * the saved and target alarm-stream volume, the focus flag, and the ramp table with its current
 * step. AlarmRingThread fills and reads these fields directly.
 */
package app.alarm.ring;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Classe utilizada para disparar o som do alarme e gerenciar o volume musical.
 */
public class RingtoneController {
        public final Context context;
        public final AudioManager audioManager;
        public int savedVolume;
        public Uri toneUri;
        public String[] volumeTable;
        public int volumeStep;
        public boolean focusRequested;
        /**
         * Read once from the default shared preferences, defaulting to true when the key was never
         * set.
         */
        public final boolean rampEnabled;
        public final AudioManager.OnAudioFocusChangeListener focusListener;
        /**
         * Starts as the percentage passed in, until AlarmRingThread converts it to a stream index.
         */
        public int targetVolume;
        public MediaPlayer player;

        public RingtoneController(Context aContext, int targetVolume, String ringAlarmUri) {
            this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {

                }
            };
            this.focusRequested = false;
            this.volumeStep = 0;
            this.audioManager = (AudioManager) aContext.getSystemService(Context.AUDIO_SERVICE);
            this.rampEnabled = PreferenceManager.getDefaultSharedPreferences(aContext).getBoolean("switch_preference_aumenta_volume", true);
            this.targetVolume = targetVolume;
            this.toneUri = Uri.parse(ringAlarmUri);
            this.context = aContext;
        }

        // Return the ramped-up volume according to the number of times the thread has triggered.
        public float volumeAt(int i) {
            // Indices past the table end use the last entry, so the ramp stops there: with 5
            // entries, i = 7 returns entry 4. Each entry is parsed from text with Float.valueOf.
            if (i < this.volumeTable.length)
                return Float.valueOf(this.volumeTable[i]);
            return Float.valueOf(volumeTable[volumeTable.length - 1]);
        }

}
