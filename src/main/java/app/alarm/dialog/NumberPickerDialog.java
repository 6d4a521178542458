/*
 * Dialog that edits an alarm's time through a TimePickerController bound to the inflated picker
 * layout. Saving copies the picker's selected millis into the alarm, enables it, sets alarmState
 * to 1 and writes it through the DAO. It then ensures the notification channel, cancels the
 * alarm's notification and notification 111, schedules the next alarm and broadcasts code 300.
 * onCreateDialog shows the dialog itself so it can recolour both buttons before returning it.
 */
package app.alarm.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.model.Alarm;
import app.scheduler.AlarmScheduler;
import ui.TimePickerController;

import androidx.fragment.app.DialogFragment;

import com.cyrobex.alarmclock.R;

import java.util.Objects;

public class NumberPickerDialog extends DialogFragment {



    /**
     * A new controller is built on each onCreateDialog; the save listener reads the selected time
     * from it.
     */
    public TimePickerController picker;
	public Alarm alarm;
    /**
     * Passed to the constructor; after a rebuild it is taken from getActivity, and it is handed to
     * TimePickerController.
     */
    public Activity activity;


	/**
	 * The system rebuilds the dialog with this constructor after a rotation or a restore;
	 * onCreateDialog then takes the alarm back from the arguments.
	 */
	public NumberPickerDialog() {
	}

	/**
	 * Only the alarm goes into the arguments; the activity is kept in the field alone and is
	 * recovered separately after a rebuild.
	 */
	public NumberPickerDialog( Alarm newAlarm, Activity activity ) {

		alarm = newAlarm;
        this.activity = activity;
		Bundle arguments = new Bundle();
		arguments.putParcelable("alarm", newAlarm);
		setArguments(arguments);
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Both fields are restored together, since a null alarm means the no-argument constructor
		// was used and the activity field is also unset.
		if (alarm == null) {
			alarm = getArguments().getParcelable("alarm");
			activity = getActivity();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_alert_dialog_number_picker, null);

		// Built before the buttons so the save listener can read it. It works on the same view
		// that setView attaches below.
		picker = new TimePickerController( activity, view, alarm );
		picker.setupPickers();


		builder.setPositiveButton(
                getString(R.string.nome_salvar),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Whatever the previous values were, saving replaces timeMillis and always
						// leaves the alarm enabled with alarmState 1.
						alarm.timeMillis = picker.getSelectedMillis();

						alarm.enabled = true;
						alarm.alarmState = 1;

						AlarmDao alarmDao = AlarmDatabase.getInstance(getContext()).database.alarmDao();

						// Called directly inside the click listener, on the thread that delivers
						// the click, unlike deletion, which goes through a task.
						alarmDao.update( alarm );




                        Context context = getContext();
                        String channelId = "channelId";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            CharSequence name = context.getString(R.string.channel_name);
                            String description = context.getString(R.string.channel_description);
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                            channel.setDescription(description);
                            channel.setSound(null, null);
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager !=null) {
                                notificationManager.createNotificationChannel(channel);
                            }
                        }


                        //Cancela a notificação do alarme

                        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Objects.requireNonNull(nMgr).cancel(alarm.alarmId);


                        // A second, fixed id is cancelled as well, apart from the alarm's own id.
                        nMgr.cancel(111);





						AlarmScheduler scheduler = new AlarmScheduler(getContext());

						// Runs only after the update call has returned.
						scheduler.scheduleNextAlarm();

						Intent intentMainActivity = new Intent("com.cyrobex.alarmclock.MAIN_ACTIVITY");
                        intentMainActivity.putExtra("br_main_activity", 300);
						requireContext().sendBroadcast(intentMainActivity);

						dismiss();

					}

				})

		.setNegativeButton(getString(R.string.nome_cancelar),
				new DialogInterface.OnClickListener() {


					public void onClick(DialogInterface dialog, int id) {

						dismiss();

					}

				});



		builder.setView(view);

		// show() is used instead of create() because getButton returns the buttons only once the
		// dialog has been shown, and the recolouring below needs them.
		AlertDialog dialog = builder.show();

        // Both buttons get the corBranca colour from the app's resources.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(requireContext().getResources().getColor(R.color.corBranca));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(requireContext().getResources().getColor(R.color.corBranca));

		return dialog;

	}

}
