/*
 * Loads stored conditional user properties for an app id, origin and name as a Callable, so the
 * query runs on an executor thread.
 */
package app.measurement.internal;

import java.util.concurrent.Callable;

final class ConditionalPropertiesByAppIdTask implements Callable {
    private final String appId;
    private final MeasurementDelegate engine;
    private final String origin;
    private final String name;

    ConditionalPropertiesByAppIdTask(MeasurementDelegate engine, String appId, String origin, String name) {
        this.engine = engine;
        this.appId = appId;
        this.origin = origin;
        this.name = name;
    }

    @Override
    public final Object call() throws Exception {
        // The core must be initialized before its storage is queried, and this call makes sure of
        // that first.
        this.engine.core.ensureInitialized();
        return this.engine.core.getStorage().loadConditionalProperties(this.appId, this.origin, this.name);
    }
}
