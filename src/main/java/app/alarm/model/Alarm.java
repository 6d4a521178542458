package app.alarm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Alarm extends AlarmBase implements Parcelable {

    public long timeMillis;		// Tempo na forma de número de mls
    /**
     * 0 marks an alarm not yet stored, and the insert binds it as NULL.
     */
    public int alarmId = 0;		// Id (corresponde ao ID do SQLite)
    public String label = "";		// Descrição do alarme
    public boolean enabled;		// Indica se o alarme está habilitado
    public int alarmType = 0;       // tipo alarme
    public boolean[] daysOfWeek;	// Indica os dias da semana que o alarme está programado

    public String toneName;		// Nome do toque
    public String toneUri;		// URI do toque
    public int toneVolume = 100; 	// Volume do toque associado ao alarme
    public boolean toneEnabled = false;
    public int vibrate = 1;		// Indica se o alarme vibra o celular
    public int snoozeMinutes = 5;	// Minutos de soneca
    public long snoozeTime = 0; 	// Hora de disparo da soneca
    public int alarmState;		// Indica o estado do alarme


    public Alarm() {
        // Seven entries, one per weekday. Alarm(Parcel) expects exactly this length.
        this.daysOfWeek = new boolean[7];
        // New alarms start in state 1.
        this.alarmState = 1;
    }


    public final static Parcelable.Creator<Alarm> CREATOR
            = new Parcelable.Creator<Alarm>() {

        public Alarm createFromParcel(Parcel source) {
            return new Alarm(source);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Alarm(Parcel) must read the fields back in exactly this order, because a parcel carries
        // no field names.
        dest.writeInt(this.alarmId);
        dest.writeString(this.label);
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeInt(this.alarmType);
        dest.writeLong(this.timeMillis);
        dest.writeInt(this.toneEnabled ? 1 : 0);
        dest.writeString(this.toneName);
        dest.writeString(this.toneUri);
        dest.writeInt(this.toneVolume);
        dest.writeInt(this.vibrate);
        dest.writeInt(this.snoozeMinutes);
        dest.writeInt(this.alarmState);
        dest.writeBooleanArray(this.daysOfWeek);
    }

    public Alarm(Parcel source) {
        this.alarmId = source.readInt();
        this.label = source.readString();
        this.enabled = source.readInt() == 1;
        this.alarmType = source.readInt();
        this.timeMillis = source.readLong();
        this.toneEnabled = source.readInt() == 1;
        this.toneName = source.readString();
        this.toneUri = source.readString();
        this.toneVolume = source.readInt();
        this.vibrate = source.readInt();
        this.snoozeMinutes = source.readInt();
        this.alarmState = source.readInt();
        // readBooleanArray fills a preallocated array and throws if the written length is not
        // seven.
        this.daysOfWeek = new boolean[7];
        source.readBooleanArray(daysOfWeek);
    }



}
