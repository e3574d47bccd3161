/*
 * Lists the session lifecycle states with flag values; the four Open states carry the 0x200 bit,
 * while Created, CreatedTokenLoaded and the two Closed states do not.
 */
package com.welviro.sdk;

public enum SessionState {
    Created(0),
    CreatedTokenLoaded(1),
    Open(514),
    OpenActivated(515),
    OpenRecalled(516),
    OpenDisconnected(517),
    ClosedLoginFailed(262),
    Closed(263);

    SessionState(int fl) {
        flags = fl;
    }

    int flags;

    // All open states carry the 0x200 bit
    public boolean isOpen() {
        return (flags & 0x200) != 0;
    }
}
