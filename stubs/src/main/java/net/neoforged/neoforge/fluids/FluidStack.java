// Stand-in for NeoForge's FluidStack: a fluid with an amount in mB and data components, saved through its codec.
package net.neoforged.neoforge.fluids;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.PatchedComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import java.util.Arrays;
import java.util.stream.Collectors;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0, new PatchedComponents());
    public static final Codec<FluidStack> CODEC = Codec.of(FluidStack::write, FluidStack::read);
    public static final Codec<FluidStack> OPTIONAL_CODEC = Codec.of(
            stack -> stack.isEmpty() ? new JsonObject() : write(stack),
            json -> json.isJsonObject() && json.getAsJsonObject().isEmpty() ? EMPTY : read(json));

    /**
     * Sends each stack as one JSON string, not NeoForge's binary layout of fluid id, amount and
     * component patch.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> buffer.writeUtf(OPTIONAL_CODEC.write(stack).toString(), Integer.MAX_VALUE / 4),
            buffer -> OPTIONAL_CODEC.read(JsonParser.parseString(buffer.readUtf(Integer.MAX_VALUE / 4))));
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> buffer.writeUtf(CODEC.write(stack).toString(), Integer.MAX_VALUE / 4),
            buffer -> CODEC.read(JsonParser.parseString(buffer.readUtf(Integer.MAX_VALUE / 4))));

    private final Fluid fluid;
    private int amount;
    private final PatchedComponents components;

    public FluidStack(Fluid fluid, int amount) {
        this(fluid, amount, new PatchedComponents());
    }

    private FluidStack(Fluid fluid, int amount, PatchedComponents components) {
        this.fluid = fluid;
        this.amount = amount;
        this.components = components;
    }

    public boolean isEmpty() {
        return fluid == null || fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    /**
     * No guard for EMPTY, which NeoForge throws on; the shared EMPTY still reads as empty here
     * because its fluid is null.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void grow(int amount) {
        this.amount += amount;
    }

    public void shrink(int amount) {
        this.amount -= amount;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount, components.copy());
    }

    public FluidStack copyWithAmount(int amount) {
        if (isEmpty()) return EMPTY;
        FluidStack copy = copy();
        copy.setAmount(amount);
        return copy;
    }

    public <T> T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    public <T> T set(DataComponentType<? super T> type, T value) {
        return components.set(type, value);
    }

    public PatchedComponents getComponents() {
        return components;
    }

    public Component getHoverName() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(getFluid());
        String english = Arrays.stream(id.getPath().split("[_/]"))
                .map(word -> word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
        return Component.translatableWithFallback("fluid." + id.getNamespace() + "." + id.getPath(), english);
    }

    /**
     * The registries argument goes unused; NeoForge builds registry-aware ops from it to encode
     * components.
     */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty FluidStack");
        return NbtOps.INSTANCE.fromJson(write(this));
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        return OPTIONAL_CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
    }

    public static boolean isSameFluid(FluidStack first, FluidStack second) {
        return first.getFluid() == second.getFluid();
    }

    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        if (first.isEmpty() || second.isEmpty()) return first.isEmpty() && second.isEmpty();
        return first.getFluid() == second.getFluid() && first.components.equals(second.components);
    }

    public static boolean matches(FluidStack first, FluidStack second) {
        return first.getAmount() == second.getAmount() && isSameFluidSameComponents(first, second);
    }

    public static int hashFluidAndComponents(FluidStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.getFluid().hashCode() + stack.components.hashCode();
    }

    private static JsonElement write(FluidStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Fluid must not be empty");
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.FLUID.getKey(stack.fluid).toString());
        json.addProperty("amount", stack.amount);
        if (!stack.components.isEmpty()) json.add("components", stack.components.write());
        return json;
    }

    private static FluidStack read(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        ResourceLocation id = ResourceLocation.parse(object.get("id").getAsString());
        if (!BuiltInRegistries.FLUID.containsKey(id) || BuiltInRegistries.FLUID.get(id) == Fluids.EMPTY)
            throw new IllegalArgumentException("Unknown fluid " + id);
        // A missing amount falls back to 1000 here, whereas NeoForge's codec requires the amount
        // field.
        int amount = object.has("amount") ? object.get("amount").getAsInt() : 1000;
        if (amount <= 0) throw new IllegalArgumentException("Fluid amount must be positive");
        PatchedComponents components = object.has("components")
                ? PatchedComponents.read(object.getAsJsonObject("components")) : new PatchedComponents();
        return new FluidStack(BuiltInRegistries.FLUID.get(id), amount, components);
    }

    @Override
    public String toString() {
        return getAmount() + " " + getFluid();
    }
}
