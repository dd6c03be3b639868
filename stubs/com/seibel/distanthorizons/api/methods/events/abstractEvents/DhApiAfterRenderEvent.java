// Stand-in for Distant Horizons' DhApiAfterRenderEvent: called after DH has rendered.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.methods.events.interfaces.IDhApiEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

public abstract class DhApiAfterRenderEvent implements IDhApiEvent {
    public abstract void afterRender(DhApiEventParam<Void> event);
}
