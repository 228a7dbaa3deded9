/*
 * Generic holder joining a timestamp and a label with a payload of type T.
 */
package app.model;

import app.annotations.Description;

public class Envelope<T> {
    @Description("")
    public long timestamp;
    @Description("")
    public String label;
    @Description("")
    public T payload;
}
