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

/**
 * Builds the "will ring in ..." text and redraws alarm rows once a minute.
 */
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

    /**
     * Keeps the map so timer ticks redraw the same rows. Keys must run 0..size-1 and each view's
     * tag must be an Alarm, or requireNonNull throws.
     */
    public void setViews(Map<Integer, View> map) {
        this.views = map;
        for (int i = 0; i < map.size(); i++) {
            View view = map.get(Integer.valueOf(i));

            Objects.requireNonNull(view);
            Alarm alarme = (Alarm) view.getTag();
            // States 4 and 8 and disabled alarms show fixed texts. Only enabled alarms in other
            // states show the countdown.
            if (alarme.alarmState == 4) {
                TextView textView = view.findViewById(R.id.tv_tempo_despertar);
                textView.setText(view.getContext().getString(R.string.aviso_alarme_soneca));
            } else if (alarme.alarmState == 8) {
                TextView textView2 = view.findViewById(R.id.tv_tempo_despertar);
                textView2.setText(view.getContext().getString(R.string.aviso_alarme_proximo_desativado));
            } else if (alarme.enabled) {
                TextView textView3 = view.findViewById(R.id.tv_tempo_despertar);
                textView3.setText(formatRemaining(alarme.timeMillis));
            } else {
                TextView textView4 = view.findViewById(R.id.tv_tempo_despertar);
                textView4.setText(view.getContext().getString(R.string.aviso_alarme_desativado));
            }
            // Checked last, so state 2 overrides any text set above.
            if (alarme.alarmState == 2) {
                TextView textView5 = view.findViewById(R.id.tv_tempo_despertar);
                textView5.setText(view.getContext().getString(R.string.aviso_alarme_executando));
            }
        }
    }


    /**
     * Splits targetMillis minus now into days, hours and minutes. A past target gives negative
     * parts. For 95,400,000 ms the parts are 1 day, 2 h and 30 min, and the text is prefix " 1 "
     * day ", 2 " hours " " and " 30 " minutes, with a trailing space.
     */
    public String formatRemaining(long targetMillis) {
        long currentTimeMillis = System.currentTimeMillis();
        long remaining = targetMillis - currentTimeMillis;
        int days = (int) (remaining / 86400000L);
        long afterDays = remaining - (days * 86400000L);
        int hours = (int) (afterDays / 3600000L);
        long afterHours = afterDays - (hours * 3600000L);
        int minutes = (int) (afterHours / 60000L);
        long afterMinutes = afterHours - (minutes * 60000L);
        int seconds = (int) (afterMinutes / 1000);
        String text = "";
        StringBuilder result = new StringBuilder();
        result.append(text);
        String prefix = this.wakeUpPrefix;
        if (days > 1) {
            StringBuilder dayBuilder = new StringBuilder();
            dayBuilder.append(prefix);
            dayBuilder.append(" ");
            dayBuilder.append(days);
            dayBuilder.append(" ");
            dayBuilder.append(this.daysUnit);
            text = dayBuilder.toString();
        } else {
            text = (days != 1) ? prefix : new StringBuilder().append(prefix).append(" ").append(days).append(" ").append(this.dayUnit).toString();
        }
        // Whole hours after at least one day are joined with andText.
        if (hours > 1 && days >= 1 && minutes == 0)
            text = new StringBuilder().append(text).append(" ").append(this.andText).append(" ").append(hours).append(" ").append(this.hoursUnit).toString();
        else
        if (days < 1 || hours < 1) {

            if (hours > 1) {

                text = new StringBuilder().append(text).append(" ").append(hours).append(" ").append(this.hoursUnit).toString();
            } else if (hours == 1 && minutes != 0) {
                StringBuilder hourBuilder = new StringBuilder();
                hourBuilder.append(text);
                hourBuilder.append(" ");
                hourBuilder.append(hours);
                hourBuilder.append(" ");
                hourBuilder.append(this.hourUnit);
                text = hourBuilder.toString();
            }
        } else {
            text = new StringBuilder().append(text).append(", ").append(hours).append(" ").append(hours == 1 ? this.hourUnit : this.hoursUnit).toString();
        }

        if (minutes >= 1 && hours >= 1) {
            text = new StringBuilder().append(text).append(" ").append(this.andText).toString();
        }
        if (minutes > 1) {
            StringBuilder minutesBuilder = new StringBuilder();
            minutesBuilder.append(text);
            minutesBuilder.append(" ");
            minutesBuilder.append(minutes);
            minutesBuilder.append(" ");
            minutesBuilder.append(this.minutesUnit);
            minutesBuilder.append(" ");
            text = minutesBuilder.toString();
        } else if (minutes != 1) {
            if (minutes == 0 && hours > 1) {
                text = new StringBuilder().append(text).append("").toString();
            } else if (minutes == 0 && hours == 1 && days < 1) {
                text = new StringBuilder().append(text).append(" ").append(this.lessThanHourText).toString();
            } else if (minutes == 0 && days == 0 && hours == 0) {

                text = new StringBuilder().append(text).append(" ").append(this.lessThanMinuteText).toString();
            }
        } else {
            StringBuilder minuteBuilder = new StringBuilder();
            minuteBuilder.append(text);
            minuteBuilder.append(" ");
            minuteBuilder.append(minutes);
            minuteBuilder.append(" ");
            minuteBuilder.append(this.minuteUnit);
            minuteBuilder.append(" ");
            text = minuteBuilder.toString();
        }
        result.append(text);
        return result.toString();
    }

}
