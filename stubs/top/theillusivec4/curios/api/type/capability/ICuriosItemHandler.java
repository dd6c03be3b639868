// Stand-in for the Curios API's ICuriosItemHandler: an entity's curio slot types by name.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public record ICuriosItemHandler(Map<String, ICurioStacksHandler> curios) {
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(curios.get(identifier)); }
}
