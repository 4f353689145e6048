// Stand-in for Minecraft's Level: a world of block states and block entities, with redstone signals, neighbour updates and game time.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The world is a map from positions to states and block entities; a position not stored reads as
 * air, and every position counts as loaded.
 */
public abstract class Level {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public abstract RegistryAccess registryAccess();

    public abstract RecipeManager getRecipeManager();

    public long getGameTime() {
        return gameTime;
    }

    public FeatureFlagSet enabledFeatures() {
        return new FeatureFlagSet();
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets a block state as the game does: the old block is told it is removed, a block entity is made, neighbours are updated. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: neighbours are always updated and nothing is sent to clients,
        // whatever bits the caller passes.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        if (old.getBlock() != state.getBlock()) old.onRemove(this, pos, state, false);
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null) entity.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock block) setBlockEntity(block.newBlockEntity(pos, state));
        updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity entity) {
        BlockEntity old = blockEntities.put(entity.getBlockPos(), entity);
        if (old != null && old != entity) old.setRemoved();
        entity.setLevel(this);
        entity.clearRemoved();
        entity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity entity = blockEntities.remove(pos);
        if (entity != null) entity.setRemoved();
    }

    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    public void updateNeighborsAt(BlockPos pos, Block source) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, source, pos, false);
        }
    }

    /**
     * Does nothing here, where the game updates comparators next to the block.
     */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block source) {
    }

    /**
     * Only the neighbour's own signal counts; the game also adds power conducted into a solid
     * block from its own neighbours.
     */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values())
            if (getSignal(pos.relative(direction), direction) > 0) return true;
        return false;
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public List<Entity> entities() {
        return List.copyOf(entities);
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity entity = getBlockEntity(pos);
        return entity == null ? null : capability.get(entity, context);
    }

    public void invalidateCapabilities(BlockPos pos) {
    }
}
