package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.prefs.Prefs;
import codec.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AppUtils {

    public static String getStringPref(Context context, String key, String defaultValue) {
        return Prefs.getString(context, key, defaultValue);
    }

    public static void setStringPref(Context context, String key, String value) {
        Prefs.putString(context, key, value);
    }

    /** The text of the named file in the app's files dir (internal) or cache dir; "" when there is none. */
    public static String readFile(Context context, String name, boolean internal) throws IOException {
        // The name is resolved inside the chosen dir, and a missing file reads as "" instead of
        // throwing.
        File file = new File(internal ? context.getFilesDir() : context.getCacheDir(), name);
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Sized from the length when opened. The loop stops early if the file ends sooner, and
            // only the bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Decoded as a whole, so multi-byte UTF-8 characters are never split.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        }
    }

    /** Writes the text to the named file in the app's files dir (internal) or cache dir. */
    public static void writeFile(Context context, String name, String text, boolean internal) throws IOException {
        File file = new File(internal ? context.getFilesDir() : context.getCacheDir(), name);
        // Creates the file or truncates an existing one; text must be non-null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Opens the store page at link; the label (the user's) rides along as an extra. */
    public static void openMarketPage(Activity activity, String link, String label) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // A null or empty label adds no extra.
        if (!TextUtils.isEmpty(label)) {
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), label);
        }
        // Throws ActivityNotFoundException when no app can view the link; nothing catches it here.
        activity.startActivity(intent);
    }
}
