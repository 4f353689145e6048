/*
 * Contract for a storage-system integration: it turns recipe plans into pattern items, reads
 * signatures back from existing patterns, scans a network against demanded plans, and wires up the
 * block entity's connection and capabilities.
 */
package com.jalvedex.patterncompiler.pattern;

import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.network.CompilerNetworkConnection;
import com.jalvedex.patterncompiler.network.NetworkSnapshot;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipePlan;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public interface PatternBackend {
    String id();
    Component name();
    ItemStack blankPattern();
    /**
     * By default only crafting recipes may accept substitute ingredients.
     */
    default boolean supportsSubstitutions(final RecipeKind kind) { return kind == RecipeKind.CRAFTING; }
    String unsupportedReason(RecipePlan plan);
    ItemStack encode(RecipePlan plan, ServerLevel level);
    Optional<PatternSignature> signature(ItemStack item, ServerLevel level);
    /**
     * A pattern matches when its decoded signature equals the plan's signature, so an item with no
     * readable signature never matches.
     */
    default boolean matches(final ItemStack item, final RecipePlan plan, final ServerLevel level) {
        return signature(item, level).filter(plan.signature()::equals).isPresent();
    }
    NetworkSnapshot scan(ServerLevel level, BlockPos controllerPos, Collection<RecipePlan> demand);
    CompilerNetworkConnection createConnection(PatternCompilerBlockEntity blockEntity);
    void registerCapabilities(RegisterCapabilitiesEvent event);
}
