/*
 * Pairs an integer handle with the Event it delivers, as an immutable value with equality, hashing
 * and a nested JSON form in which the event's own JSON sits under "event".
 */
package com.belvomex.capture;

import com.belvomex.json.JsonObject;

import lombok.SneakyThrows;

import org.json.JSONObject;

public final class Notification implements JsonObject {
    private Notification(int handle, Event event) {
        this.handle = handle;
        this.event = event;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Notification that = (Notification) obj;
        return handle == that.handle && event.equals(that.event);
    }

    public int hashCode() {
        // Same scheme as Event.hashCode: the handle is weighted by 31 and the event's hash is
        // added, so it agrees with equals.
        return (31 * handle) + event.hashCode();
    }

    @SneakyThrows
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("handle", handle);
        json.put("event", event.toJsonObject());
        return json;
    }

    public static Notification create(int handle, Event event) {
        return new Notification(handle, event);
    }

    public final Event event;
    public final int handle;
}
