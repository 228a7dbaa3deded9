/*
 * Shared static context that BillingFacade.init sets and the controller reads.
 */
package app.billing;

import android.app.Activity;

public class BillingState {
    public static Activity currentActivity;
    public static String accountId = "";
    public static BillingCallback callback;
}
