// Stand-in for Distant Horizons' DhApiEventRegister: handlers bound to an event type, and (host part)
// DH's LOD render step, which the host's level renderer runs each frame while DH is present: it sets up
// (before-setup handlers) after the sky and draws its LODs once the level is done (then after-render handlers).
package com.seibel.distanthorizons.api.methods.events;

import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiAfterRenderEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeRenderSetupEvent;
import com.seibel.distanthorizons.api.methods.events.interfaces.IDhApiEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.HostFrame;
import net.minecraft.server.HostLog;

public final class DhApiEventRegister {
    private static final List<IDhApiEvent> HANDLERS = new ArrayList<>();
    /** Host: false makes DH set up its render but never finish it (as when its LOD render fails). */
    public static boolean finishes = true;

    public static final class Result {
        public final boolean success;
        Result(boolean success) { this.success = success; }
    }

    public static Result on(Class<? extends IDhApiEvent> event, IDhApiEvent handler) {
        if (!event.isInstance(handler)) return new Result(false);
        HANDLERS.add(handler);
        HostLog.line("client", "distant horizons: " + event.getSimpleName() + " handler bound");
        return new Result(true);
    }

    public static void renderSetup() {
        HostFrame.note("frame", "distant horizons: render setup");
        for (IDhApiEvent h : List.copyOf(HANDLERS))
            if (h instanceof DhApiBeforeRenderSetupEvent e) e.beforeSetup(new DhApiEventParam<>());
    }

    public static void render() {
        if (!finishes) return;
        HostFrame.note("frame", "distant horizons: LODs drawn");
        for (IDhApiEvent h : List.copyOf(HANDLERS))
            if (h instanceof DhApiAfterRenderEvent e) e.afterRender(new DhApiEventParam<>());
    }

    private DhApiEventRegister() {}
}
