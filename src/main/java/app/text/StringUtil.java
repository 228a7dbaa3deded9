/*
 * Treats null, or text that trim leaves empty, as blank.
 */
package app.text;

public class StringUtil {

    public static boolean isNullOrBlank(String str) {
        return str == null || "".equals(str.trim());
    }

}
