// Stand-in for AE2's ControllerBlockEntity: the block that makes neighbouring nodes a powered grid; it also stores AE and holds encoded patterns, as AE2's energy cells and pattern providers would.
package appeng.blockentity.networking;

import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;

public class ControllerBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    public static final Block BLOCK = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("ae2", "controller"),
            new BaseEntityBlock(BlockBehaviour.Properties.of()) {
                @Override
                public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                    return new ControllerBlockEntity(pos, state);
                }

                @Override
                protected MapCodec<BaseEntityBlock> codec() {
                    return simpleCodec(properties -> (BaseEntityBlock) BLOCK);
                }
            });
    public static final BlockEntityType<ControllerBlockEntity> TYPE = BlockEntityType.Builder.of(ControllerBlockEntity::new, BLOCK).build(null);
    public static final double CAPACITY = 8000;

    private final IManagedGridNode node = GridHelper.createManagedNode(this, (owner, changed) -> owner.setChanged()).setInWorldNode(true);
    private final List<ItemStack> patterns = new ArrayList<>();
    private double stored;

    public ControllerBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    @Override
    public void onLoad() {
        node.create(level, worldPosition);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        node.destroy();
    }

    @Override
    public IGridNode getGridNode(Direction side) {
        return node.getNode();
    }

    /** The encoded patterns the grid knows; add to it to teach the grid a pattern. */
    public List<ItemStack> getPatterns() {
        return patterns;
    }

    public double getAECurrentPower() {
        return stored;
    }

    public double extractAEPower(double amount, Actionable mode) {
        double taken = Math.clamp(amount, 0, stored);
        if (mode == Actionable.MODULATE) stored -= taken;
        return taken;
    }

    /** Stores what fits; returns the rest. */
    public double injectAEPower(double amount, Actionable mode) {
        double accepted = Math.clamp(amount, 0, CAPACITY - stored);
        if (mode == Actionable.MODULATE) stored += accepted;
        return amount - accepted;
    }
}
