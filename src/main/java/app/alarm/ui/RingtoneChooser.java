/*
 * Starts an audio picker for the given activity, but only when READ_EXTERNAL_STORAGE is granted.
 * Option 3 opens the system document chooser, and options 0–2 open the app's own list action.
 * Results return to the passed activity, not to this class, which only borrows the activity type.
 */
package app.alarm.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

@SuppressLint("Registered")
public class RingtoneChooser extends AppCompatActivity {

    public final void pickRingtone(int option, Activity activity) {


            int permissionCheck = ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    READ_EXTERNAL_STORAGE);

            // Without the permission nothing is started and no permission request is made.
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                // Option 3 opens the system document picker for any audio type. The result comes
                // back with request code 23.
                if (option == 3) {
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    activity.startActivityForResult(Intent.createChooser(intent, ""), 23);

                } else if (option == 2 || option == 0 || option == 1) {
                    // Options 0, 1 and 2 go to the LISTA_MUSICAS action with the option in the
                    // MUSICA_OU_TOQUE extra, and the result comes back with request code 7007. Any
                    // other option starts nothing.
                    Intent intentLista = new Intent("com.cyrobex.alarmclock.LISTA_MUSICAS");
                    intentLista.putExtra("MUSICA_OU_TOQUE", option);
                    activity.startActivityForResult(intentLista, 7007);
                }

            }
    }

}
