package net.common.bus;

/**
 * A bus event identified by its code alone.
 */
public class BusEvent {
    public int what;
}
