// Stand-in for NeoForge's ModelData: extra model data (the host has none).
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
