// Stand-in for NeoForge's ConfigurationScreen: the generated screen of a mod's configs.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    /**
     * The parent screen is ignored in this stub, unlike NeoForge, which returns to it when this
     * screen closes.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
    }
}
