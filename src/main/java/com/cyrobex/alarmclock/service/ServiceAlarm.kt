/*
 * Rings one alarm at a time as a started service. onStartCommand reads the alarm id from the
 * intent, loads that alarm from the database by blocking on a task, and decides from its state and
 * time whether to ring it. If it rings, showAlarmNotification holds a wake lock, posts the ongoing
 * notification with snooze and stop actions, starts the ring thread and starts the auto-off timer.
 * The receiver registered in onCreate sends the snooze and stop broadcasts to scheduleSnooze or
 * deactivateAlarm, and each of those ends in stopSelf. onDestroy then restores audio, releases the
 * wake lock and receiver, and may reopen the ringing screen. The activeAlarm and alarmActive
 * fields carry state across these calls, and alarmActive keeps a second start from ringing over
 * the first.
 */
package com.cyrobex.alarmclock.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.os.PowerManager
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.alarm.dao.GetAlarmByIdTask
import app.alarm.dao.AlarmDatabase
import app.alarm.dao.GetAllAlarmsByDateTask
import app.alarm.dao.SaveAlarmTask
import app.alarm.model.Alarm
import app.alarm.ring.AlarmRingThread
import app.intent.AlarmIntents
import app.scheduler.AlarmScheduler
import app.scheduler.SnoozeScheduler
import app.snooze.NotificationHelper
import alarm.AlarmCountdownTimer
import com.cyrobex.alarmclock.R
import com.cyrobex.alarmclock.activity.ActivityDesperta
import com.cyrobex.alarmclock.activity.ActivityMain
import java.util.Objects
import java.util.concurrent.ExecutionException

class ServiceAlarm : Service() {

    /**
     * Created and started only in showAlarmNotification. onDestroy reads its vibrator and
     * ringtoneController to undo what ringing changed.
     */
    private var ringer: AlarmRingThread? = null
    /**
     * The alarm this service is handling. It is reset to null in onCreate, and onStartCommand sets
     * it back to null when an alarm is found but should not ring. deactivateAlarm, scheduleSnooze
     * and onActivityStartFailed do nothing to the alarm while it is null.
     */
    private var activeAlarm: Alarm? = null
    /**
     * Keeps onCreate from registering actionReceiver twice and onDestroy from unregistering it
     * when it was never registered.
     */
    private var receiverRegistered = false
    /**
     * Set on the first start command that carries an alarm id and cleared only in onDestroy. While
     * it is true, later start commands update the incoming alarm instead of ringing it.
     */
    private var alarmActive = false
    private var firstRun = true

    // Timer que desliga o alarme após o tempo configurado
    private var autoOffTimer: CountDownTimer? = null

    // BroadcastReceiver para lidar com ações
    private val actionReceiver = object : BroadcastReceiver() {
        // The filter built in onCreate lists exactly the four actions handled here, so the else
        // branch is reached only by an intent that matches the filter some other way.
        override fun onReceive(context: Context, intent: Intent) {
            Log.i("ServiceAlarme", "BroadcastReceiver Service Chamado -> " + intent.action)
            val action = intent.action ?: return
            when (action) {
                // The notification button and the plain snooze action take the same path. The
                // alarm id put in the intent extras is not read here; scheduleSnooze always acts
                // on activeAlarm.
                ACTION_ATIVA_SONECA -> scheduleSnooze(this@ServiceAlarm)
                ACTION_ATIVA_SONECA_NOTIFY -> scheduleSnooze(this@ServiceAlarm)
                ACTION_PARAR_ALARME -> deactivateAlarm()
                ACTION_PARAR_ALARME_NOTIFY -> deactivateAlarm()
                else -> Log.i("ServiceAlarme", "BroadcastReceiver Desconhecido")
            }
        }
    }

    /**
     * Sets the alarm's state to 1 and clears its snooze time, saves it through AlarmScheduler, and
     * rebuilds the snooze schedule so a pending snooze for this alarm is no longer counted.
     */
    fun deactivateAlarm() {
        if (activeAlarm != null) {
            Log.i("ServiceAlarme", " desativaAlarme alarme ativo -> " + activeAlarm!!.enabled)
            activeAlarm!!.alarmState = 1
            activeAlarm!!.snoozeTime = 0L
            AlarmScheduler(applicationContext).updateAlarm(activeAlarm!!)
            SnoozeScheduler(applicationContext).rescheduleSnooze()
        }
        // Runs even when no alarm is active, so a stop broadcast always ends the service, and the
        // teardown in onDestroy follows.
        stopSelf()
    }

    // Mostrar notificação de alarme
    fun showAlarmNotification(alarm: Alarm) {

        // The wake lock is kept in a static on AlarmIntents and is acquired only when none is
        // held. onDestroy releases it and sets it back to null, so the next alarm acquires a fresh
        // one.
        if (AlarmIntents.wakeLock == null) {
            val context = applicationContext
            val pm: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            AlarmIntents.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmAlertWakeLock")
            AlarmIntents.wakeLock!!.acquire()
        }
        Log.i("ServiceAlarme", " iniciaActivity ")
        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Log.i("NotifyInitActivityKt", " Iniciando Activity Com Kotlin + idAlarme -> " + alarm.alarmId)
        // Removes any earlier alarm notification before the new one is posted under the same id.
        notificationManager.cancel(ALARME_ID)

        val alarmIntent = Intent(this, ActivityDesperta::class.java)
        alarmIntent.putExtra(ACTION_ALARME_ID, alarm.alarmId)
        // The request code is the alarm id, so pending intents for different alarms do not replace
        // one another. FLAG_ONE_SHOT lets this one be sent only once.
        val piAlarm = PendingIntent.getActivity(this, alarm.alarmId, alarmIntent, PendingIntent.FLAG_ONE_SHOT)

        val idPendSoneca = alarm.alarmId
        val intentSoneca = Intent(ACTION_ATIVA_SONECA_NOTIFY)
        intentSoneca.putExtra("opcao", "TESTE ACTIVITY")
        intentSoneca.putExtra(ACTION_ALARME_ID, idPendSoneca)
        // These broadcasts use only an action string. They reach actionReceiver because onCreate
        // registered it for ACTION_ATIVA_SONECA_NOTIFY and ACTION_PARAR_ALARME_NOTIFY.
        val pISoneca = PendingIntent.getBroadcast(this, idPendSoneca, intentSoneca, 0)

        val idPendAlarm = alarm.alarmId
        val intentAlarm = Intent(ACTION_PARAR_ALARME_NOTIFY)
        intentAlarm.putExtra("opcao", "TESTE ACTIVITY")
        intentAlarm.putExtra(ACTION_ALARME_ID, idPendAlarm)
        val pIAlarme = PendingIntent.getBroadcast(this, idPendAlarm, intentAlarm, 0)

        // The channel is high importance so the full-screen intent and heads-up display can show.
        // It has no sound, so what is heard comes from the ring thread, whose player onDestroy
        // stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            channel.setSound(null, null)
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager!!.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)

        // Substitui o marcador "-a" do texto pelo nome do alarme
        builder.setContentText("   " + getString(R.string.notificacao_alarme_ativo).replace("-a", alarm.label))
        builder.setSmallIcon(R.drawable.icone_vazio)
        builder.setContentIntent(piAlarm)
        builder.setOngoing(true)

        builder.setFullScreenIntent(piAlarm, true)

        // The snooze button appears only when the alarm has a snooze length. A snoozeMinutes of 0
        // leaves only the stop button.
        if (alarm.snoozeMinutes != 0) {
            builder.addAction(R.drawable.icone_vazio, getString(R.string.nome_soneca), pISoneca)
        }
        builder.addAction(R.drawable.icone_vazio, getString(R.string.nome_desativar), pIAlarme)
        builder.setDefaults(Notification.DEFAULT_LIGHTS)

        val notification = builder.build()
        // On Android O and later the notification is posted by making the service foreground.
        // Earlier versions post it through the NotificationManager, and it is still cancelled by
        // ALARME_ID in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(ALARME_ID, notification)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationManager.notify(ALARME_ID, notification)
        }

        ringer = AlarmRingThread(applicationContext, alarm)
        ringer!!.start()

        // Inicializa o timer que desliga o alarme após o tempo configurado nas preferências

        val preferencias = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // The preference holds minutes as a string and defaults to "3". For example, "3" gives 3 ×
        // 60000 = 180000 ms before the timer runs out, with a tick every 1000 ms.
        val tempoDesativarAlarme = Integer.parseInt(preferencias.getString(LIST_PREFERENCE_TEMPO_DESLIGAR_ALARME, "3"))
        val tickCount = intArrayOf(0)
        Log.i("ServiceAlarme", "-------------------- tempoDesativarAlarme -->> $tempoDesativarAlarme")
        // The timer is kept in autoOffTimer so onDestroy can cancel it and it cannot fire after
        // the service has stopped. The counter goes in as a one-element array, so the timer gets a
        // reference it can change.
        autoOffTimer = AlarmCountdownTimer(this, tempoDesativarAlarme * 60000L, 1000L, tickCount).start()
    }

    // Whether the screen is on now
    val screenOn: Boolean
        get() = (getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    // The ringing screen did not come up while the screen was off: open it for the ringing alarm
    fun onActivityStartFailed() {
        // Does nothing if no alarm is ringing. FLAG_ACTIVITY_NEW_TASK is needed because the
        // activity is started from a service context.
        val alarm = activeAlarm ?: return
        val intent = Intent(applicationContext, ActivityDesperta::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(ACTION_ALARME_ID, alarm.alarmId)
        startActivity(intent)
    }

    /**
     * Binding is not supported; the service is used only through startService-style intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Runs before the first onStartCommand. It makes the vibration-only channel, clears state left
     * from before and registers the action receiver.
     */
    override fun onCreate() {
        super.onCreate()
        Log.i("ServiceAlarme", " ServiceAlarmAcitivity  --  onCreate")

        val context = applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.channel_name)
            val description = context.getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            // A silent channel of default importance, separate from the high-importance CHANNEL_ID
            // channel made in showAlarmNotification.
            val channel = NotificationChannel(CHANNEL_ID_ONLY_VIBRATIONS, name, importance)

            channel.description = description
            channel.setSound(null, null)

            val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.createNotificationChannel(channel)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The next-alarm notice (ID_NOTIF_PROXIMO_ALARME) is cleared whenever the service is created.
        Objects.requireNonNull(notificationManager).cancel(ID_NOTIF_PROXIMO_ALARME)

        activeAlarm = null

        if (!receiverRegistered) {
            val filter = IntentFilter(ACTION_ATIVA_SONECA)
            filter.addAction(ACTION_PARAR_ALARME)
            filter.addAction(ACTION_PARAR_ALARME_NOTIFY)
            filter.addAction(ACTION_ATIVA_SONECA_NOTIFY)
            // RECEIVER_NOT_EXPORTED means broadcasts from other apps are not delivered to
            // actionReceiver.
            ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            receiverRegistered = true
        }

    }

    /**
     * Undoes everything showAlarmNotification set up, in turn: the notification, the timer, the
     * ring thread's audio, the receiver, the wake lock, and then the shared flags.
     */
    override fun onDestroy() {
        super.onDestroy()

        Log.i("ServiceAlarme", " onDestroy -->> Finalizando Service ")
        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(ALARME_ID)
        alarmActive = false
        autoOffTimer?.cancel()

        if (ringer != null) {
            if (ringer!!.vibrator != null) {
                ringer!!.vibrator?.cancel()
            }

            ringer!!.ringtoneController.player?.stop()
            // Puts the alarm stream volume back to the value the ring controller saved, with no
            // flags, so no volume UI is shown.
            ringer!!.ringtoneController.audioManager.setStreamVolume(
                AudioManager.STREAM_ALARM,
                ringer!!.ringtoneController.savedVolume,
                0
            )

            // Audio focus is given up only if the controller asked for it.
            if (ringer!!.ringtoneController.focusRequested) {
                ringer!!.ringtoneController.audioManager.abandonAudioFocus(ringer!!.ringtoneController.focusListener)
            }
            // Clears the ring thread's running flag. Nothing here waits for the thread to end.
            ringer!!.running = false
        }
        if (receiverRegistered) {
            unregisterReceiver(actionReceiver)
            receiverRegistered = false
        }

        // The ringing screen's static state is read before it is reset to 1 below. For states 2
        // and 4 the screen is opened again as a new task.
        val alarmActivityStatus: Int = ActivityDesperta.state

        if (alarmActivityStatus == 2) {
            val intent = Intent(applicationContext, ActivityDesperta::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        if (alarmActivityStatus == 4) {
            val intent = Intent(applicationContext, ActivityDesperta::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        if (AlarmIntents.wakeLock != null) {
            AlarmIntents.wakeLock!!.release()
            AlarmIntents.wakeLock = null
        }

        // Reset whatever the screen's state was, so the next alarm starts from 1.
        ActivityDesperta.state = 1
        // Tells the main screen to refresh, but only while it is resumed. The same broadcast is
        // sent at the end of onStartCommand.
        if (ActivityMain.resumed) {
            sendBroadcast(Intent(ACTION_MAIN_ACTIVITY).putExtra("br_main_activity", 300))
        }
    }

    /**
     * Three cases: an alarm is already ringing, the intent has an alarm id, or it has none. Only
     * the second case can ring, and only for the actions ACTION_ALARME_NORMAL and
     * ACTION_ALARME_SONECA.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Log.i("ServiceAlarme", " ServiceAlarmAcitivity  --  onStartCommand ")
        Log.i("ServiceAlarme", " ServiceAlarmAcitivity  --  Action -> " + intent.action)
        // Whenever an alarm id is present, the notification whose id equals that alarm id is
        // cancelled before any case is chosen.
        if (intent.hasExtra(ACTION_ALARME_ID)) {
            val context = applicationContext
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = context.getString(R.string.channel_name)
                val description = context.getString(R.string.channel_description)
                val importance = NotificationManager.IMPORTANCE_DEFAULT

                val channel = NotificationChannel(CHANNEL_ID_ONLY_VIBRATIONS, name, importance)

                channel.description = description
                channel.setSound(null, null)

                val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager?.createNotificationChannel(channel)
            }

            val bundle = intent.extras
            val id = bundle!!.getInt(ACTION_ALARME_ID)

            val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(id)
        }

        // A second alarm that arrives while one is ringing does not ring. It is loaded, set to
        // state 1, saved, and the snooze schedule is rebuilt.
        if (alarmActive) {
            Log.i("ServiceAlarme", " ServiceAlarmAcitivity  --  onStartCommand  ->  ..:: ALARME ATIVO ::..")
            val dao = AlarmDatabase.getInstance(applicationContext).database.alarmDao()
            val bundle = intent.extras
            val activeId = bundle!!.getInt(ACTION_ALARME_ID)
            var incomingAlarm: Alarm? = null

            try {
                // get() blocks this thread until the database task finishes. If it throws, the
                // alarm stays null and nothing is updated.
                incomingAlarm = GetAlarmByIdTask(dao).execute(activeId).get()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            if (incomingAlarm != null) {
                incomingAlarm.alarmState = 1
                AlarmScheduler(applicationContext).updateAlarm(incomingAlarm)
                SnoozeScheduler(applicationContext).rescheduleSnooze()
            }
        } else if (intent.hasExtra(ACTION_ALARME_ID)) {
            // Set before the action is checked, so any later start command takes the branch above
            // until onDestroy clears it.
            alarmActive = true
            when (intent.action!!) {
                ACTION_ALARME_NORMAL -> {
                    val bundle = intent.extras
                    val activeId = bundle!!.getInt(ACTION_ALARME_ID)
                    val dao = AlarmDatabase.getInstance(applicationContext).database.alarmDao()

                    try {
                        activeAlarm = GetAlarmByIdTask(dao).execute(activeId).get()
                    } catch (e: ExecutionException) {
                        e.printStackTrace()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    if (activeAlarm != null) {
                        val sched = AlarmScheduler(applicationContext)
                        var alarms: MutableList<Alarm>? = null
                        try {
                            alarms = GetAllAlarmsByDateTask(dao).execute().get()
                        } catch (e: ExecutionException) {
                            e.printStackTrace()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                        Log.i("AgendarAlarme", " ******************   reagendaAlarmesComMesmoHorario ")
                        // Every later entry with the same timeMillis as the first entry in the
                        // list is set to state 1 and saved. A list of one entry is left alone.
                        if (alarms!!.size > 1) {
                            val firstAlarm = alarms[0]
                            for (i in 1 until alarms.size) {
                                if (firstAlarm.timeMillis == alarms[i].timeMillis) {
                                    alarms[i].alarmState = 1
                                    sched.updateAlarm(alarms[i])
                                }
                            }
                        }
                        // An alarm in state 8 does not ring. It is set to state 1 and saved, and
                        // activeAlarm becomes null, so the service stops below.
                        if (activeAlarm!!.alarmState == 8) {
                            activeAlarm!!.alarmState = 1
                            sched.updateAlarm(activeAlarm!!)
                            activeAlarm = null
                        } else {
                            // The alarm rings only if the current time is past one minute before
                            // its time. For an alarm at 08:00:00 the limit is 07:59:00. At
                            // 07:59:30 it rings with state 2; at 07:58:00 it is set to state 1 and
                            // not rung.
                            val minTimeMillis = activeAlarm!!.timeMillis - 1 * 60 * 1000L
                            if (minTimeMillis < System.currentTimeMillis()) {
                                activeAlarm!!.alarmState = 2
                                sched.updateAlarm(activeAlarm!!)
                            } else {
                                activeAlarm!!.alarmState = 1
                                sched.updateAlarm(activeAlarm!!)
                                activeAlarm = null
                            }
                        }
                    }
                    // A null activeAlarm here means the alarm was not found or should not ring,
                    // and both cases end the service.
                    if (activeAlarm != null) {
                        showAlarmNotification(activeAlarm!!)
                    } else {
                        stopSelf()
                    }
                }
                // A snooze coming due rings the alarm again without the time check or the
                // same-time sweep used for a normal alarm.
                ACTION_ALARME_SONECA -> {
                    val bundle = intent.extras
                    val id = bundle!!.getInt(ACTION_ALARME_ID)
                    val dao = AlarmDatabase.getInstance(applicationContext).database.alarmDao()

                    try {
                        activeAlarm = GetAlarmByIdTask(dao).execute(id).get()
                    } catch (e: ExecutionException) {
                        e.printStackTrace()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    if (activeAlarm != null) {
                        activeAlarm!!.alarmState = 2  // desativando soneca
                        activeAlarm!!.snoozeTime = 0
                        // SaveAlarmTask is started and not waited on, unlike the reads above, so
                        // the snooze schedule is rebuilt right after the save is queued.
                        SaveAlarmTask(AlarmDatabase.getInstance(applicationContext).database.alarmDao()).execute(activeAlarm)
                        SnoozeScheduler(applicationContext).rescheduleSnooze()

                        val context = applicationContext
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val name = context.getString(R.string.channel_name)
                            val description = context.getString(R.string.channel_description)
                            val importance = NotificationManager.IMPORTANCE_DEFAULT

                            val channel = NotificationChannel(CHANNEL_ID_ONLY_VIBRATIONS, name, importance)

                            channel.description = description
                            channel.setSound(null, null)

                            val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
                            notificationManager?.createNotificationChannel(channel)
                        }

                        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(id)

                        showAlarmNotification(activeAlarm!!)
                    } else {
                        stopSelf()
                    }
                }
            }
        } else {
            // Without an alarm id there is nothing to ring, so the service ends.
            stopSelf()
        }
        if (ActivityMain.resumed) {
            sendBroadcast(Intent(ACTION_MAIN_ACTIVITY).putExtra("br_main_activity", 300))
        }

        Log.i("ServiceAlarme", " ServiceAlarmAcitivity  --  Finalizando onStartCommand ")
        // If the process is killed, the system does not restart the service.
        return START_NOT_STICKY
    }

    companion object {
        /**
         * One notification id is used for every alarm, so only one alarm notification is shown at
         * a time.
         */
        private const val ALARME_ID = 555
        private const val ID_NOTIF_PROXIMO_ALARME = 111
        /**
         * The extra key for the alarm id, read in onStartCommand and written into every pending
         * intent built in showAlarmNotification.
         */
        private const val ACTION_ALARME_ID = "alarmeID"
        private const val ACTION_ATIVA_SONECA = "com.cyrobex.alarmclock.ACTION_ATIVA_SONECA"
        private const val ACTION_ATIVA_SONECA_NOTIFY = "com.cyrobex.alarmclock.ACTION_ATIVA_SONECA_NOTIFY"
        private const val ACTION_PARAR_ALARME = "com.cyrobex.alarmclock.ACTION_PARAR_ALARME"
        private const val ACTION_PARAR_ALARME_NOTIFY = "com.cyrobex.alarmclock.ACTION_PARAR_ALARME_NOTIFY"
        private const val ACTION_ALARME_NORMAL = "com.cyrobex.alarmclock.ACTION_ALARME_NORMAL"
        private const val ACTION_ALARME_SONECA = "com.cyrobex.alarmclock.ACTION_ALARME_SONECA"
        private const val ACTION_MAIN_ACTIVITY = "com.cyrobex.alarmclock.MAIN_ACTIVITY"
        private const val CHANNEL_ID = "com.cyrobex.alarmclock.NotificationsPlugin"
        private const val CHANNEL_ID_ONLY_VIBRATIONS = "channelId"
        private const val LIST_PREFERENCE_TEMPO_DESLIGAR_ALARME = "list_preference_tempo_desligar_alarme"

        // Set by the ringing screen: whether it found the display on
        @JvmField
        var screenTurnedOn = false

        // Método ativaAgendaSoneca
        fun scheduleSnooze(service: ServiceAlarm) {
            if (service.activeAlarm != null) {
                Log.i("ServiceAlarme", " ativaAgendaSoneca")
                service.activeAlarm!!.alarmState = 4
                val nextSnoozeTime = System.currentTimeMillis() + service.activeAlarm!!.snoozeMinutes * 60 * 1000L
                service.activeAlarm!!.snoozeTime = nextSnoozeTime
                // Written straight through the dao rather than through a task, so the write
                // happens on the calling thread before the schedule is rebuilt.
                AlarmDatabase.getInstance(service.applicationContext).database.alarmDao().update(service.activeAlarm!!)
                SnoozeScheduler(service.applicationContext).rescheduleSnooze()
                NotificationHelper(service.applicationContext).showSnoozeNotification(service.activeAlarm!!)
            }
            // The service stops even when no alarm is active, so a snooze broadcast always leads
            // to onDestroy.
            service.stopSelf()
        }
    }

}
