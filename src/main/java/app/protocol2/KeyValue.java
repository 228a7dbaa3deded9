/*
 * Mutable key/value pair of strings with public fields and no checks.
 */
package app.protocol2;

public class KeyValue {

    public String key;
    public String value;

}
