/*
 * Runs the same kind of conditional-property query as the app-id task. It is keyed by the
 * request's package name and uses the storage's find method instead of load.
 */
package app.measurement.internal;

import java.util.concurrent.Callable;

final class ConditionalPropertiesByRequestTask implements Callable {
    private final MeasurementDelegate engine;
    private final AppMetadata request;
    private final String origin;
    private final String name;

    ConditionalPropertiesByRequestTask(MeasurementDelegate engine, AppMetadata request, String origin, String name) {
        this.engine = engine;
        this.request = request;
        this.origin = origin;
        this.name = name;
    }

    @Override
    public final Object call() throws Exception {
        // Initialization is ensured first, so storage is ready before the lookup.
        this.engine.core.ensureInitialized();
        return this.engine.core.getStorage().findConditionalProperties(this.request.packageName, this.origin, this.name);
    }
}
