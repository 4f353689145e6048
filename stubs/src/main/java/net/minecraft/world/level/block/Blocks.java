// Stand-in for Minecraft's Blocks: the vanilla blocks the project, its example and its tests name.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every block but the redstone block is a plain Block with default properties, so sand does not
 * fall and TNT does not ignite, unlike the game's.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block TNT = register("tnt", new Block(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of()) {
        @Override
        protected int getSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
            return 15;
        }
    });

    private Blocks() {}

    public static void bootstrap() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
