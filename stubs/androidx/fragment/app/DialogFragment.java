package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for AndroidX Fragment's DialogFragment (its AAR's resources don't compile with Debian's
 * aapt): the platform DialogFragment, with the require* calls the app makes.
 */
public class DialogFragment extends android.app.DialogFragment {

    public Activity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }
}
