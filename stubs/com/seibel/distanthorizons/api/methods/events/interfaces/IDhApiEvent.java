// Stand-in for Distant Horizons' IDhApiEvent: what every DH event handler is.
package com.seibel.distanthorizons.api.methods.events.interfaces;

public interface IDhApiEvent {}
