package app.sequences;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/** Kotlin's joinToString with its defaults, which Java cannot call by that name. */
public class SequenceOps {
    /**
     * Protected, so it is created only through a subclass.
     */
    protected SequenceOps() {
    }

    /** joinToString with Kotlin's defaults for each argument whose bit is set in mask. */
    public static String joinToString$default(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) throws IOException {
        // Each mask bit picks Kotlin's default instead of the argument. 1 is separator ", ", 2 an
        // empty prefix, 4 an empty postfix, 8 limit -1 (no limit), 16 truncated "..." and 32
        // transform null. For example, mask 9 keeps prefix, postfix, truncated and transform as
        // passed.
        return kotlin.sequences.SequencesKt.joinToString(sequence,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }
}
