package alarm;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.cyrobex.alarmclock.service.ServiceAlarm;

import ui.ActivityStartException;

/**
 * Counts ticks while the alarm starts. On ticks 3, 5 and 7 it checks that the screen is on or the
 * ringing screen found it on, and reports a failed start to the service if neither holds.
 */
public class AlarmCountdownTimer extends CountDownTimer {
    public final int[] tickCount;
    public final ServiceAlarm alarmService;

    @Override
    public void onFinish() {
        Log.i("ServiceAlarme", "-------------------- timer finalizando alarme");
        // The end of the countdown always stops the alarm.
        this.alarmService.sendBroadcast(new Intent("com.cyrobex.alarmclock.ACTION_PARAR_ALARME"));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The counter lives in element 0 of a shared array, so the caller sees the same count. The
        // array must have at least one element.
        int count = ++this.tickCount[0];
        // On the 3rd, 5th and 7th tick, check whether the alarm screen has come up
        if (count == 3 || count == 5 || count == 7) {
            Log.i("ServiceAlarme", "-------------------- Testa se tela do telefone ligou -> " + count);
            Log.i("ServiceAlarme", "testaSeActivityIniciou  telaLigada -> " + alarmService.getScreenOn() + " telaLigou -> " + ServiceAlarm.screenTurnedOn);
            if (!alarmService.getScreenOn() && !ServiceAlarm.screenTurnedOn) {
                try {
                    // Thrown and caught here only to print a stack trace before the failure
                    // callback runs.
                    throw new ActivityStartException("Erro ao Iniciar a Activity");
                } catch (ActivityStartException e) {
                    e.printStackTrace();
                    alarmService.onActivityStartFailed();
                }
            }
        }
    }

    public AlarmCountdownTimer(ServiceAlarm serviceAlarm, long millisInFuture, long countDownInterval, int[] tickCount) {
        super(millisInFuture, countDownInterval);
        this.alarmService = serviceAlarm;
        this.tickCount = tickCount;
    }
}
