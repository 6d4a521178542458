/*
 * Lets the user pick an alarm sound, with the extra MUSICA_OU_TOQUE choosing the source. Mode 0
 * returns the device's default alarm URI at once, 1 lists external MediaStore audio sorted by
 * title, and 2 lists ringtones followed by alarm tones. Tapping a row checks its radio button,
 * records its position in selectedIndex and plays a preview through one reused MediaPlayer. Save
 * writes the chosen title and URI, plus toque_ativado, into the launching intent and returns it
 * with result code 7007. Cancel finishes without setting a result.
 */
package com.cyrobex.alarmclock.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.alarm.adapter.MusicListAdapter;
import app.alarm.model.ToneEntry;
import app.util.LogMessage;

import com.cyrobex.alarmclock.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ActivityListaMusicas extends AppCompatActivity {

    /**
     * Rows backing the list adapter; saveListener and the click listener index into it by
     * position. It starts as an empty list, so a mode other than 0, 1 or 2 shows nothing.
     */
    public List<ToneEntry> songs;
    /**
     * -1 means nothing is selected. Being static, the value is shared by all instances of this
     * activity: a new list starts at -1, and a list rebuilt after a rotation keeps its pick.
     */
    public static int selectedIndex = -1;
    /**
     * Null until the first preview and again after stopPreview. While it exists, playPreview
     * reuses it through reset.
     */
    public MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_musicas);
        // The selection is only a position, so after a rebuild it names the same row only if the
        // source data hasn't changed.
        if (savedInstanceState == null) selectedIndex = -1;

        songs = new ArrayList<>();

        final Intent intent = this.getIntent();
        final Bundle bundle = intent.getExtras();
        Objects.requireNonNull(bundle);

        // getInt returns 0 when the key is missing, which selects the default-tone case.
        int musicaOuToque = bundle.getInt("MUSICA_OU_TOQUE");

        switch (musicaOuToque) {
            //toque padrao do telefone
            case 0: {
                // The launching intent is reused as the result. finish() does not end onCreate, so
                // the buttons and an empty list are still set up below before the screen closes.
                setResult(7007, intent);
                intent.putExtra("nome_musica", this.getString(R.string.menu_opcao_toque_padrao_telefone));
                //uri_toque
                Context context = getApplicationContext();
                Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                Ringtone ringtone = RingtoneManager.getRingtone(context, alarmUri);

                Log.i("PegaMusicaRingtone", LogMessage.begin(" +++++++++++++++++++  alarmUri.toString( ").append(alarmUri.toString()).toString());
                Log.i("PegaMusicaRingtone", " +++++++++++++++++++  ringtone " + ringtone);

                intent.putExtra("uri_toque", alarmUri.toString());
                intent.putExtra("toque_ativado", true);
                finish();
            }
            break;
            //escolher musica
            case 1: {
                Context applicationContext = getApplicationContext();

                List<ToneEntry> musicas = new ArrayList<>();

                ContentResolver contentResolver = applicationContext.getContentResolver();

                // A null projection returns all columns, and rows come back sorted by title
                // ascending.
                Cursor musicaCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, "TITLE ASC");

                // An empty result fails moveToFirst and leaves musicas empty, and the cursor is
                // still closed below.
                if (musicaCursor != null && musicaCursor.moveToFirst()) {
                    int idColumn = musicaCursor.getColumnIndex
                            (MediaStore.Audio.Media._ID);
                    int titleColumn = musicaCursor.getColumnIndex
                            (MediaStore.Audio.Media.TITLE);

                    do {

                        long thisId = musicaCursor.getLong(idColumn);
                        String nomeMusica = musicaCursor.getString(titleColumn);

                        Log.i("AdicionaAlarme", " +++++++++++++++++++  data " + idColumn);

                        // Each URI is the collection URI with the row id appended; id 42 gives
                        // EXTERNAL_CONTENT_URI followed by /42.
                        Uri uri = Uri.withAppendedPath(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                LogMessage.begin("").append(thisId).toString());

                        musicas.add(new ToneEntry(uri.toString(), nomeMusica));

                    } while (musicaCursor.moveToNext());

                }
                Objects.requireNonNull(musicaCursor);
                musicaCursor.close();

                songs = musicas;
            }
            break;
            //escolher toque
            case 2: {

                Context applicationContext = getApplicationContext();

                List<ToneEntry> musicas = new ArrayList<>();

                RingtoneManager ringtonesMgr = new RingtoneManager(applicationContext);

                // Ringtones are read first and alarm tones are appended after them, so list
                // positions run through all ringtones before any alarm tone.
                ringtonesMgr.setType(RingtoneManager.TYPE_RINGTONE);

                Cursor ringtonesCursor = ringtonesMgr.getCursor();

                while (ringtonesCursor.moveToNext()) {
                    String title = ringtonesCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                    String id = ringtonesCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                    // The URI is rebuilt from the internal audio collection plus the row id rather
                    // than taken from RingtoneManager.
                    Uri uri = Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + "/" + id);
                    musicas.add(new ToneEntry(uri.toString(), title));
                }
                ringtonesCursor.close();

                RingtoneManager alarmsMgr = new RingtoneManager(applicationContext);

                alarmsMgr.setType(RingtoneManager.TYPE_ALARM);

                Cursor alarmsCursor = alarmsMgr.getCursor();

                while (alarmsCursor.moveToNext()) {
                    String title = alarmsCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                    String id = alarmsCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                    Uri uri = Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + "/" + id);
                    musicas.add(new ToneEntry(uri.toString(), title));
                }
                alarmsCursor.close();

                songs = musicas;
            }
            break;
        }

        View saveButton = findViewById(R.id.botao_salvar_listview);
        saveButton.setOnClickListener(saveListener);

        View cancelButton = findViewById(R.id.botao_cancelar_listview);
        cancelButton.setOnClickListener(cancelListener);

        ListView listView = findViewById(R.id.lista_musicas);

        listView.setAdapter(new MusicListAdapter(this, android.R.layout.activity_list_item, songs));
        listView.setOnItemClickListener(itemClickListener);
    }

    public final View.OnClickListener saveListener = buttonView -> {
        // With nothing selected, save does nothing and the screen stays open.
        if (selectedIndex > -1) {
            Intent intent1 = getIntent();
            ToneEntry t = songs.get(selectedIndex);
            intent1.putExtra("nome_musica", LogMessage.begin("").append(t.title).toString());
            intent1.putExtra("uri_toque", t.uri);
            intent1.putExtra("toque_ativado", true);
            setResult(7007, intent1);
            stopPreview();
            finish();
        }
    };

    public final View.OnClickListener cancelListener = buttonView -> {
        stopPreview();
        finish();
    };

    public final AdapterView.OnItemClickListener itemClickListener = (parent, v, position, id) -> {

        RadioButton radioButton = v.findViewById(R.id.radioButton);

        // Tapping the row that is already selected does nothing, so its preview is not restarted.
        if (selectedIndex != position) {
            int i = 0;
            // getChildAt covers only the row views the ListView currently holds, counting from 0
            // until it returns null, so only those rows are unchecked.
            while (parent.getChildAt(i) != null) {
                RadioButton r =
                        parent.getChildAt(i).findViewById(R.id.radioButton);
                if (r.isChecked()) r.setChecked(false);
                i++;
            }

            radioButton.setChecked(true);
            selectedIndex = position;
            ToneEntry toneEntry = songs.get(position);

            // An IOException from the preview is only printed; the row stays selected and can
            // still be saved.
            try {
                playPreview(toneEntry.uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen in any way stops the preview, so no sound keeps playing once the
        // screen is no longer visible.
        stopPreview();
    }

    public void playPreview(String uri) throws IOException {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        Objects.requireNonNull(audioManager);
        int mAudioVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

        // A music-stream volume of 0 or 1 only shows a warning; the preview still plays.
        if (mAudioVolume <= 1)
            Toast.makeText(getApplicationContext
                    (), this.getString(R.string.aviso_verificar_volume_audio), Toast.LENGTH_SHORT).show();

        Uri toque = Uri.parse(uri);
        Log.i("ListaMusicas", " ----------------- toque  > " + uri);

        // reset returns an existing player to its idle state so a new data source can be set.
        // prepare is synchronous, so the UI thread waits until the source is ready.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }

        mediaPlayer.setDataSource(getApplicationContext(), toque);
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public void stopPreview() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // Released as well; the next preview makes a new player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
