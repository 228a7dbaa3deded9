package app.billing;

/** Names the billing code gives its events. */
public final class AppConstants {
    /** The name of the event a purchase makes. */
    public static final String EVENT_PURCHASE = "purchase";

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private AppConstants() {
    }
}
