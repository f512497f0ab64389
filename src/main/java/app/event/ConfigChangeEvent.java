/*
 * Created only through create, since the constructor is private. It holds the given Configuration
 * reference as is and exposes it unchanged to subscribers.
 */
package app.event;

import android.content.res.Configuration;

/** Posted when the activity's configuration changes; carries the new configuration. */
public class ConfigChangeEvent {
    private final Configuration configuration;

    private ConfigChangeEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public static ConfigChangeEvent create(Configuration configuration) {
        return new ConfigChangeEvent(configuration);
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
