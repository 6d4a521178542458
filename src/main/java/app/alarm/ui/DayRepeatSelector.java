/*
 * Keeps seven weekday TextViews in step with alarm.daysOfWeek, where index 0 drives the Sunday
 * view and index 6 the Saturday view. updateRepeatText chooses the repeat label from alarmType and
 * restyles every day. toggleDay flips one day, setDays replaces the whole array and selectDay
 * leaves exactly one day selected. Each of them draws through styleDayView. The views are looked
 * up from the activity at construction, so its layout must already hold these ids.
 */
package app.alarm.ui;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import app.alarm.model.Alarm;

import com.cyrobex.alarmclock.R;

public class DayRepeatSelector  {

    public final TextView sundayView;
    public final TextView mondayView;
    public final TextView tuesdayView;
    public final TextView wednesdayView;
    public final TextView thursdayView;
    public final TextView fridayView;
    public final TextView saturdayView;

    /**
     * Shared with the caller; every day method writes straight into this alarm's daysOfWeek, so
     * the changes are visible to whoever holds it.
     */
    public final Alarm alarm;

    /**
     * findViewById returns null for ids not in the activity's current content, and styling a null
     * view later throws.
     */
    public DayRepeatSelector(Alarm alarm, Activity activity) {
        this.alarm = alarm;

        sundayView = activity.findViewById(R.id.tv_adiciona_alarme_dom);
        mondayView = activity.findViewById(R.id.tv_adiciona_alarme_seg);
        tuesdayView = activity.findViewById(R.id.tv_adiciona_alarme_ter);
        wednesdayView = activity.findViewById(R.id.tv_adiciona_alarme_qua);
        thursdayView = activity.findViewById(R.id.tv_adiciona_alarme_qui);
        fridayView = activity.findViewById(R.id.tv_adiciona_alarme_sex);
        saturdayView = activity.findViewById(R.id.tv_adiciona_alarme_sab);
    }

    public void updateRepeatText(TextView repeatText) {



        // Each case restyles the days from daysOfWeek, even case 1. An alarmType outside 0–5
        // matches no case and leaves both the text and the views as they were.
        switch (alarm.alarmType) {




            case 0:

                repeatText.setText(repeatText.getContext().getString(R.string.menu_opcao_tipo_customizado));
                refreshDayViews(alarm.daysOfWeek);
                break;



            case 1:

                repeatText.setText(repeatText.getContext().getString(R.string.menu_opcao_tipo_sem_repeticao));
                refreshDayViews(alarm.daysOfWeek);

                break;



            case 2:

                refreshDayViews(alarm.daysOfWeek);

                repeatText.setText(repeatText.getContext().getString(R.string.menu_opcao_tipo_todos_os_dias));
                break;




            case 3:

                refreshDayViews(alarm.daysOfWeek);

                repeatText.setText(repeatText.getContext().getString(R.string.menu_opcao_tipo_dias_uteis));
                break;

            case 4:

                refreshDayViews(alarm.daysOfWeek);

                repeatText.setText(repeatText.getContext().getString(R.string.menu_opcao_tipo_dias_uteis_sabado));
                break;



            case 5:

                refreshDayViews(alarm.daysOfWeek);

                repeatText.setText(repeatText.getContext().getString(R.string.menu_opcao_tipo_dias_alternados));
                break;




        }
    }

    public final void toggleDay(TextView dayView, int dayIndex) {


        boolean state = false;
        // Flips one entry and styles the view with the new value. For example, a true entry
        // becomes false and its view turns gray with the botao_desmarcado background.
        if (alarm.daysOfWeek[dayIndex]) {
            alarm.daysOfWeek[dayIndex] = false;
            state = alarm.daysOfWeek[dayIndex];
        } else {
            alarm.daysOfWeek[dayIndex] = true;
            state = alarm.daysOfWeek[dayIndex];
        }
        styleDayView(dayView, state);
    }


    /**
     * The caller's array itself becomes the alarm's, not a copy, so later toggles also change the
     * caller's array. It needs at least seven entries.
     */
    public final void setDays(boolean[] selectedDays) {
        alarm.daysOfWeek = selectedDays;

        styleDayView(sundayView, selectedDays[0]);
        styleDayView(mondayView, alarm.daysOfWeek[1]);
        styleDayView(tuesdayView, alarm.daysOfWeek[2]);
        styleDayView(wednesdayView, alarm.daysOfWeek[3]);
        styleDayView(thursdayView, alarm.daysOfWeek[4]);
        styleDayView(fridayView, alarm.daysOfWeek[5]);
        styleDayView(saturdayView, alarm.daysOfWeek[6]);
    }

    /**
     * selectDay(3) gives {false, false, false, true, false, false, false}, and only the Wednesday
     * view is styled as selected. An index outside 0–6 throws after the alarm already holds the
     * all-false array.
     */
    public final void selectDay(int dayIndex){
        boolean[] allDays = {false, false, false, false, false, false, false};
        alarm.daysOfWeek = allDays;
        allDays[dayIndex] = true;



        styleDayView(sundayView, allDays[0]);
        styleDayView(mondayView, alarm.daysOfWeek[1]);
        styleDayView(tuesdayView, alarm.daysOfWeek[2]);
        styleDayView(wednesdayView, alarm.daysOfWeek[3]);
        styleDayView(thursdayView, alarm.daysOfWeek[4]);
        styleDayView(fridayView, alarm.daysOfWeek[5]);
        styleDayView(saturdayView, alarm.daysOfWeek[6]);
    }

    /**
     * Static, so any day view can be styled without an instance. Text colour and background always
     * change together.
     */
    public static void styleDayView(TextView dayView, boolean isSelected){

        int resIdBackground;
        if (isSelected) {

            dayView.setTextColor(Color.BLACK);

            resIdBackground = R.drawable.botao_marcado;

        } else {

            dayView.setTextColor(Color.GRAY);
            resIdBackground = R.drawable.botao_desmarcado;

        }

        dayView.setBackgroundResource(resIdBackground);
    }

    /**
     * Only redraws from the given array, reading indices 0–6, and never changes the alarm.
     */
    public final void refreshDayViews(boolean[] selectedDays)	{



        styleDayView(sundayView, selectedDays[0]);
        styleDayView(mondayView, selectedDays[1]);
        styleDayView(tuesdayView, selectedDays[2]);
        styleDayView(wednesdayView, selectedDays[3]);
        styleDayView(thursdayView, selectedDays[4]);
        styleDayView(fridayView, selectedDays[5]);
        styleDayView(saturdayView, selectedDays[6]);

    }

}
