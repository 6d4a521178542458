/*
 * Confirmation dialog for deleting one alarm, titled with a prompt string followed by the alarm's
 * label. Confirming does several steps in order. It hands the alarm to DeleteAlarmTask and ensures
 * the silent notification channel exists on API 26 and later. It then cancels this alarm's
 * notification, reschedules snooze and the next alarm, broadcasts code 302 to the main activity
 * and dismisses. Cancelling only closes the dialog. As in the other dialogs, the alarm is restored
 * from the arguments after a rebuild.
 */
package app.alarm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.DeleteAlarmTask;
import app.alarm.model.Alarm;
import app.scheduler.AlarmScheduler;
import app.scheduler.SnoozeScheduler;

import androidx.fragment.app.DialogFragment;

import com.cyrobex.alarmclock.R;

import java.util.Objects;

public class DeleteAlarmDialog extends DialogFragment {



	/**
	 * Filled by the constructor, or by onCreateDialog from the arguments; the confirm listener
	 * reads its label and alarmId.
	 */
	public Alarm alarm;



	/**
	 * The system rebuilds the dialog with this constructor after a rotation or a restore;
	 * onCreateDialog then takes the alarm back from the arguments.
	 */
	public DeleteAlarmDialog() {
	}

	/**
	 * Stores the alarm as a parcelable argument so a recreated fragment can recover it.
	 */
	public DeleteAlarmDialog(Alarm alarm) {

		this.alarm = alarm;
		Bundle arguments = new Bundle();
		arguments.putParcelable("alarm", alarm);
		setArguments(arguments);

	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Recovers the alarm when the fragment was rebuilt through the no-argument constructor.
		if (alarm == null) {
			alarm = getArguments().getParcelable("alarm");
		}

		String message;



		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());



        // String concatenation turns a null label into the text "null" rather than throwing.
        message = requireContext().getString(R.string.aviso_titulo_excluir_alarme) + " " + alarm.label;
        builder.setTitle(message);


        message = getContext().getString(R.string.aviso_excluir_alarme);
        builder.setMessage(message);

        builder.setPositiveButton(getContext().getString(R.string.nome_excluir),
				new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id) {

                        //Deleta Alarme
                        AlarmDatabase database = AlarmDatabase.getInstance( getContext() );
                        new DeleteAlarmTask( database.database.alarmDao() )
                                .execute( alarm );



                        Context context = getContext();
                        String channelId = "channelId";
                        // Notification channels exist only from API 26. The channel has id
                        // "channelId" and a null sound, so anything posted on it plays no sound.
                        // Creating a channel whose id already exists is allowed by the platform.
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
                        // The notification id is the alarm's own id, so only this alarm's
                        // notification is removed. requireNonNull throws if the service lookup
                        // returns null.
                        Objects.requireNonNull(nMgr).cancel(alarm.alarmId);



                        // Both schedulers are created fresh on each click. They run after
                        // DeleteAlarmTask has been started and after the notification is
                        // cancelled.
                        SnoozeScheduler schedulerSnooze = new SnoozeScheduler(getContext());
                        schedulerSnooze.rescheduleSnooze();


                        AlarmScheduler scheduler = new AlarmScheduler(getContext());
                        scheduler.scheduleNextAlarm();

                        Intent intentMainActivity = new Intent("com.cyrobex.alarmclock.MAIN_ACTIVITY");
                        // Receivers of MAIN_ACTIVITY read br_main_activity: this dialog sends 302,
                        // the time picker dialog 300 and the rating dialog 301.
                        intentMainActivity.putExtra("br_main_activity", 302);
                        requireContext().sendBroadcast(intentMainActivity);


						dismiss();

					}

				});

		// Nothing is deleted or rescheduled on this path.
		builder.setNegativeButton(getContext().getString(R.string.nome_cancelar),
				new DialogInterface.OnClickListener() {

					public void onClick( DialogInterface dialog, int id) {

						dismiss();

					}

				});





		return builder.create();

	}

}
