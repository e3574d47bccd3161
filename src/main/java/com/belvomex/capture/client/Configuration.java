package com.belvomex.capture.client;

import com.belvomex.capture.AppKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * A class to configure a {@link CaptureClient}
 */
@SuppressWarnings("UnusedDeclaration")
public final class Configuration {

    /**
     * AppKey.EMPTY until appKey() is called.
     */
    private AppKey appKey = AppKey.EMPTY;
    /**
     * Empty means CaptureClient sets com.belvomex logging to SEVERE.
     */
    private Map<String, Level> logLevels = Collections.emptyMap();

    public Configuration() {
        super();
    }

    public Configuration appKey(AppKey appKey) {
        this.appKey = appKey;
        return this;
    }

    public Configuration enableLogging(Level level) {
        // Replaces any earlier levels with a single entry for the com.belvomex tree.
        Map<String, Level> levels = new HashMap<String, Level>();
        levels.put("com.belvomex", level);
        logLevels = levels;
        return this;
    }

    /* package */ Final makeFinal() {
        // Takes the current field references; setters called afterwards do not reach the result.
        return new Final(this);
    }

    /* package */ static final class Final {
        final AppKey appKey;
        final Map<String, Level> logLevels;

        Final(Configuration cfg) {
            this.appKey = cfg.appKey;
            this.logLevels = cfg.logLevels;
        }

    }
}
