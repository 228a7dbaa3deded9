package com.appsflyer;

/** A product entry handed to the integrator: id, kind, product details and purchase. */
public class ProductEntry {
    /**
     * Plain public fields with no accessors or checks, set and read directly.
     */
    public String a;
    public String b;
    public String c;
    public String d;
}
