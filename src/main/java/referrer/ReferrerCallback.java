/*
 * Receives the referrer once it has been reported and stored.
 */
package referrer;

public interface ReferrerCallback {
    void onReferrer(String str);
}
