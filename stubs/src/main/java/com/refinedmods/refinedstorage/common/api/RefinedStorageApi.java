// Stand-in for Refined Storage's RefinedStorageApi: node containers and their providers, and patterns read back from pattern items.
package com.refinedmods.refinedstorage.common.api;

import com.refinedmods.refinedstorage.api.autocrafting.Ingredient;
import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.PatternLayout;
import com.refinedmods.refinedstorage.api.autocrafting.PatternType;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.api.support.network.ConnectionSink;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import com.refinedmods.refinedstorage.common.autocrafting.CraftingPatternState;
import com.refinedmods.refinedstorage.common.autocrafting.PatternState;
import com.refinedmods.refinedstorage.common.autocrafting.ProcessingPatternState;
import com.refinedmods.refinedstorage.common.autocrafting.SmithingTablePatternState;
import com.refinedmods.refinedstorage.common.autocrafting.StonecutterPatternState;
import com.refinedmods.refinedstorage.common.content.DataComponents;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class RefinedStorageApi {
    public static final RefinedStorageApi INSTANCE = new RefinedStorageApi();

    private RefinedStorageApi() {}

    public NetworkNodeContainerProvider createNetworkNodeContainerProvider() {
        return new NetworkNodeContainerProvider();
    }

    public ContainerBuilder createNetworkNodeContainer(BlockEntity owner, NetworkNode node) {
        return new ContainerBuilder(owner, node);
    }

    public boolean isEnergyRequired() {
        return true;
    }

    /** Resolves an encoded pattern item against the level's recipes, as the network would use it. */
    public Optional<Pattern> getPattern(ItemStack stack, Level level) {
        DataComponents components = DataComponents.INSTANCE;
        PatternState state = stack.get(components.getPatternState());
        if (state == null) return Optional.empty();
        return switch (state.type()) {
            case CRAFTING -> Optional.ofNullable(stack.get(components.getCraftingPatternState())).flatMap(crafting -> crafting(crafting, level));
            case PROCESSING -> Optional.ofNullable(stack.get(components.getProcessingPatternState())).flatMap(RefinedStorageApi::processing);
            case STONECUTTER -> Optional.ofNullable(stack.get(components.getStonecutterPatternState())).flatMap(cutting -> stonecutter(cutting, level));
            case SMITHING_TABLE -> Optional.ofNullable(stack.get(components.getSmithingTablePatternState())).flatMap(smithing -> smithing(smithing, level));
        };
    }

    private static Optional<Pattern> crafting(CraftingPatternState state, Level level) {
        CraftingInput grid = state.input().input();
        Optional<CraftingRecipe> found = level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING).stream()
                .map(RecipeHolder::value).filter(recipe -> recipe.matches(grid, level)).findFirst();
        if (found.isEmpty()) return Optional.empty();
        // Fuzzy mode: each slot accepts every item of the recipe ingredient it fills (in place, else the first free one that takes it).
        List<net.minecraft.world.item.crafting.Ingredient> free = new ArrayList<>(found.get().getIngredients());
        List<Ingredient> ingredients = new ArrayList<>();
        for (int slot = 0; slot < grid.size(); slot++) {
            ItemStack stack = grid.getItem(slot);
            if (stack.isEmpty()) continue;
            List<ResourceKey> inputs = List.of(ItemResource.ofItemStack(stack));
            int filled = slot < free.size() && free.get(slot) != null && free.get(slot).test(stack) ? slot : -1;
            for (int index = 0; filled < 0 && index < free.size(); index++)
                if (free.get(index) != null && free.get(index).test(stack)) filled = index;
            if (state.fuzzyMode() && filled >= 0) {
                inputs = Arrays.stream(free.get(filled).getItems()).map(ItemResource::ofItemStack).distinct()
                        .map(ResourceKey.class::cast).toList();
            }
            if (filled >= 0) free.set(filled, null);
            ingredients.add(new Ingredient(1, inputs));
        }
        return internal(ingredients, found.get().assemble(grid, level.registryAccess()));
    }

    private static Optional<Pattern> processing(ProcessingPatternState state) {
        List<Ingredient> ingredients = state.inputs().stream().flatMap(Optional::stream)
                .map(slot -> new Ingredient(slot.input().amount(), List.of(slot.input().resource()))).toList();
        List<ResourceAmount> outputs = state.outputs().stream().flatMap(Optional::stream).toList();
        return ingredients.isEmpty() || outputs.isEmpty() ? Optional.empty()
                : Optional.of(new Pattern(new PatternLayout(ingredients, outputs, PatternType.EXTERNAL)));
    }

    private static Optional<Pattern> stonecutter(StonecutterPatternState state, Level level) {
        SingleRecipeInput input = new SingleRecipeInput(state.input().toItemStack(1));
        return level.getRecipeManager().getAllRecipesFor(RecipeType.STONECUTTING).stream()
                .map(holder -> holder.value().matches(input, level) ? holder.value().assemble(input, level.registryAccess()) : ItemStack.EMPTY)
                .filter(result -> !result.isEmpty() && ItemResource.ofItemStack(result).equals(state.selectedOutput()))
                .findFirst().flatMap(result -> internal(List.of(single(state.input())), result));
    }

    private static Optional<Pattern> smithing(SmithingTablePatternState state, Level level) {
        SmithingRecipeInput input = new SmithingRecipeInput(state.template().toItemStack(1),
                state.base().toItemStack(1), state.addition().toItemStack(1));
        return level.getRecipeManager().getAllRecipesFor(RecipeType.SMITHING).stream()
                .filter(holder -> holder.value().matches(input, level)).findFirst()
                .flatMap(holder -> internal(List.of(single(state.template()), single(state.base()), single(state.addition())),
                        holder.value().assemble(input, level.registryAccess())));
    }

    private static Ingredient single(ItemResource resource) {
        return new Ingredient(1, List.of(resource));
    }

    private static Optional<Pattern> internal(List<Ingredient> ingredients, ItemStack result) {
        if (result.isEmpty()) return Optional.empty();
        List<ResourceAmount> outputs = List.of(new ResourceAmount(ItemResource.ofItemStack(result), result.getCount()));
        return Optional.of(new Pattern(new PatternLayout(ingredients, outputs, PatternType.INTERNAL)));
    }

    /** Builds the usual container of a block entity's node: it connects on all six sides. */
    public record ContainerBuilder(BlockEntity owner, NetworkNode node) {
        public InWorldNetworkNodeContainer build() {
            return new InWorldNetworkNodeContainer() {
                @Override
                public boolean isRemoved() {
                    return owner.isRemoved();
                }

                @Override
                public NetworkNode getNode() {
                    return node;
                }

                @Override
                public BlockState getBlockState() {
                    return owner.getBlockState();
                }

                @Override
                public GlobalPos getPosition() {
                    // The dimension is always the overworld in this stub, whatever level the owner
                    // is in, whereas Refined Storage reports the block entity's own dimension, so
                    // nodes in other dimensions share keys by position alone here.
                    return GlobalPos.of(ResourceLocation.withDefaultNamespace("overworld"), owner.getBlockPos());
                }

                @Override
                public BlockPos getLocalPosition() {
                    return owner.getBlockPos();
                }

                @Override
                public String getName() {
                    return BuiltInRegistries.BLOCK.getKey(owner.getBlockState().getBlock()).toString();
                }

                @Override
                public int getPriority() {
                    return 0;
                }

                @Override
                public Object createKey() {
                    return getPosition();
                }

                @Override
                public void addOutgoingConnections(ConnectionSink sink) {
                    for (Direction direction : Direction.values())
                        sink.tryConnect(owner.getBlockPos().relative(direction), direction.getOpposite());
                }

                @Override
                public boolean canAcceptIncomingConnection(Direction incomingDirection, BlockState connectingState) {
                    return true;
                }
            };
        }
    }
}
