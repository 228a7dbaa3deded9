package com.appsflyer;

/** An attribution handed to the integrator: key and time. */
public class AttributionEntry {
    /**
     * Plain public fields with no accessors or checks, set and read directly.
     */
    public String a;
    public long b;
}
