/*
 * Byte codes for trigger commands (start, stop, enable, disable), held in a class whose
 * constructor throws if instantiated.
 */
package com.belvomex.capture;

/**
 * Trigger command constants
 */
public final class Trigger {

    public static final byte START = 0x01;
    public static final byte STOP = 0x02;
    public static final byte ENABLE = 0x03;
    public static final byte DISABLE = 0x04;

    private Trigger() {
        throw new UnsupportedOperationException(
                Trigger.class.getSimpleName() + " is a constants class. Do not instantiate.");
    }
}
