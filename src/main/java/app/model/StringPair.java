/*
 * Mutable pair of strings; both fields are public and start out null.
 */
package app.model;

public class StringPair {
    public String name;
    public String value;
}
