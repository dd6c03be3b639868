// Stand-in for NeoForge's RegisterShadersEvent: a mod's core shaders, handed back once loaded.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resources;
    private final List<String> registered = new ArrayList<>();

    public RegisterShadersEvent(ResourceProvider resources) { this.resources = resources; }

    public ResourceProvider getResourceProvider() { return resources; }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        registered.add(shader.getName());
        // Runs the callback at once, while NeoForge queues the shader with its callback and calls
        // it after the event has finished.
        onLoaded.accept(shader);
    }

    public List<String> registered() { return registered; }
}
