// Stand-in for Minecraft's Minecraft: the client, with its font, resources, screen (the GUI is 640 x 360), level and player.
package net.minecraft.client;

import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

/**
 * Keeps one lazily created client, and always initialises a screen at a fixed 640 x 360. Minecraft
 * instead takes the GUI size from the scaled window.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360;
    private static Minecraft instance;
    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public ReloadableResourceManager getResourceManager() {
        return resourceManager;
    }

    public void reloadResourcePacks() {
        resourceManager.reload();
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return TextureAtlasSprite::new;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
