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
    protected BlockBehaviour(Properties properties) {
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

    /**
     * Every setter here ignores its argument and returns this, so blocks keep no properties,
     * unlike Minecraft, where they set strength, map colour, occlusion and tool needs.
     */
    public static final class Properties {
        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            return this;
        }

        public Properties strength(float strength) {
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            return this;
        }
    }
}
