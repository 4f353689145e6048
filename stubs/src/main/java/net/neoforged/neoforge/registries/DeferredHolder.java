// Stand-in for NeoForge's DeferredHolder: an entry that exists once its registry has been filled.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        // Unbound throws IllegalStateException here; NeoForge throws NullPointerException.
        if (value == null) throw new IllegalStateException("Registry entry not present: " + id);
        return value;
    }
}
