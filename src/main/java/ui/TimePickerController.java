/*
 * Drives an hour picker, a minute picker and an AM/PM pair for setting an alarm's time. It picks
 * 24- or 12-hour mode from the "list_preference_formato_hora" setting, or from the system setting
 * when that value is anything but "HH" or "hh". The dialog constructor binds views inside a given
 * View and keeps inSetup true, so no label is updated. The activity constructor binds activity
 * views, builds a RemainingTimeLabels and leaves inSetup false, so each picker change or AM/PM tap
 * refreshes the wake-up label. setupPickers must be called after either constructor to fill the
 * pickers and select the alarm's time; getSelectedMillis reads them back into the next alarm time.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.shawnlin.numberpicker.NumberPicker;
import com.cyrobex.alarmclock.R;

import app.alarm.model.Alarm;
import app.intent.AlarmIntents;

import java.util.Calendar;

public class TimePickerController {
    /**
     * While true, updateLabel is skipped. The dialog constructor never sets alarmTimeLabel or
     * labelHelper, which updateLabel needs.
     */
    public boolean inSetup;
    public final Alarm alarm;
    public TextView alarmTimeLabel;
    public final TextView amView;
    public final View.OnClickListener amPmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any view other than the AM one counts as PM.
            if (view.getId() == TimePickerController.this.amView.getId()) {
                TimePickerController.this.selectedPeriod = 100;
                // The selected period is drawn white.
                TimePickerController.this.amView.setTextColor(Color.WHITE);
                TimePickerController.this.pmView.setTextColor(Color.GRAY);
            } else {
                TimePickerController.this.selectedPeriod = 101;
                TimePickerController.this.amView.setTextColor(Color.GRAY);
                TimePickerController.this.pmView.setTextColor(Color.WHITE);
            }
            if (!TimePickerController.this.inSetup) {
                TimePickerController.this.updateLabel();
            }
        }
    };
    public final NumberPicker hourPicker;
    public RemainingTimeLabels labelHelper;
    public final NumberPicker minutePicker;
    public final TextView pmView;
    // 100 = AM, 101 = PM
    public int selectedPeriod;
    /**
     * Only the activity constructor attaches this listener to the pickers.
     */
    public final NumberPicker.OnValueChangeListener valueChangedListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (!TimePickerController.this.inSetup) {
                TimePickerController.this.updateLabel();
            }
        }
    };
    public final String timeFormat;
    /**
     * Only 12-hour mode shows AM/PM and preselects it.
     */
    public final void setupAmPm() {
        // In 24-hour mode the AM/PM views keep their layout visibility and selectedPeriod stays 0.
        if (this.timeFormat.equals("hh")) {
            this.amView.setVisibility(View.VISIBLE);
            this.pmView.setVisibility(View.VISIBLE);
            this.amView.setOnClickListener(this.amPmClickListener);
            this.pmView.setOnClickListener(this.amPmClickListener);
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(this.alarm.timeMillis);
            // The period comes from the alarm's stored time, so an alarm at 19:00 starts on PM.
            this.selectedPeriod = calendar.get(Calendar.AM_PM) == Calendar.AM ? 100 : 101;
            if (this.selectedPeriod == 100) {
                this.amView.setTextColor(Color.WHITE);
                this.pmView.setTextColor(Color.GRAY);
            } else {
                this.amView.setTextColor(Color.GRAY);
                this.pmView.setTextColor(Color.WHITE);
            }
        }
    }

    public long getSelectedMillis() {
        int[] hourTable;
        int hour;
        if (this.timeFormat.equals("hh")) {
            // The picker value is an index into the displayed strings, not an hour, because
            // setupPickers lists hours in descending order.
            int displayedHour = Integer.parseInt(this.hourPicker.getDisplayedValues()[this.hourPicker.getValue()]);
            // Maps the displayed 12-hour value to the hour of the day
            if (this.selectedPeriod == 100) {
                // Entry n-1 holds the hour for displayed n: "12" gives 0 under AM and 12 in the PM
                // table, and "07" under PM gives 19.
                hourTable = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0};
                hour = hourTable[displayedHour - 1];
            } else {
                hourTable = new int[]{13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 12};
                hour = hourTable[displayedHour - 1];
            }
        } else {
            // In 24-hour mode the displayed string is already the hour of the day.
            hour = Integer.parseInt(this.hourPicker.getDisplayedValues()[this.hourPicker.getValue()]);
        }
        // The minute is parsed from its displayed string the same way. Which day comes next is
        // left to AlarmIntents, using the alarm's weekdays.
        return AlarmIntents.nextAlarmTimeMillis(this.alarm.daysOfWeek, hour, Integer.parseInt(this.minutePicker.getDisplayedValues()[this.minutePicker.getValue()]));
    }

    public void updateLabel() {
        this.alarmTimeLabel.setText(this.labelHelper.formatRemaining(getSelectedMillis()));
    }

    public void setupPickers() {
        String[] hourValues;
        // The 24-hour list is "00", then "23" down to "01", so index 1 is 23 and index 23 is 01.
        // The 12-hour list runs from "12" down to "01".
        if (this.timeFormat.equals("HH")) {
            hourValues = new String[24];
            hourValues[0] = "00";
            int hour = 23;
            for (int index = 1; index < 24; index++) {
                if (hour < 10) {
                    hourValues[index] = "0" + hour;
                } else {
                    hourValues[index] = String.valueOf(hour);
                }
                hour--;
            }
        } else {
            hourValues = new String[12];
            int hour = 12;
            for (int index = 0; index < 12; index++) {
                if (hour < 10) {
                    hourValues[index] = "0" + hour;
                } else {
                    hourValues[index] = String.valueOf(hour);
                }
                hour--;
            }
        }
        this.hourPicker.setMinValue(0);
        this.hourPicker.setMaxValue(hourValues.length - 1);
        this.hourPicker.setDisplayedValues(hourValues);
        this.hourPicker.setWrapSelectorWheel(true);
        // Minutes follow the same pattern: "00" at index 0, then "59" down to "01".
        String[] minuteValues = new String[60];
        minuteValues[0] = "00";
        int minute = 59;
        for (int index = 1; index < 60; index++) {
            if (minute < 10) {
                minuteValues[index] = "0" + minute;
            } else {
                minuteValues[index] = String.valueOf(minute);
            }
            minute--;
        }
        this.minutePicker.setMinValue(0);
        this.minutePicker.setMaxValue(59);
        this.minutePicker.setDisplayedValues(minuteValues);
        this.minutePicker.setWrapSelectorWheel(true);
        String[] displayedValues = this.hourPicker.getDisplayedValues();
        String hourText = AlarmIntents.formatTime(this.alarm.timeMillis, this.timeFormat);
        // The hour text from AlarmIntents.formatTime is matched against the displayed strings; if
        // none matches, the picker keeps its previous value.
        for (int index = 0; index < displayedValues.length; index++) {
            if (displayedValues[index].equals(hourText)) {
                this.hourPicker.setValue(index);
            }
        }
        String[] displayedValues2 = this.minutePicker.getDisplayedValues();
        String minuteText = AlarmIntents.formatTime(this.alarm.timeMillis, "mm");
        for (int index = 0; index < displayedValues2.length; index++) {
            if (displayedValues2[index].equals(minuteText)) {
                this.minutePicker.setValue(index);
            }
        }
        // During setup the label is left alone. With the activity constructor, the label is
        // refreshed here once the pickers hold the alarm's time.
        if (!this.inSetup) {
            updateLabel();
        }
    }

    public TimePickerController(Activity activity, View view, Alarm alarme) {
        this.selectedPeriod = 0;
        this.alarm = alarme;
        // Set before setupAmPm; no method here clears it afterwards.
        this.inSetup = true;
        Context applicationContext = activity.getApplicationContext();
        String formatSetting = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("list_preference_formato_hora", "FS");
        if (formatSetting.equals("HH") || formatSetting.equals("hh")) {
            this.timeFormat = formatSetting;
        } else if (DateFormat.is24HourFormat(applicationContext)) {
            this.timeFormat = "HH";
        } else {
            this.timeFormat = "hh";
        }
        this.hourPicker = view.findViewById(R.id.numberPickerDialogHora);
        this.minutePicker = view.findViewById(R.id.numberPickerDialogMinuto);
        this.amView = view.findViewById(R.id.text_view_alert_dialog_am);
        this.pmView = view.findViewById(R.id.text_view_alert_dialog_pm);
        // These listeners are set before setupAmPm, which sets them again only in 12-hour mode.
        this.amView.setOnClickListener(this.amPmClickListener);
        this.pmView.setOnClickListener(this.amPmClickListener);
        setupAmPm();
    }

    public TimePickerController(Activity activity, Alarm alarme) {
        this.inSetup = false;
        this.selectedPeriod = 0;
        this.alarm = alarme;
        Context applicationContext = activity.getApplicationContext();
        String formatSetting = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("list_preference_formato_hora", "FS");
        if (formatSetting.equals("HH") || formatSetting.equals("hh")) {
            this.timeFormat = formatSetting;
        } else if (DateFormat.is24HourFormat(applicationContext)) {
            this.timeFormat = "HH";
        } else {
            this.timeFormat = "hh";
        }
        // The label helper starts its own one-minute refresh timer when it is built.
        this.labelHelper = new RemainingTimeLabels(activity.getApplicationContext());
        this.hourPicker = activity.findViewById(R.id.number_picker_horas);
        this.minutePicker = activity.findViewById(R.id.number_picker_minutos);
        this.amView = activity.findViewById(R.id.text_view_am);
        this.pmView = activity.findViewById(R.id.text_view_pm);
        this.alarmTimeLabel = activity.findViewById(R.id.tv_adiciona_alarme_tempo_alarmar);
        // Only this constructor reports picker changes, and each change then refreshes the label.
        this.hourPicker.setOnValueChangedListener(this.valueChangedListener);
        this.minutePicker.setOnValueChangedListener(this.valueChangedListener);
        this.amView.setOnClickListener(this.amPmClickListener);
        this.pmView.setOnClickListener(this.amPmClickListener);
        setupAmPm();
    }

}
