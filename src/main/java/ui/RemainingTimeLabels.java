/*
 * Turns a target time into a localized "wakes in ..." phrase and writes it, or a state notice,
 * into alarm list rows. The unit words are read once in the constructor. setViews remembers the
 * row map it is given, and the timer started when the object is built calls setViews again with
 * that map each minute, so rows must be passed in through setViews to stay current.
 * formatRemaining reads the clock on each call and also feeds the time picker's label.
 */
package ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.cyrobex.alarmclock.R;

import app.alarm.model.Alarm;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RemainingTimeLabels {

    public final String andText;
    public final String hourUnit;
    public final String hoursUnit;
    public final String lessThanHourText;
    public final String lessThanMinuteText;
    public final String minuteUnit;
    public final String minutesUnit;
    public final String wakeUpPrefix;
    public final String daysUnit;
    public final String dayUnit;
    // Refreshes the remaining-time labels once a minute, for a day from each start
    public final CountDownTimer refreshTimer = new CountDownTimer(86400000L, 60000L) {
        @Override
        public void onTick(long millisUntilFinished) {
            RemainingTimeLabels.this.setViews(RemainingTimeLabels.this.views);
        }

        @Override
        public void onFinish() {

        }
    }.start();
    public Map<Integer, View> views = new HashMap<>();

    public RemainingTimeLabels(final Context context) {
        this.wakeUpPrefix = context.getString(R.string.nome_ira_despertar);
        this.dayUnit = context.getString(R.string.nome_dia);
        this.daysUnit = context.getString(R.string.nome_dias);
        this.hourUnit = context.getString(R.string.nome_hora);
        this.hoursUnit = context.getString(R.string.nome_horas);
        this.minuteUnit = context.getString(R.string.nome_minuto);
        this.minutesUnit = context.getString(R.string.nome_minutos);
        this.lessThanHourText = context.getString(R.string.nome_menos_de_uma_hora);
        this.lessThanMinuteText = context.getString(R.string.nome_menos_um_minuto);
        this.andText = context.getString(R.string.nome_e);
    }

    public void setViews(Map<Integer, View> map) {
        this.views = map;
        // Rows are looked up by the keys 0 to size-1, so the map must hold exactly those
        // positions; a gap makes requireNonNull throw.
        for (int i = 0; i < map.size(); i++) {
            View view = map.get(i);

            Objects.requireNonNull(view);
            // Each row's tag must be an Alarm, or the cast fails.
            Alarm alarme = (Alarm) view.getTag();
            TextView timeLeftText = view.findViewById(R.id.tv_tempo_despertar);
            // State 4 shows the snooze notice and state 8 the next-disabled notice. After those,
            // enabled alarms get the remaining time and the rest get the disabled notice.
            if (alarme.alarmState == 4) {
                timeLeftText.setText(view.getContext().getString(R.string.aviso_alarme_soneca));
            } else if (alarme.alarmState == 8) {
                timeLeftText.setText(view.getContext().getString(R.string.aviso_alarme_proximo_desativado));
            } else if (alarme.enabled) {
                timeLeftText.setText(formatRemaining(alarme.timeMillis));
            } else {
                timeLeftText.setText(view.getContext().getString(R.string.aviso_alarme_desativado));
            }
            // State 2 overwrites whichever text was set above with the running notice.
            if (alarme.alarmState == 2) {
                timeLeftText.setText(view.getContext().getString(R.string.aviso_alarme_executando));
            }
        }
    }


    public String formatRemaining(long targetMillis) {
        long currentTimeMillis = System.currentTimeMillis();
        long remaining = targetMillis - currentTimeMillis;
        // Division splits the remainder into days, hours and minutes and drops the seconds. For 1
        // day 2 h 30 min ahead this builds prefix + " 1 " + dayUnit + ", 2 " + hoursUnit + " " +
        // andText + " 30 " + minutesUnit + " ". A target a few minutes in the past yields the
        // prefix alone.
        int days = (int) (remaining / 86400000L);
        long afterDays = remaining - (days * 86400000L);
        int hours = (int) (afterDays / 3600000L);
        long afterHours = afterDays - (hours * 3600000L);
        int minutes = (int) (afterHours / 60000L);
        String text;
        String prefix = this.wakeUpPrefix;
        // More than one day uses the plural unit and exactly one uses the singular; zero or a
        // negative count adds nothing.
        if (days > 1) {
            text = prefix + " " + days + " " + this.daysUnit;
        } else {
            text = (days != 1) ? prefix : prefix + " " + days + " " + this.dayUnit;
        }
        // Whole hours after at least one day are joined with andText.
        if (hours > 1 && days >= 1 && minutes == 0)
            text += " " + this.andText + " " + hours + " " + this.hoursUnit;
        else
        if (days < 1 || hours < 1) {

            if (hours > 1) {

                text += " " + hours + " " + this.hoursUnit;
            } else if (hours == 1 && minutes != 0) {
                text += " " + hours + " " + this.hourUnit;
            }
        } else {
            text += ", " + hours + " " + (hours == 1 ? this.hourUnit : this.hoursUnit);
        }

        if (minutes >= 1 && hours >= 1) {
            text += " " + this.andText;
        }
        if (minutes > 1) {
            text += " " + minutes + " " + this.minutesUnit + " ";
        } else if (minutes != 1) {
            if (minutes == 0 && hours > 1) {
                // The text is left as it is.
            } else if (minutes == 0 && hours == 1 && days < 1) {
                text += " " + this.lessThanHourText;
            } else if (minutes == 0 && days == 0 && hours == 0) {

                // Under one minute, with no days or hours, the phrase becomes the prefix followed
                // by the under-a-minute text.
                text += " " + this.lessThanMinuteText;
            }
        } else {
            text += " " + minutes + " " + this.minuteUnit + " ";
        }
        return text;
    }

}
