/*
 * Exposes Kotlin sequence operations as static Java methods. Each method forwards its arguments
 * unchanged to kotlin.sequences.SequencesKt, except joinToString$default, which goes to the
 * SequenceOps superclass. No state is kept, and the private constructor prevents instances.
 */
package app.sequences;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import hints.OverloadHint;
import kotlin.BuilderInference;
import kotlin.SinceKotlin;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequenceScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SequencesKt extends SequenceOps {
   private SequencesKt() {
   }

   @OverloadHint
   @NotNull
   public static <T> Sequence<T> generateSequence(@Nullable T seedFunction, @NotNull Function1<? super T, ? extends T> nextFunction) {
      // The Kotlin function returns an empty sequence when the seed is null. Generation stops at
      // the first null that nextFunction returns.
      return kotlin.sequences.SequencesKt.generateSequence(seedFunction, nextFunction);
   }

   @NotNull
   public static <T> HashSet<T> toHashSet(@NotNull Sequence<? extends T> $this$toHashSet) {
      // Consumes the whole sequence eagerly, and duplicates collapse into one set element.
      return kotlin.sequences.SequencesKt.toHashSet($this$toHashSet);
   }

   @NotNull
   public static <T> List<T> toList(@NotNull Sequence<? extends T> $this$toList) {
      // Consumes the whole sequence eagerly, so it never returns for an infinite sequence.
      return kotlin.sequences.SequencesKt.toList($this$toList);
   }

   @NotNull
   public static <T> Iterable<T> asIterable(@NotNull Sequence<? extends T> $this$asIterable) {
      return kotlin.sequences.SequencesKt.asIterable($this$asIterable);
   }

   @NotNull
   public static <T, R> Sequence<R> map(@NotNull Sequence<? extends T> $this$map, @NotNull Function1<? super T, ? extends R> transform) {
      return kotlin.sequences.SequencesKt.map($this$map, transform);
   }

   public static <T> int count(@NotNull Sequence<? extends T> $this$count) {
      // Iterates every element to count them, so an infinite sequence never finishes.
      return kotlin.sequences.SequencesKt.count($this$count);
   }

   public static <T> T first(@NotNull Sequence<? extends T> $this$first) {
      // Throws NoSuchElementException when the sequence is empty.
      return kotlin.sequences.SequencesKt.first($this$first);
   }

   public static String joinToString$default(Sequence $this$joinToString, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) throws IOException {
      // Every argument, including mask and marker, is passed through untouched, so any
      // default-filling happens inside SequenceOps.
      return SequenceOps.joinToString$default($this$joinToString, separator, prefix, postfix, limit, truncated, transform, mask, marker);
   }

   @SinceKotlin(
      version = "1.3"
   )
   @NotNull
   public static <T> Iterator<T> iterator(@BuilderInference @NotNull Function2<? super SequenceScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
      // The suspend block yields values lazily, and each next call resumes it only until the next
      // yield.
      return kotlin.sequences.SequencesKt.iterator(block);
   }

   @SinceKotlin(
      version = "1.3"
   )
   @NotNull
   public static <T> Sequence<T> sequence(@BuilderInference @NotNull Function2<? super SequenceScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
      // Like iterator, but returns a Sequence whose every iteration reruns the block from the
      // start.
      return kotlin.sequences.SequencesKt.sequence(block);
   }

   @NotNull
   public static <T> Sequence<T> constrainOnce(@NotNull Sequence<? extends T> $this$constrainOnce) {
      // A second iteration of the returned sequence throws IllegalStateException.
      return kotlin.sequences.SequencesKt.constrainOnce($this$constrainOnce);
   }

   @NotNull
   public static <T> Sequence<T> emptySequence() {
      return kotlin.sequences.SequencesKt.emptySequence();
   }

   @NotNull
   public static <T> Sequence<T> generateSequence(@NotNull Function0<? extends T> seedFunction, @NotNull Function1<? super T, ? extends T> nextFunction) {
      // The seed is computed lazily when iteration starts, and a null seed or null next value ends
      // the sequence.
      return kotlin.sequences.SequencesKt.generateSequence(seedFunction, nextFunction);
   }
}
