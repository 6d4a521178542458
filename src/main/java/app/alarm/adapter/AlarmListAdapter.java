/*
 * Binds a list of Alarm objects to rows. Each row shows the label, the hour and minutes, an AM/PM
 * label, day-of-week markers and an on/off switch, and each row is styled as active or inactive
 * from alarm.enabled. getView inflates or reuses a row and hands it to bindView. bindView tags the
 * row's controls with the Alarm or the row, then styles the row while the static bound flag holds
 * the switch listener off. When the user flips a switch, the listener follows those tags to
 * botaoOn or botaoOff. These update the Alarm, store it, reschedule alarms and restyle the row. A
 * CountDownTimer restarts the ticker's refresh timer at the next whole minute.
 */
package app.alarm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmDatabase;
import app.alarm.dao.SaveAlarmTask;
import app.alarm.model.Alarm;
import app.scheduler.AlarmScheduler;
import app.scheduler.SnoozeScheduler;
import ui.RemainingTimeLabels;
import app.intent.AlarmIntents;

import com.cyrobex.alarmclock.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AlarmListAdapter extends ArrayAdapter<Alarm> {
    /**
     * getView sets this to true, and bindView clears it while it styles a row. The switch listener
     * ignores changes while it is false.
     */
    public static boolean bound;
    /**
     * Rows inflated by getView, keyed by list position. Only freshly inflated rows are put here;
     * recycled rows are not re-put. The whole map is handed to the ticker on every bind.
     */
    public final Map<Integer, View> viewsByPosition;
    public final Activity activity;
    /**
     * Receives viewsByPosition on each bind. Its refreshTimer is cancelled and restarted at each
     * scheduled minute boundary and whenever an alarm is switched on.
     */
    public final RemainingTimeLabels ticker;

    /**
     * The same list passed to super. getView's recycled branch reads it directly with alarms.get
     * instead of going through getItem.
     */
    public List<Alarm> alarms;

    @SuppressLint("UseSparseArrays")
    public AlarmListAdapter(Activity activity, int resourceId, List<Alarm> mAlarms) {
        super(activity, resourceId, mAlarms);
        this.activity = activity;
        this.viewsByPosition = new HashMap<>();
        // getContext returns the activity passed to super, so the ticker is built on that
        // activity.
        ticker = new RemainingTimeLabels(getContext());
        // restart the remaining-time labels when the next minute begins
        scheduleMinuteTick();

        alarms = mAlarms;
    }

    /**
     * The tags are set before the style because the style calls setChecked on the switch, which
     * would reach switchListener if bound were not cleared meanwhile. The switch and its frame carry
     * the row view, and the row view carries the Alarm; botaoOn and botaoOff read both levels.
     */
    public final View bindView(View view, Alarm alarm) {

        // The hour area, edit button and delete frame carry the Alarm itself. The on/off frame and
        // switch carry the row, whose own tag is the Alarm.
        view.findViewById(R.id.layout_lista_hora).setTag(alarm);
        view.findViewById(R.id.botao_editar_alarme).setTag(alarm);
        view.findViewById(R.id.frame_botao_excluir).setTag(alarm);
        view.setTag(alarm);
        view.findViewById(R.id.frame_botao_on_off).setTag(view);
        view.findViewById(R.id.botao_on_off).setTag(view);
        ((TextView) view.findViewById(R.id.tv_lista_alarme_titulo_alarme)).setText(alarm.label);
        TextView hourText = view.findViewById(R.id.tv_listar_alarme_hora);
        Context context = getContext();
        // Only the literal patterns "HH" and "hh" are kept as stored. The "FS" default, or any
        // other stored value, is replaced by the pattern the system setting selects.
        String timeFormat = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("list_preference_formato_hora", "FS");
        // any value other than an explicit pattern follows the system 12/24 hour setting
        if (!timeFormat.equals("HH") && !timeFormat.equals("hh")) {
            if (DateFormat.is24HourFormat(context)) {
                timeFormat = "HH";
            } else {
                timeFormat = "hh";
            }
        }
        // The resolved pattern drives the hour text, and a separate formatTime call with "mm"
        // fills the minutes text.
        hourText.setText(AlarmIntents.formatTime(alarm.timeMillis, timeFormat));
        ((TextView) view.findViewById(R.id.tv_listar_alarme_minutos)).setText(AlarmIntents.formatTime(alarm.timeMillis, "mm"));
        // The listener is held off while the style sets the switch, so binding switches nothing.
        AlarmListAdapter.bound = false;
        if (alarm.enabled) {
            setActiveStyle(view, alarm);
        } else {
            setInactiveStyle(view, alarm);
        }
        AlarmListAdapter.bound = true;
        // Every bind passes the entire map, so the ticker sees every row inflated so far,
        // whichever position was just bound.
        ticker.setViews(viewsByPosition);
        return view;


    }

    /**
     * Resolves the time pattern the same way bindView does, and changes the two labels only when
     * the result is "hh". In 24-hour mode the labels keep whatever text and colour they already
     * had. The half of the day comes from Calendar.AM_PM of timeMillis in the default time zone.
     * For example, 13:30 gives PM, so the labels read "P" and "M".
     */
    public final void applyAmPm(View view, Alarm alarm) {
        Context context = getContext();
        String timeFormat = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("list_preference_formato_hora", "FS");
        if (!timeFormat.equals("HH") && !timeFormat.equals("hh")) {
            if (DateFormat.is24HourFormat(context)) {
                timeFormat = "HH";
            } else {
                timeFormat = "hh";
            }
        }
        //for 12 hour formatting, set the am/pm label
        if (timeFormat.equals("hh")) {
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.clear();
            alarmTime.setTimeInMillis(alarm.timeMillis);

            TextView amText = view.findViewById(R.id.tv_lista_alarme_am);
            TextView pmText = view.findViewById(R.id.tv_lista_alarme_pm);

            // Enabled alarms paint both letters corBranca. Disabled ones paint both letters
            // corDesativado, so the colour tracks alarm.enabled, not the half of the day.
            if (alarm.enabled) {
                if (alarmTime.get(Calendar.AM_PM) == Calendar.AM) {
                    amText.setText("A");
                    pmText.setText("M");
                    amText.setTextColor(view.getResources().getColor(R.color.corBranca));
                    pmText.setTextColor(view.getResources().getColor(R.color.corBranca));
                } else {
                    amText.setText("P");
                    pmText.setText("M");
                    pmText.setTextColor(view.getResources().getColor(R.color.corBranca));
                    amText.setTextColor(view.getResources().getColor(R.color.corBranca));
                }
            } else {

                // In the disabled branch only the first letter differs per half, and the shared
                // "M" is set once after the if/else.
                if (alarmTime.get(Calendar.AM_PM) == Calendar.AM) {
                    amText.setTextColor(view.getResources().getColor(R.color.corDesativado));
                    pmText.setTextColor(view.getResources().getColor(R.color.corDesativado));
                    amText.setText("A");
                } else {
                    pmText.setTextColor(view.getResources().getColor(R.color.corDesativado));
                    amText.setTextColor(view.getResources().getColor(R.color.corDesativado));
                    amText.setText("P");
                }
                pmText.setText("M");
            }
        }
    }

    /**
     * Checks the switch and paints the label, hour, separator, minutes and tv_tempo_despertar
     * corBranca. It also swaps in the enabled delete and edit icons and gives selected days a
     * white marker. It recolours tv_tempo_despertar but leaves its text as is, whereas
     * setInactiveStyle overwrites that text.
     */
    public final void setActiveStyle(View alarm_item, Alarm alarm) {
        ((Switch) alarm_item.findViewById(R.id.botao_on_off)).setChecked(true);
        ((TextView) alarm_item.findViewById(R.id.tv_tempo_despertar)).setTextColor(alarm_item.getResources().getColor(R.color.corBranca));
        ((TextView) alarm_item.findViewById(R.id.tv_lista_alarme_titulo_alarme)).setTextColor(alarm_item.getResources().getColor(R.color.corBranca));
        ((TextView) alarm_item.findViewById(R.id.tv_listar_alarme_hora)).setTextColor(alarm_item.getResources().getColor(R.color.corBranca));
        ((TextView) alarm_item.findViewById(R.id.txt_dois_pontos)).setTextColor(alarm_item.getResources().getColor(R.color.corBranca));
        ((TextView) alarm_item.findViewById(R.id.tv_listar_alarme_minutos)).setTextColor(alarm_item.getResources().getColor(R.color.corBranca));

        alarm_item.findViewById(R.id.frame_icone_exclluir).setBackgroundResource(R.drawable.icone_delete_ativado);
        alarm_item.findViewById(R.id.frame_icone_editar).setBackgroundResource(R.drawable.icone_editar_ativado);

        // daysOfWeek index 0 maps to textView_Dom and index 6 to textView_Sab, so the array needs
        // at least seven entries or this throws ArrayIndexOutOfBoundsException.
        setDayBackgroundWhite((TextView) alarm_item.findViewById(R.id.textView_Dom), alarm.daysOfWeek[0]);
        setDayBackgroundWhite((TextView) alarm_item.findViewById(R.id.textView_Seg), alarm.daysOfWeek[1]);
        setDayBackgroundWhite((TextView) alarm_item.findViewById(R.id.textView_Ter), alarm.daysOfWeek[2]);
        setDayBackgroundWhite((TextView) alarm_item.findViewById(R.id.textView_Qua), alarm.daysOfWeek[3]);
        setDayBackgroundWhite((TextView) alarm_item.findViewById(R.id.textView_Qui), alarm.daysOfWeek[4]);
        setDayBackgroundWhite((TextView) alarm_item.findViewById(R.id.textView_Sex), alarm.daysOfWeek[5]);
        setDayBackgroundWhite((TextView) alarm_item.findViewById(R.id.textView_Sab), alarm.daysOfWeek[6]);
        // Runs after the other styling and reads alarm.enabled itself to pick the AM/PM colour.
        applyAmPm(alarm_item, alarm);


    }


    /**
     * Mirror of setActiveStyle in corDesativado, with gray day markers and disabled icons. It
     * replaces tv_tempo_despertar's text with the aviso_alarme_desativado string, which a later
     * setActiveStyle does not put back.
     */
    public final void setInactiveStyle(View alarm_item, Alarm alarm) {

        ((TextView) alarm_item.findViewById(R.id.tv_lista_alarme_titulo_alarme)).setTextColor(alarm_item.getResources().getColor(R.color.corDesativado));
        ((Switch) alarm_item.findViewById(R.id.botao_on_off)).setChecked(false);
        ((TextView) alarm_item.findViewById(R.id.tv_listar_alarme_hora)).setTextColor(alarm_item.getResources().getColor(R.color.corDesativado));
        ((TextView) alarm_item.findViewById(R.id.txt_dois_pontos)).setTextColor(alarm_item.getResources().getColor(R.color.corDesativado));
        ((TextView) alarm_item.findViewById(R.id.tv_listar_alarme_minutos)).setTextColor(alarm_item.getResources().getColor(R.color.corDesativado));

        ((TextView) alarm_item.findViewById(R.id.tv_tempo_despertar)).setText(getContext().getString(R.string.aviso_alarme_desativado));
        ((TextView) alarm_item.findViewById(R.id.tv_tempo_despertar)).setTextColor(alarm_item.getResources().getColor(R.color.corDesativado));


        alarm_item.findViewById(R.id.frame_icone_exclluir).setBackgroundResource(R.drawable.icone_delete_desativado);
        alarm_item.findViewById(R.id.frame_icone_editar).setBackgroundResource(R.drawable.icone_editar_desativado);


        setDayBackgroundGray((TextView) alarm_item.findViewById(R.id.textView_Dom), alarm.daysOfWeek[0]);
        setDayBackgroundGray((TextView) alarm_item.findViewById(R.id.textView_Seg), alarm.daysOfWeek[1]);
        setDayBackgroundGray((TextView) alarm_item.findViewById(R.id.textView_Ter), alarm.daysOfWeek[2]);
        setDayBackgroundGray((TextView) alarm_item.findViewById(R.id.textView_Qua), alarm.daysOfWeek[3]);
        setDayBackgroundGray((TextView) alarm_item.findViewById(R.id.textView_Qui), alarm.daysOfWeek[4]);
        setDayBackgroundGray((TextView) alarm_item.findViewById(R.id.textView_Sex), alarm.daysOfWeek[5]);
        setDayBackgroundGray((TextView) alarm_item.findViewById(R.id.textView_Sab), alarm.daysOfWeek[6]);
        applyAmPm(alarm_item, alarm);
    }

    /**
     * A selected day gets the white background and corPreta text; an unselected day gets the
     * transparent background and corDesativado text.
     */
    public final void setDayBackgroundWhite(TextView view, boolean b) {
        if (b) {
            view.setBackgroundResource(R.drawable.view_dias_fundo_branco);
            view.setTextColor(getContext().getResources().getColor(R.color.corPreta));
        } else {
            view.setBackgroundResource(R.drawable.view_dias_fundo_transparente);
            view.setTextColor(getContext().getResources().getColor(R.color.corDesativado));
        }
    }

    /**
     * Same as setDayBackgroundWhite except that a selected day uses the gray background.
     */
    public final void setDayBackgroundGray(TextView view, boolean b) {
        if (b) {
            view.setBackgroundResource(R.drawable.view_dias_fundo_cinza);
            view.setTextColor(getContext().getResources().getColor(R.color.corPreta));
        } else {
            view.setBackgroundResource(R.drawable.view_dias_fundo_transparente);
            view.setTextColor(getContext().getResources().getColor(R.color.corDesativado));
        }
    }

    /**
     * Each call starts a new CountDownTimer that is not stored, so the timer cannot be cancelled
     * from here. Its countdown interval is 60000 ms, longer than the first delay, so onTick does
     * nothing and only onFinish matters.
     */
    public final void scheduleMinuteTick() {

        Calendar now = Calendar.getInstance();
        Calendar nextMinute = Calendar.getInstance();
        // After clear, the seconds and milliseconds stay zero, so nextMinute lands exactly on the
        // next minute boundary. The lenient Calendar rolls minute 60 into the next hour.
        nextMinute.clear();
        nextMinute.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE) + 1);
        // Example: at 10:15:42.300, nextMinute is 10:16:00.000 and the delay is 17700 ms.
        long firstTickDelay = nextMinute.getTimeInMillis() - System.currentTimeMillis();

        new CountDownTimer(firstTickDelay, 60000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Cancelling before starting makes refreshTimer run its full schedule again from
                // this minute boundary.
                ticker.refreshTimer.cancel();
                ticker.refreshTimer.start();
            }
        }.start();
    }

    @Override
    public Alarm getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow list order and do not stay with an Alarm if the list
        // changes.
        return position;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set before inflating; bindView holds the listener off while it restyles the switch.
        AlarmListAdapter.bound = true;
        // Only a freshly inflated row gets switchListener attached and is recorded in
        // viewsByPosition. A recycled row keeps the listener attached when it was inflated.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.layout_lista_alarme, parent, false);

            ((Switch) convertView.findViewById(R.id.botao_on_off)).setOnCheckedChangeListener(switchListener);
            // A new row is bound with super.getItem, while a recycled row below is bound with
            // alarms.get. Both read the same list passed to the constructor.
            bindView(convertView, super.getItem(position));
            viewsByPosition.put(position, convertView);
            if (viewsByPosition.size() == super.getCount())
                AlarmListAdapter.bound = true;
            Log.i("ListaAlarmeAdapter", "CRIANDO LISTA mapViews.size() -> " + viewsByPosition.size());
            Log.i("ListaAlarmeAdapter", "CRIANDO LISTA ALARME getCount() -> " + super.getCount());
            return convertView;
        } else {
            Log.i("ListaAlarmeAdapter", " size " + alarms.size()  +"  convertView0"  + convertView);
            AlarmListAdapter.bound = true;
            // Rebinding retags the switch and row, so the switch's listener reaches the Alarm now
            // shown at this position.
            bindView(convertView, alarms.get(position));
            return convertView;
        }
    }

    /**
     * A change is handled only while bound is true, which screens out the setChecked calls the
     * style methods make during bindView. CompoundButton notifies the listener only when the
     * checked state actually changes.
     */
    public final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked && bound) {
                botaoOn(buttonView);
            } else if (!isChecked && bound) {
                botaoOff(buttonView);
            }
        }
    };

    /**
     * Enables the Alarm tagged on the switch's row and sets alarmState to 1. It recomputes
     * timeMillis from the stored hour and minute, hands the Alarm to SaveAlarmTask and asks
     * AlarmScheduler for the next alarm. It then restyles the row as active, restarts the ticker's
     * refresh timer and schedules another minute-boundary restart.
     */
    private void botaoOn(CompoundButton v) {

        Log.i("ListaAlarmeAdapter", "botaoOn");

        // The switch is already checked when the listener fires, so this call changes nothing and
        // does not re-enter the listener.
        v.setChecked(true);
        View view = (View) v.getTag();

        Alarm alarm = (Alarm) view.getTag();
        alarm.enabled = true;
        alarm.alarmState = 1;

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The hour and minute are read in the default time zone, so nextAlarmTimeMillis receives
        // local wall-clock values.
        calendar.setTimeInMillis(alarm.timeMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Only the hour and minute of the old timeMillis survive. The new value is whatever
        // nextAlarmTimeMillis returns for the selected days.
        alarm.timeMillis = AlarmIntents.nextAlarmTimeMillis(alarm.daysOfWeek, hour, minute);

        AlarmDao dao = AlarmDatabase.getInstance(getContext()).database.alarmDao();
        // The save is handed to SaveAlarmTask, and scheduleNextAlarm is called straight after
        // without this method waiting on it.
        new SaveAlarmTask(dao).execute(alarm);
        AlarmScheduler scheduler = new AlarmScheduler(getContext());
        scheduler.scheduleNextAlarm();
        setActiveStyle(view, alarm);

        ticker.refreshTimer.cancel();
        ticker.refreshTimer.start();
        scheduleMinuteTick();
    }

    /**
     * Disables the Alarm tagged on the switch's row and writes it with dao.update on the calling
     * thread. It reschedules the next alarm and the snooze, then cancels this alarm's notification
     * and the one with id 111. It restyles the row as inactive, and only when the alarm was
     * ringing it broadcasts the stop action.
     */
    private void botaoOff(CompoundButton v) {

        v.setChecked(false);
        View view = (View) v.getTag();

        Alarm alarm = (Alarm) view.getTag();
        // State 2 marks the alarm that is ringing now; only that one is stopped below.
        boolean ringing = alarm.alarmState == 2;
        // ringing must be read before this point, because alarmState is overwritten with 1 on the
        // next line whatever its old value was.
        alarm.enabled = false;
        alarm.alarmState = 1;

        Log.i("ListaAlarmeAdapter", "botaoOff" + alarm.label);
        AlarmDao dao = AlarmDatabase.getInstance(getContext()).database.alarmDao();
        dao.update(alarm);

        AlarmScheduler scheduler = new AlarmScheduler(getContext());
        scheduler.scheduleNextAlarm();
        SnoozeScheduler snoozeScheduler = new SnoozeScheduler(getContext());
        snoozeScheduler.rescheduleSnooze();

        Context context = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.channel_name);
            String channelDescription = context.getString(R.string.channel_description);
            // Creating a channel whose id already exists is accepted; NotificationManager updates
            // that channel's name and description.
            NotificationChannel channel = new NotificationChannel("channelId", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            channel.setSound(null, null);
            NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (channelManager != null) {
                channelManager.createNotificationChannel(channel);
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Throws NullPointerException if the notification service is missing, whereas the channel
        // block above skips quietly in that case.
        Objects.requireNonNull(notificationManager);
        // The notification id is the alarm's alarmId, so this removes only that alarm's
        // notification.
        notificationManager.cancel(alarm.alarmId);
        notificationManager.cancel(111);

        // setInactiveStyle calls setChecked(false) on a switch that is already unchecked, so the
        // listener is not reached again.
        setInactiveStyle(view, alarm);
        // The row is restyled before the stop action is broadcast, which happens only when this
        // alarm is the one ringing.
        if (ringing) {
            getContext().sendBroadcast(new Intent("com.cyrobex.alarmclock.ACTION_PARAR_ALARME"));
        }

    }

}
