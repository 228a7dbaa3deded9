package com.appsflyer;

/** A purchase handed to the integrator: key and source. */
public class PurchaseEntry {
    /**
     * Plain public fields with no accessors or checks, set and read directly.
     */
    public String a;
    public String b;
}
