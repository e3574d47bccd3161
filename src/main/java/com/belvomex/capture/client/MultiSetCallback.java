/*
 * Combines several property completions into one call on a wrapped PropertyCallback. Each
 * onComplete is queued, and only the call that brings the count to the expected number forwards a
 * result. That result is the first error in arrival order, or else the last response queued.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;
import com.belvomex.capture.client.callbacks.PropertyCallback;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

class MultiSetCallback implements PropertyCallback {

    private final ConcurrentLinkedQueue<CompleteParams> responses;
    private final PropertyCallback callback;
    private final int expectedResponseCount;
    private final AtomicInteger receivedCount = new AtomicInteger();

    //Callback which only fires after multiple operations have completed
    public MultiSetCallback(int count, PropertyCallback callback){
        // A count of zero or less could never be reached, so it is rejected.
        if (count <= 0) {
            throw new IllegalArgumentException(getClass().getSimpleName() +
                                               ": count must be larger than 0");
        }

        this.expectedResponseCount = count;
        this.callback = callback;
        this.responses = new ConcurrentLinkedQueue<CompleteParams>();

    }

    @Override
    public void onComplete(@Nullable CaptureError error, @Nullable Property property) {
        // The response is queued before the count rises, so whoever reaches the target sees every
        // response.
        responses.add(new CompleteParams(error, property));

        // incrementAndGet lets just one caller see the exact count, and any later calls are
        // dropped. With a count of 2 where the first reply succeeds and the second fails, the
        // error is forwarded.
        if (receivedCount.incrementAndGet() == expectedResponseCount) {
            CompleteParams params = null;

            for (CompleteParams p : responses) {
                params = p;
                if (p.hasError()) {
                    callback.onComplete(p.error, p.property);
                    return;
                }
            }

            // With no error found, params holds the last queued response.
            if (params != null) {
                callback.onComplete(params.error, params.property);
            }
        }

    }

    private static class CompleteParams {

        private final CaptureError error;
        private final Property property;

        CompleteParams(@Nullable CaptureError error, @Nullable Property property) {
            super();
            this.error = error;
            this.property = property;
        }

        boolean hasError() {
            return this.error != null;
        }

    }
}
