/*
 * Defines byte codes for who handles scan confirmation and int codes for flash, beep and rumble
 * feedback; the nested annotations are source-only markers that tag which constants belong to
 * which set, and the class cannot be instantiated.
 */
package com.belvomex.capture;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Confirmation {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfirmationAction {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfirmationMode {
    }

    @ConfirmationAction private static final int ACTION_NONE = 0x00;

    @ConfirmationMode public static final byte MODE_OFF = 0x00;
    @ConfirmationMode public static final byte MODE_DEVICE = 0x01;
    @ConfirmationMode public static final byte MODE_SERVICE = 0x02;
    @ConfirmationMode public static final byte MODE_CLIENT = 0x03;

    // Bit offsets of the flash, beep and rumble groups within an action value
    @ConfirmationAction private static final int FLASH = 0x00;
    @ConfirmationAction private static final int BEEP = 0x02;

    /**
     * Single-bit outcome flags that the action values place at each group's offset.
     */
    @ConfirmationAction private static final int GOOD = 0x1 << 0;
    @ConfirmationAction private static final int BAD = 0x1 << 1;
    @ConfirmationAction private static final int RUMBLE = 0x1 << 2;

    @ConfirmationAction public static final int ACTION_FLASH_NONE = ACTION_NONE | FLASH;
    @ConfirmationAction public static final int ACTION_FLASH_GOOD = FLASH | GOOD;
    @ConfirmationAction public static final int ACTION_FLASH_BAD = FLASH | BAD;

    /**
     * Shifting by the group offset gives BEEP_GOOD = 1 << 2 = 4 and BEEP_BAD = 2 << 2 = 8, while
     * every NONE value works out to 0.
     */
    @ConfirmationAction public static final int ACTION_BEEP_NONE = ACTION_NONE << BEEP;
    @ConfirmationAction public static final int ACTION_BEEP_GOOD = GOOD << BEEP;
    @ConfirmationAction public static final int ACTION_BEEP_BAD = BAD << BEEP;

    /**
     * Here the shift amount is RUMBLE, which is 4, so RUMBLE_GOOD = 1 << 4 = 16 and RUMBLE_BAD = 2
     * << 4 = 32.
     */
    @ConfirmationAction public static final int ACTION_RUMBLE_NONE = ACTION_NONE << RUMBLE;
    @ConfirmationAction public static final int ACTION_RUMBLE_GOOD = GOOD << RUMBLE;
    @ConfirmationAction public static final int ACTION_RUMBLE_BAD = BAD << RUMBLE;

    private Confirmation() {
        throw new UnsupportedOperationException(Confirmation.class.getSimpleName() + " is a " +
                "constants class." + " Do not instantiate.");
    }

}
