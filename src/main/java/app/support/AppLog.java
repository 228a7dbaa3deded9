package app.support;

import android.util.Log;

import com.appsflyer.a_2;

public class AppLog {

    public static void info(String tag, String message) {
        a_2.a(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
