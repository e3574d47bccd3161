/*
 * Fetches the app instance id for one app as a Callable that an executor can run, and returns null
 * with an error log when no instance is found.
 */
package app.measurement.internal;

import java.util.concurrent.Callable;

final class AppInstanceIdTask implements Callable {
    private final MeasurementEngine engine;
    private final AppMetadata request;

    AppInstanceIdTask(MeasurementEngine engine, AppMetadata request) {
        this.engine = engine;
        this.request = request;
    }

    @Override
    public final Object call() throws Exception {
        AppInstance appInstance;
        // Enabled packages go through the engine's load path with the full request. Others only
        // read what storage already holds for the package name.
        if (this.engine.getConfig().isEnabled(this.request.packageName)) {
            appInstance = this.engine.loadAppInstance(this.request);
        } else {
            appInstance = this.engine.getStorage().getAppInstance(this.request.packageName);
        }
        if (appInstance != null) {
            return appInstance.getAppInstanceId();
        }
        this.engine.getLogger().error().log("App info was null when attempting to get app instance id");
        return null;
    }
}
