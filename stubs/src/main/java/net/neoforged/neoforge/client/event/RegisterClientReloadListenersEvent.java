// Stand-in for NeoForge's RegisterClientReloadListenersEvent: adds reload listeners to the client's resource manager.
package net.neoforged.neoforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final ReloadableResourceManager manager;

    public RegisterClientReloadListenersEvent(ReloadableResourceManager manager) {
        this.manager = manager;
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        manager.registerReloadListener(listener);
    }
}
