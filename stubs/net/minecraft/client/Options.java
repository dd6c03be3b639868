// Stand-in for Minecraft's Options: the client options the mod reads, at their defaults.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    public boolean hideGui, advancedItemTooltips;
    /** The key mappings registered by mods, in registration order. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }
    public OptionInstance<Double> screenEffectScale() { return screenEffectScale; }
    public OptionInstance<ParticleStatus> particles() { return particles; }
}
