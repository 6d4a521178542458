package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for AndroidX AppCompat's AppCompatActivity (its AAR's resources don't compile with
 * Debian's aapt): the platform Activity, with the two members the app calls handed on to it.
 */
public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
