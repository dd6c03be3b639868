// Stand-in for FML's FMLCommonSetupEvent: the common setup step, fired on the mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    /** The host runs setup on its one thread, so queued work runs at once. */
    public void enqueueWork(Runnable work) { work.run(); }
}
