// Stand-in for Distant Horizons' DhApiRenderParam: the render's parameters.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

public class DhApiRenderParam {}
