/*
 * Stores the given time in milliseconds under "data_avaliacao" in the private "MyPrefsFile"
 * preferences. apply() writes to disk in the background without blocking the caller.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

public class RatingPreferences {
    public final Context context;

    public RatingPreferences(Context context) {
        this.context = context;
    }

    public void saveRatingDate(long timeMillis) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
        editor.putLong("data_avaliacao", timeMillis);
        editor.apply();
    }
}
