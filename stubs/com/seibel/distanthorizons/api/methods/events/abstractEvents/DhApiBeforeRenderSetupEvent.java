// Stand-in for Distant Horizons' DhApiBeforeRenderSetupEvent: called before DH sets up its render.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.methods.events.interfaces.IDhApiEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

public abstract class DhApiBeforeRenderSetupEvent implements IDhApiEvent {
    public abstract void beforeSetup(DhApiEventParam<DhApiRenderParam> event);
}
