/*
 * Connects to Distant Horizons render events only through reflection, so `ArtifactEffects` hears
 * when a Distant Horizons render begins setup and when it ends. `register` loads the event
 * registry class and the listener and event types by name, finds the static `on(Class, listener)`
 * method, and binds the after-render listener before the before-setup one. Any reflective, linkage
 * or runtime failure, including a rejection thrown by `bind`, is logged as a warning and makes
 * `register` return false. On success it returns true.
 */
package dev.vellarex.client.compat;

import com.mojang.logging.LogUtils;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiAfterRenderEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeRenderSetupEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

import dev.vellarex.client.common.ArtifactEffects;

import java.lang.reflect.Method;

public final class DistantHorizonsCompat {
    /**
     * Shared package prefix for every Distant Horizons class looked up below.
     */
    private static final String EVENTS =
        "com.seibel.distanthorizons.api.methods.events.";

    public static boolean register() {
        try {
            ClassLoader loader = DistantHorizonsCompat.class.getClassLoader();
            // Only the registry is loaded with initialisation set to true; the listener and event
            // types are looked up without being initialised.
            Class<?> registry = Class.forName(EVENTS + "DhApiEventRegister", true, loader);
            Class<?> listener = Class.forName(EVENTS + "interfaces.IDhApiEvent", false, loader);
            Class<?> before = Class.forName(EVENTS + "abstractEvents.DhApiBeforeRenderSetupEvent", false, loader);
            Class<?> after = Class.forName(EVENTS + "abstractEvents.DhApiAfterRenderEvent", false, loader);
            // `on` is static, which is why `bind` invokes it with a null receiver.
            Method on = registry.getMethod("on", Class.class, listener);
            bind(on, after, new AfterRender());
            bind(on, before, new BeforeRender());
            LogUtils.getLogger().info("Distant Horizons render hooks registered; normal world-stage fallback remains enabled");
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            LogUtils.getLogger().warn(
                "Distant Horizons render API unavailable or incompatible; using normal world-stage rendering",
                error);
            return false;
        }
    }

    private static void bind(Method on, Class<?> event, Object listener)
        throws ReflectiveOperationException {
        // `event.cast` throws `ClassCastException`, a `RuntimeException` caught in `register`, if
        // the listener does not extend that event type.
        Object result = on.invoke(null, event, event.cast(listener));
        // The result's public `success` field is read reflectively; a null result or a false value
        // counts as rejection.
        if (result == null || !result.getClass().getField("success").getBoolean(result)) {
            throw new IllegalStateException("Distant Horizons rejected " + event.getSimpleName());
        }
    }

    private DistantHorizonsCompat() {
    }

    /**
     * Runs on Distant Horizons' before-render-setup event and only forwards the signal.
     */
    private static final class BeforeRender extends DhApiBeforeRenderSetupEvent {
        @Override
        public void beforeSetup(DhApiEventParam<DhApiRenderParam> event) {
            ArtifactEffects.distantHorizonsStarted();
        }
    }

    /**
     * Runs on Distant Horizons' after-render event and only forwards the signal.
     */
    private static final class AfterRender extends DhApiAfterRenderEvent {
        @Override
        public void afterRender(DhApiEventParam<Void> event) {
            ArtifactEffects.distantHorizonsFinished();
        }
    }
}
