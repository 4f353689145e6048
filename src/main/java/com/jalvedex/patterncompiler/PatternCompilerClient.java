/*
 * Wires the mod's client-only parts to NeoForge: the compiler menu's screen, a tooltip renderer
 * for RecipePreview data, the compiler block entity renderer, a resource-reload hook for that
 * renderer, and a config screen. Each piece is a listener that runs only when its event fires.
 */
package com.jalvedex.patterncompiler;

import com.jalvedex.patterncompiler.client.gui.PatternCompilerScreen;
import com.jalvedex.patterncompiler.client.gui.RecipePreviewTooltip;
import com.jalvedex.patterncompiler.client.render.PatternCompilerRenderer;
import com.jalvedex.patterncompiler.network.RecipePreview;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Dist.CLIENT keeps this class from loading on a dedicated server, where the screen and renderer
 * classes are absent.
 */
@Mod(value = PatternCompiler.MODID, dist = Dist.CLIENT)
public final class PatternCompilerClient {
    public PatternCompilerClient(IEventBus bus, ModContainer container) {
        bus.addListener((RegisterMenuScreensEvent event) -> event.register(PatternCompiler.COMPILER_MENU.get(),
            (menu, inventory, title) -> new PatternCompilerScreen(menu, inventory, title)));
        // Maps the RecipePreview tooltip data type to the component that draws it.
        bus.addListener((RegisterClientTooltipComponentFactoriesEvent event) ->
            event.register(RecipePreview.class, RecipePreviewTooltip::new));
        bus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
            event.registerBlockEntityRenderer(PatternCompiler.COMPILER_ENTITY.get(), PatternCompilerRenderer::new));
        // The cast makes the method reference implement ResourceManagerReloadListener, so reload
        // runs after each resource reload.
        bus.addListener((RegisterClientReloadListenersEvent event) ->
            event.registerReloadListener((ResourceManagerReloadListener) PatternCompilerRenderer::reload));
        // Lets the mod list open NeoForge's generic config screen for this container.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }
}
