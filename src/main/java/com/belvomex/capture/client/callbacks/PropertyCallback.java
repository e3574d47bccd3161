/*
 * Both arguments are nullable, so an implementation tells success from failure by which of them is
 * non-null.
 */
package com.belvomex.capture.client.callbacks;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;

import javax.annotation.Nullable;

/**
 * Receives the outcome of a property get or set: an error or the property, never both.
 */
public interface PropertyCallback {

    void onComplete(@Nullable CaptureError error, @Nullable Property property);
}
