package app.model;

import annotation.Description;

public class Envelope<T> {
    @Description("")
    public long timestamp;
    @Description("")
    public String label;
    @Description("")
    public T payload;
}
