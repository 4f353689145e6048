// Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener that rereads its resources from the manager.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
