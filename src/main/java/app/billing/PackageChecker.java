/*
 * Reports whether the context's package name equals either of two decoded values. The four public
 * keys are decoded once at class load, while isAuthorizedPackage decodes its own two values on
 * each call.
 */
package app.billing;

import android.content.Context;
import android.text.TextUtils;

import codec.StringDecoder;

public final class PackageChecker {
    public static final String KEY_PRIMARY;
    public static final String KEY_SECONDARY;
    public static final String KEY_TERTIARY;
    public static final String KEY_QUATERNARY;

    static {
        KEY_PRIMARY = StringDecoder.decode(new byte[]{}, "");
        KEY_SECONDARY = StringDecoder.decode(new byte[]{}, "");
        KEY_TERTIARY = StringDecoder.decode(new byte[]{}, "");
        KEY_QUATERNARY = StringDecoder.decode(new byte[]{}, "");
    }

    public static boolean isAuthorizedPackage(Context context) {
        String primaryKey = StringDecoder.decode(new byte[]{}, "");
        String secondaryKey = StringDecoder.decode(new byte[]{}, "");
        // TextUtils.equals treats two nulls as equal and null versus a non-null string as
        // different.
        boolean primary = TextUtils.equals(primaryKey, context.getPackageName());
        boolean secondary = TextUtils.equals(secondaryKey, context.getPackageName());
        return primary || secondary;
    }
}
