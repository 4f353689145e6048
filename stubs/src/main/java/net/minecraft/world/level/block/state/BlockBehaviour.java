// Stand-in for Minecraft's BlockBehaviour: the block hooks a world calls (use, neighbour change, signals, removal).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moved) {
    }

    protected boolean hasAnalogOutputSignal(BlockState state) {
        return false;
    }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return 0;
    }

    protected int getSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    public static final class Properties {
        private MapColor mapColor = MapColor.NONE;
        private float strength;
        private boolean occludes = true;
        private boolean requiresCorrectTool;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties strength(float strength) {
            this.strength = strength;
            return this;
        }

        public Properties noOcclusion() {
            this.occludes = false;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectTool = true;
            return this;
        }

        public boolean requiresCorrectTool() {
            return requiresCorrectTool;
        }
    }
}
