package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's permission request: hands on to the framework.
 */
public final class a_2 {
    public static final int REQUEST_CODE = 1;

    private a_2() { }

    public static void a(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
