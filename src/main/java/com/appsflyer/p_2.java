package com.appsflyer;

/** A purchase handed to the integrator: key and source. */
public class p_2 {
    public String a;
    public String b;
}
