// Stand-in for NeoForge's RegisterCapabilitiesEvent.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/**
 * NeoForge's event also registers for blocks, entities and items; this stub does not.
 */
public class RegisterCapabilitiesEvent extends Event {
    public <T, C, E extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<E> type,
            ICapabilityProvider<? super E, C, T> provider) {
        capability.register(type, provider);
    }
}
