/*
 * Adapts an AppMeasurement to the listener interface as a lazily built, process-wide singleton.
 * getInstance checks its inputs, then on first use builds the measurement from a small bundle and,
 * when data collection is configured, subscribes to SdkOptions events so later option changes
 * reach the instance. Both log methods run input through AnalyticsValidator and silently drop
 * anything failing a check.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import com.google.android.gms.common.internal.Preconditions;
import app.measurement.internal.MeasurementParams;
import app.measurement.internal.MeasurementService;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.measurement.AppMeasurement;

import events.EventBus;
import sdk.options.SdkConfig;
import sdk.options.SdkOptions;
import validation.AnalyticsValidator;

import java.util.concurrent.ConcurrentHashMap;

public class AppMeasurementWrapper implements AnalyticsListener {
    @VisibleForTesting
    private final AppMeasurement measurement;

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built
     * wrapper.
     */
    private static volatile AnalyticsListener instance;

    private AppMeasurementWrapper(AppMeasurement measurement) {
        Preconditions.checkNotNull(measurement);
        this.measurement = measurement;
        new ConcurrentHashMap();
    }

    @RequiresPermission
    @KeepForSdk
    public static AnalyticsListener getInstance(SdkConfig config, Context context, EventBus eventBus) {
        Preconditions.checkNotNull(config);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(eventBus);
        Preconditions.checkNotNull(context.getApplicationContext());
        // The outer test skips locking once built; the inner test stops two racing threads from
        // each building a wrapper.
        if (instance == null) {
            synchronized (AppMeasurementWrapper.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // Only with collection configured is the subscription made and the default
                    // flag put in the bundle; otherwise the bundle stays empty.
                    if (config.isDataCollectionConfigured()) {
                        // Keep the measurement's collection flag in sync with later option changes
                        eventBus.subscribeOn(SdkOptions.class, Runnable::run, event -> {
                            // With Runnable::run as executor, the handler runs on the posting
                            // thread and takes the class lock before touching the measurement.
                            boolean enabled = ((SdkOptions) event.getPayload()).enabled;
                            synchronized (AppMeasurementWrapper.class) {
                                ((AppMeasurementWrapper) instance).measurement.b(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", config.isDataCollectionDefaultEnabled());
                    }
                    instance = new AppMeasurementWrapper(MeasurementService.getInstance(context, MeasurementParams.fromBundle(bundle)).getAppMeasurement());
                }
            }
        }

        return instance;
    }

    @Override
    @KeepForSdk
    public void logEvent(@NonNull String origin, @NonNull String name, Object value) {
        if (AnalyticsValidator.isValidOrigin(origin)) {
            if (AnalyticsValidator.isValidProperty(origin, name)) {
                this.measurement.a(origin, name, value);
            }
        }
    }

    @Override
    @KeepForSdk
    public void logEventWithParams(@NonNull String origin, @NonNull String name, Bundle params) {
        // A null bundle becomes an empty one, so the validators always get non-null params.
        if (params == null) {
            params = new Bundle();
        }

        // Checks run in order: origin, then name with params, then the origin and event pairing;
        // any failure drops the event.
        if (AnalyticsValidator.isValidOrigin(origin)) {
            if (AnalyticsValidator.isValidEvent(name, params)) {
                if (AnalyticsValidator.isValidEventForOrigin(origin, name, params)) {

                    this.measurement.logEventInternal(origin, name, params);
                }
            }
        }
    }
}
