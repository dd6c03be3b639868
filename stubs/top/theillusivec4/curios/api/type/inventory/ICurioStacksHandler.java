// Stand-in for the Curios API's ICurioStacksHandler: one slot type of an entity.
package top.theillusivec4.curios.api.type.inventory;

public record ICurioStacksHandler(IDynamicStackHandler stacks) {
    public IDynamicStackHandler getStacks() { return stacks; }
}
