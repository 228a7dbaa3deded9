package com.appsflyer;

/** An attribution handed to the integrator: key and time. */
public class o_2 {
    public String a;
    public long b;
}
