/*
 * Gives a final class that cannot be instantiated; everything it offers comes from BaseUtils.
 */
package core;

public final class Utils extends BaseUtils {

   private Utils() {
   }

}
