package app.sequences;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/** Sequence operations, handed on to kotlin.sequences. */
public class SequenceOps {
    protected SequenceOps() {
    }

    public static <T> HashSet<T> toHashSet(Sequence<? extends T> sequence) {
        return kotlin.sequences.SequencesKt.toHashSet(sequence);
    }

    public static <T> List<T> toList(Sequence<? extends T> sequence) {
        return kotlin.sequences.SequencesKt.toList(sequence);
    }

    public static <T> Iterable<T> asIterable(Sequence<? extends T> sequence) {
        return kotlin.sequences.SequencesKt.asIterable(sequence);
    }

    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        return kotlin.sequences.SequencesKt.map(sequence, transform);
    }

    public static <T> int count(Sequence<? extends T> sequence) {
        return kotlin.sequences.SequencesKt.count(sequence);
    }

    public static <T> T first(Sequence<? extends T> sequence) {
        return kotlin.sequences.SequencesKt.first(sequence);
    }

    /** joinToString with Kotlin's defaults for each argument whose bit is set in mask. */
    public static String joinToString$default(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) throws IOException {
        return kotlin.sequences.SequencesKt.joinToString(sequence,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }
}
