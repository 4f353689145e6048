// Stand-in for Refined Storage's ControllerBlockEntity: a block whose block entity roots a network (its energy and the patterns it holds) for the nodes connected to it.
package com.refinedmods.refinedstorage.common.controller;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.impl.node.SimpleNetworkNode;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class ControllerBlockEntity extends BlockEntity {
    public static final Block BLOCK = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("refinedstorage", "controller"), new ControllerBlock());
    public static final BlockEntityType<ControllerBlockEntity> TYPE =
            BlockEntityType.Builder.of(ControllerBlockEntity::new, BLOCK).build(null);

    static {
        // Refined Storage registers its own blocks' capability, as the compiler's is registered by its mod.
        new RegisterCapabilitiesEvent().registerBlockEntity(
                RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(), TYPE, (entity, side) -> entity.provider);
    }

    private final RootNode node = new RootNode();
    private final NetworkNodeContainerProvider provider = RefinedStorageApi.INSTANCE.createNetworkNodeContainerProvider();

    public ControllerBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
        provider.addContainer(RefinedStorageApi.INSTANCE.createNetworkNodeContainer(this, node).build());
    }

    public Network network() {
        return node.network();
    }

    @Override
    public void onLoad() {
        provider.initialize(level, () -> {});
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null) provider.remove(level);
    }

    /** The controller's node: the network of every group of containers it is in. */
    public static final class RootNode extends SimpleNetworkNode {
        private final Network network = new Network();

        private RootNode() {
            // Refined Storage's controller node stores the network's energy; this root node stores
            // none and passes 0 to its superclass.
            super(0);
        }

        public Network network() {
            return network;
        }
    }

    private static final class ControllerBlock extends Block implements EntityBlock {
        private ControllerBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new ControllerBlockEntity(pos, state);
        }
    }
}
