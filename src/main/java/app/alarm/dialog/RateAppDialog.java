/*
 * Prompt asking the user to rate the app, with a title and a two-paragraph message built from
 * string resources. The positive and neutral buttons move the saved rating date to a fixed value
 * far in the future. The negative button moves it five days ahead. Only the positive button also
 * broadcasts code 301 to the main activity.
 */
package app.alarm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import settings.RatingPreferences;

import com.cyrobex.alarmclock.R;
import com.cyrobex.alarmclock.activity.ActivityMain;

/**
 * Three-button prompt. Every button sets ActivityMain.ratingDialogShown to 0 and stores a new
 * rating date before closing.
 */
public class RateAppDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created once per dialog and captured by all three listeners.
        RatingPreferences prefs = new RatingPreferences(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        String message = getString(R.string.alert_dialog_message) + "\n\n" + getString(R.string.alert_dialog_message_continuacao) + "\n";
        String title = getString(R.string.alert_dialog_title);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.alert_dialog_button_positive),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 5000000000000 ms is about 158 years after the epoch, so a date compared
                        // against the current time stays in the future.
                        prefs.saveRatingDate(5000000000000L);
                        ActivityMain.ratingDialogShown = 0;

                        Intent intentMainActivity = new Intent("com.cyrobex.alarmclock.MAIN_ACTIVITY");
                        // 301 tells the MAIN_ACTIVITY receiver which dialog sent it; the delete
                        // dialog uses 302 and the picker 300.
                        intentMainActivity.putExtra("br_main_activity", 301);
                        requireContext().sendBroadcast(intentMainActivity);

                        dismiss();
                    }
                });

        builder.setNeutralButton(getString(R.string.alert_dialog_button_neutral), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                prefs.saveRatingDate(5000000000000L);
                ActivityMain.ratingDialogShown = 0;
                dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.alert_dialog_button_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // 432000000 ms is 5 × 86400 × 1000, so the stored date is five days from
                        // now.
                        prefs.saveRatingDate(System.currentTimeMillis() + 432000000L);
                        ActivityMain.ratingDialogShown = 0;

                        dismiss();
                    }
                });

        return builder.create();
    }
}
