/*
 * Static helpers that compare primitive arrays and print each element as an unsigned value.
 */
package app.unsigned;

import java.util.Arrays;

/** Arrays read as unsigned values. */
public class UArrays {
    protected UArrays() {
    }

    /**
     * Equality of bits does not depend on signed or unsigned reading, so Arrays.equals suffices
     * here; two nulls count as equal.
     */
    public static boolean contentEquals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean contentEquals(short[] a, short[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean contentEquals(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean contentEquals(long[] a, long[] b) {
        return Arrays.equals(a, b);
    }

    public static String contentToString(byte[] a) {
        if (a == null) return "null";
        // Widening to long keeps each unsigned value exact, so the byte -1 prints as 255.
        long[] values = new long[a.length];
        for (int i = 0; i < a.length; i++) values[i] = Byte.toUnsignedLong(a[i]);
        return Arrays.toString(values);
    }

    public static String contentToString(short[] a) {
        if (a == null) return "null";
        long[] values = new long[a.length];
        for (int i = 0; i < a.length; i++) values[i] = Short.toUnsignedLong(a[i]);
        return Arrays.toString(values);
    }

    public static String contentToString(int[] a) {
        if (a == null) return "null";
        long[] values = new long[a.length];
        for (int i = 0; i < a.length; i++) values[i] = Integer.toUnsignedLong(a[i]);
        return Arrays.toString(values);
    }

    /**
     * No wider primitive holds an unsigned long, so each is formatted with Long.toUnsignedString,
     * and the builder copies Arrays.toString's "[a, b]" layout; -1 prints as 18446744073709551615.
     */
    public static String contentToString(long[] a) {
        if (a == null) return "null";
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < a.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(Long.toUnsignedString(a[i]));
        }
        return sb.append(']').toString();
    }
}
