/*
 * Starts the mod through `ExampleHost` and checks what registration left behind. It checks the
 * block, item and menu ids, the item's tooltip, and the creative tab. It also checks the config
 * and config screen attached to the shared mod container, the pattern backends, and the compiler's
 * energy and item capabilities.
 */
package com.jalvedex.patterncompiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jalvedex.patterncompiler.example.ExampleHost;
import com.jalvedex.patterncompiler.pattern.PatternBackendRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void theModRegistersItsContentConfigBackendsAndCapabilities() {
        // Building the host loads the mod the first time; any later test in the same JVM reuses
        // that registration.
        ExampleHost host = new ExampleHost();
        var id = ResourceLocation.fromNamespaceAndPath(PatternCompiler.MODID, "pattern_compiler");
        // The block, its item and its menu all share one id, pattern_compiler.
        assertSame(PatternCompiler.COMPILER.get(), BuiltInRegistries.BLOCK.get(id));
        assertSame(PatternCompiler.COMPILER.get(), ((BlockItem) BuiltInRegistries.ITEM.get(id)).getBlock());
        List<Component> tooltip = new ArrayList<>();
        // The tooltip is checked with an empty stack, so these lines do not depend on the stack's
        // contents.
        PatternCompiler.COMPILER_ITEM.get().appendHoverText(ItemStack.EMPTY, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("Finds a target's recipe tree and encodes the missing patterns.",
                "Place beside an AE2 or Refined Storage network."), tooltip.stream().map(Component::getString).toList());
        assertEquals("Pattern Compiler", PatternCompiler.TAB.get().getDisplayName().getString());
        assertSame(PatternCompiler.COMPILER_ITEM.get(), PatternCompiler.TAB.get().getDisplayItems().getFirst().getItem());
        assertSame(PatternCompiler.COMPILER_MENU.get(), BuiltInRegistries.MENU.get(id));
        // Exactly one COMMON config, built from `Config.SPEC`.
        assertEquals(List.of(new ModConfig(ModConfig.Type.COMMON, Config.SPEC, PatternCompiler.MODID)), ExampleHost.CONTAINER.getConfigs());
        assertInstanceOf(ConfigurationScreen.class, ExampleHost.CONTAINER.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow().createScreen(ExampleHost.CONTAINER, null));
        // Only these two backends, in this order, even though the host also declares create,
        // immersiveengineering and others as loaded.
        assertEquals(List.of("ae2", "refinedstorage"), PatternBackendRegistry.ids());
        // The capability returns the entity's own energy object rather than a wrapper.
        assertSame(host.compiler().energy(), host.level.getCapability(Capabilities.EnergyStorage.BLOCK, ExampleHost.COMPILER, Direction.UP));
        assertNotNull(host.level.getCapability(Capabilities.ItemHandler.BLOCK, ExampleHost.COMPILER, Direction.UP));
    }
}
