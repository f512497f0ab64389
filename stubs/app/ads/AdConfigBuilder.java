/*
 * Each setter returns the same builder, and only setEnabled keeps its argument, which isEnabled
 * reads back; each with-method hands its consumer a new config object that stores nothing.
 */
package app.ads;

import android.content.Context;

import java.util.function.Consumer;

/**
 * Stands in for the ad library's configuration builder. The stand-in serves no ads, so of what the
 * app configures it keeps only whether ads are on.
 */
public class AdConfigBuilder {
    private boolean enabled = true;

    public AdConfigBuilder setVersion(int version) {
        return this;
    }

    public AdConfigBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    boolean isEnabled() {
        return enabled;
    }

    public AdConfigBuilder withNativeConfig(Consumer<NativeConfig> config) {
        config.accept(new NativeConfig());
        return this;
    }

    public AdConfigBuilder withActivityConfig(Consumer<ActivityConfig> config) {
        config.accept(new ActivityConfig());
        return this;
    }

    public AdConfigBuilder withTimeoutConfig(Consumer<TimeoutConfig> config) {
        config.accept(new TimeoutConfig());
        return this;
    }

    public AdConfigBuilder withPlacements(Consumer<PlacementSpec> spec) {
        spec.accept(new PlacementSpec());
        return this;
    }

    public static class NativeConfig {
        public NativeConfig setContext(Context context) {
            return this;
        }

        public NativeConfig setNativeSlot(int slot, boolean enabled) {
            return this;
        }
    }

    public static class ActivityConfig {
        public ActivityConfig setActivity(Class<?> activity) {
            return this;
        }
    }

    public static class TimeoutConfig {
        public TimeoutConfig setTimeout(long millis) {
            return this;
        }
    }

    public static class PlacementSpec {
        public PlacementSpec addPlacement(String name) {
            return this;
        }
    }
}
