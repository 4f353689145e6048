/*
 * Server-side machine block with a horizontal facing that owns a PatternCompilerBlockEntity and
 * passes world events to it. Placement by a player sets the owner of the entity's network
 * connection. Neighbour updates report redstone changes, comparators read the entity's output, and
 * replacing the block drops the entity's contents. Only the server level gets a ticker, which runs
 * PatternCompilerBlockEntity.serverTick. A right-click on the server opens the entity's menu and
 * writes the block position into the menu's opening data.
 */
package com.jalvedex.patterncompiler.block;

import com.jalvedex.patterncompiler.PatternCompiler;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class PatternCompilerBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final MapCodec<PatternCompilerBlock> CODEC = simpleCodec(PatternCompilerBlock::new);

    public PatternCompilerBlock(Properties properties) { super(properties); }

    @Override protected MapCodec<PatternCompilerBlock> codec() { return CODEC; }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placer's horizontal look direction is flipped so the block's front faces the player:
        // a player looking north places a block whose FACING is south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new PatternCompilerBlockEntity(pos, state); }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker at all. createTickerHelper gives null unless the requested
        // type is COMPILER_ENTITY, so other block entity types at this block never tick through
        // here.
        return level.isClientSide ? null
            : createTickerHelper(type, PatternCompiler.COMPILER_ENTITY.get(), PatternCompilerBlockEntity::serverTick);
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The ServerPlayer test also acts as the side check: on the client, or when the block
        // entity is missing or of another class, no menu opens, yet the interaction still reports
        // success below.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof PatternCompilerBlockEntity entity)
            serverPlayer.openMenu(entity, buffer -> buffer.writeBlockPos(pos));
        // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a player placer with an existing network connection becomes its owner. Other
        // placing entities, or an entity whose connection is null, leave the owner unset.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof PatternCompilerBlockEntity entity
                && entity.networkConnection() != null) entity.networkConnection().setOwner(player);
    }

    @Override protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moved) {
        // This runs for every neighbour update, not only redstone changes, so redstoneChanged must
        // read the current signal itself and tolerate repeated calls.
        if (level.getBlockEntity(pos) instanceof PatternCompilerBlockEntity entity) entity.redstoneChanged();
    }

    @Override protected boolean hasAnalogOutputSignal(BlockState state) { return true; }

    @Override protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Comparators read 0 while no compiler entity exists at this position.
        return level.getBlockEntity(pos) instanceof PatternCompilerBlockEntity entity ? entity.comparatorOutput() : 0;
    }

    @Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The block-identity test skips state-only changes such as a new FACING value, so rotating
        // keeps the contents. Dropping happens before super.onRemove because the super call
        // removes the block entity once the block changes.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof PatternCompilerBlockEntity entity)
            entity.dropContents();
        super.onRemove(state, level, pos, newState, moved);
    }
}
