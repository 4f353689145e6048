// Stand-in for NeoForge's RegisterClientTooltipComponentFactoriesEvent: registers the factory of the client part of each tooltip component class.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;

public class RegisterClientTooltipComponentFactoriesEvent extends Event {
    private static final Map<Class<?>, Function<TooltipComponent, ? extends ClientTooltipComponent>> FACTORIES = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        FACTORIES.put(type, (Function<TooltipComponent, ? extends ClientTooltipComponent>) factory);
    }

    /** The client part of a tooltip component, through the factory registered for its class. */
    public static ClientTooltipComponent create(TooltipComponent component) {
        var factory = FACTORIES.get(component.getClass());
        if (factory == null) throw new IllegalArgumentException("No tooltip factory for " + component.getClass());
        return factory.apply(component);
    }
}
