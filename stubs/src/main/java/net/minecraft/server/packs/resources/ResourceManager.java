// Stand-in for Minecraft's ResourceManager: opens a resource of the loaded packs (assets/NAMESPACE/PATH) as text.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceManager {
    BufferedReader openAsReader(ResourceLocation location) throws IOException;
}
