// Stand-in for Distant Horizons' DhApiEventParam: what an event hands its handlers (the host's carries nothing).
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

public class DhApiEventParam<T> {}
