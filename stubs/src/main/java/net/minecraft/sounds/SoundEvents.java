// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent BEACON_AMBIENT = new SoundEvent(ResourceLocation.withDefaultNamespace("block.beacon.ambient"));
    /**
     * Direct holders outside any registry; the game's are registry references.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("block.note_block.hat")));
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("block.note_block.chime")));

    private SoundEvents() {}
}
