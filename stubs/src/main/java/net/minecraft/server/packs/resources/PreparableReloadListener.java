// Stand-in for Minecraft's PreparableReloadListener: something reloaded with the resource packs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
