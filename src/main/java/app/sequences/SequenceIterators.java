package app.sequences;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequenceScope;

/** Sequences built from a suspending block, handed on to kotlin.sequences. */
final class SequenceIterators {
    private SequenceIterators() {
    }

    static <T> Iterator<T> iterator(Function2<? super SequenceScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return kotlin.sequences.SequencesKt.iterator(block);
    }

    static <T> Sequence<T> sequence(Function2<? super SequenceScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return kotlin.sequences.SequencesKt.sequence(block);
    }
}
