/*
 * Static Java entry points for content comparison and printing of four array widths. Each overload
 * forwards its arguments unchanged to the same-named method on the UArrays superclass, and the
 * private constructor prevents instances. Both parameters are nullable, so null arrays are passed
 * through rather than rejected.
 */
package app.unsigned;

import kotlin.ExperimentalUnsignedTypes;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UArraysKt extends UArrays {
   private UArraysKt() {
   }

   @SinceKotlin(
      version = "1.4"
   )
   @ExperimentalUnsignedTypes
   public static boolean contentEquals(@Nullable byte[] $this$contentEquals, @Nullable byte[] other) {
      // byte[] overload, both operands nullable, result taken from UArrays.
      return UArrays.contentEquals($this$contentEquals, other);
   }

   @SinceKotlin(
      version = "1.4"
   )
   @ExperimentalUnsignedTypes
   public static boolean contentEquals(@Nullable short[] $this$contentEquals, @Nullable short[] other) {
      // short[] overload, otherwise the same as the byte[] version.
      return UArrays.contentEquals($this$contentEquals, other);
   }

   @SinceKotlin(
      version = "1.4"
   )
   @ExperimentalUnsignedTypes
   public static boolean contentEquals(@Nullable int[] $this$contentEquals, @Nullable int[] other) {
      // int[] overload, forwarding both arrays unchanged.
      return UArrays.contentEquals($this$contentEquals, other);
   }

   @SinceKotlin(
      version = "1.4"
   )
   @ExperimentalUnsignedTypes
   public static boolean contentEquals(@Nullable long[] $this$contentEquals, @Nullable long[] other) {
      // long[] overload, forwarding both arrays unchanged.
      return UArrays.contentEquals($this$contentEquals, other);
   }

   @SinceKotlin(
      version = "1.4"
   )
   @ExperimentalUnsignedTypes
   @NotNull
   public static String contentToString(@Nullable byte[] $this$contentToString) {
      // byte[] overload, with the returned string built entirely by UArrays.
      return UArrays.contentToString($this$contentToString);
   }

   @SinceKotlin(
      version = "1.4"
   )
   @ExperimentalUnsignedTypes
   @NotNull
   public static String contentToString(@Nullable short[] $this$contentToString) {
      // short[] overload, delegating formatting to UArrays.
      return UArrays.contentToString($this$contentToString);
   }

   @SinceKotlin(
      version = "1.4"
   )
   @ExperimentalUnsignedTypes
   @NotNull
   public static String contentToString(@Nullable int[] $this$contentToString) {
      // int[] overload, delegating formatting to UArrays.
      return UArrays.contentToString($this$contentToString);
   }

   @SinceKotlin(
      version = "1.4"
   )
   @ExperimentalUnsignedTypes
   @NotNull
   public static String contentToString(@Nullable long[] $this$contentToString) {
      // long[] overload, delegating formatting to UArrays.
      return UArrays.contentToString($this$contentToString);
   }
}
