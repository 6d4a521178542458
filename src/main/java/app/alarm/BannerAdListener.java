package app.alarm;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the banner on the main and the ringing screen: it logs what the ad service reports.
 */
public class BannerAdListener extends AdListener {
    public final Activity activity;

    public BannerAdListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i("BannerAdListener", activity.getLocalClassName() + " -> anuncio nao carregado, codigo " + errorCode);
    }
}
