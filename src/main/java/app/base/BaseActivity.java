/*
 * Activity base class that stores the Context passed to its constructor in a public final field
 * for subclasses.
 */
package app.base;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    public final Context context;

    public BaseActivity(Context context) {
        this.context = context;
    }
}
