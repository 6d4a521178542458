/*
 * Shows a custom two-button dialog for a ringing alarm. One button broadcasts a stop action. The
 * other broadcasts a snooze action or only closes the dialog, depending on the alarm's snooze
 * minutes. The alarm comes from the constructor, or from the "alarm" argument when the fragment is
 * rebuilt. onCreateDialog needs it before it can label the buttons.
 */
package app.alarm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.alarm.model.Alarm;

import androidx.fragment.app.DialogFragment;

import com.cyrobex.alarmclock.R;

public class DeactivateAlarmDialog extends DialogFragment {



	/**
	 * Set by the one-argument constructor. After a rebuild it stays null until onCreateDialog
	 * restores it from the arguments.
	 */
	public Alarm alarm;



	/**
	 * The system rebuilds the dialog with this constructor after a rotation or a restore;
	 * onCreateDialog then takes the alarm back from the arguments.
	 */
	public DeactivateAlarmDialog() {
	}

    /**
     * Keeps the alarm both in the field and as a parcelable argument, so it survives the fragment
     * being recreated by the system.
     */
    public DeactivateAlarmDialog( Alarm alarm ) {

		this.alarm = alarm;
		Bundle arguments = new Bundle();
		arguments.putParcelable("alarm", alarm);
		setArguments(arguments);

	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Restores the alarm that the other constructor stored under the "alarm" key.
		if (alarm == null) {
			alarm = getArguments().getParcelable("alarm");
		}

        Log.i("AlertDialogDesativar", "onCreateDialo> ");

        AlertDialog.Builder builder = new AlertDialog.Builder( requireActivity() );

        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View viewAlertDialog = inflater.inflate(R.layout.layout_alert_dialog_desativar_alarme, null);

        TextView btnAlertNao;
        // When snooze minutes is 0, the second button gets the nome_nao label; any other value
        // gives it the nome_soneca label.
        if(alarm.snoozeMinutes==0){
            btnAlertNao = viewAlertDialog.findViewById(R.id.bt_alert_dialog_desativar_alarme_nao);
            btnAlertNao.setText(getString(R.string.nome_nao));
        }else {
            btnAlertNao = viewAlertDialog.findViewById(R.id.bt_alert_dialog_desativar_alarme_nao);
            btnAlertNao.setText(getString(R.string.nome_soneca));
        }

        TextView btnAlertSim = viewAlertDialog.findViewById(R.id.bt_alert_dialog_desativar_alarme_sim);
        btnAlertSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Log.i("AlertDialogDesativar", "sendBroadcast  Desativar Alarme-> ");
                // Only a broadcast is sent. Whatever receives this action does the stopping; the
                // dialog itself changes no alarm fields.
                requireContext().sendBroadcast(new Intent("com.cyrobex.alarmclock.ACTION_PARAR_ALARME"));

                dismiss();

            }

        });
        btnAlertNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Uses the same test as the label choice, so the text and the action agree. With 0
                // minutes the button only dismisses.
                if( alarm.snoozeMinutes != 0)
                {

                    requireContext().sendBroadcast(new Intent("com.cyrobex.alarmclock.ACTION_ATIVA_SONECA"));

                    Log.i("AlertDialogDesativar", "sendBroadcast  Colocando em soneca-> ");


                }

                dismiss();

            }

        });



        builder.setView(viewAlertDialog);



		return builder.create();

	}

}
