// Stand-in for Minecraft's ItemStack: an item with a count and data components, saved through its codec.
package net.minecraft.world.item;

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
import net.minecraft.world.level.ItemLike;


public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new PatchedComponents());
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::write, ItemStack::read);
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(
            stack -> stack.isEmpty() ? new JsonObject() : write(stack),
            json -> json.isJsonObject() && json.getAsJsonObject().isEmpty() ? EMPTY : read(json));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> buffer.writeUtf(OPTIONAL_CODEC.write(stack).toString(), Integer.MAX_VALUE / 4),
            buffer -> OPTIONAL_CODEC.read(JsonParser.parseString(buffer.readUtf(Integer.MAX_VALUE / 4))));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> buffer.writeUtf(CODEC.write(stack).toString(), Integer.MAX_VALUE / 4),
            buffer -> CODEC.read(JsonParser.parseString(buffer.readUtf(Integer.MAX_VALUE / 4))));

    private final Item item;
    private int count;
    private final PatchedComponents components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, new PatchedComponents());
    }

    private ItemStack(Item item, int count, PatchedComponents components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public ItemStack getCraftingRemainingItem() {
        Item remainder = getItem().getCraftingRemainingItem();
        return remainder == null ? EMPTY : new ItemStack(remainder);
    }

    public Component getHoverName() {
        String name = get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        return name != null ? Component.literal(name) : getItem().getName(this);
    }

    public <T> T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public <T> T set(DataComponentType<? super T> type, T value) {
        return components.set(type, value);
    }

    public boolean has(DataComponentType<?> type) {
        return components.has(type);
    }

    public PatchedComponents getComponents() {
        return components;
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return NbtOps.INSTANCE.fromJson(write(this));
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        return OPTIONAL_CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
    }

    /** Decodes with the given codec, then refuses a stack that its persistent codec cannot write. */
    public static StreamCodec<RegistryFriendlyByteBuf, ItemStack> validatedStreamCodec(StreamCodec<RegistryFriendlyByteBuf, ItemStack> codec) {
        return StreamCodec.of(codec, buffer -> {
            ItemStack stack = codec.decode(buffer);
            if (!stack.isEmpty() && !CODEC.encodeStart(net.minecraft.util.NullOps.INSTANCE, stack).isSuccess())
                throw new io.netty.handler.codec.DecoderException("Item stack cannot be encoded");
            return stack;
        });
    }

    public boolean isItemEnabled(net.minecraft.world.flag.FeatureFlagSet features) {
        return true;
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty()) return first.isEmpty() && second.isEmpty();
        return first.getItem() == second.getItem() && first.components.equals(second.components);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.components.hashCode();
    }

    private static JsonElement write(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Item must not be minecraft:air");
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
        json.addProperty("count", stack.count);
        if (!stack.components.isEmpty()) json.add("components", stack.components.write());
        return json;
    }

    private static ItemStack read(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        ResourceLocation id = ResourceLocation.parse(object.get("id").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id) || id.equals(BuiltInRegistries.ITEM.getKey(Items.AIR)))
            throw new IllegalArgumentException("Unknown item " + id);
        int count = object.has("count") ? object.get("count").getAsInt() : 1;
        if (count <= 0) throw new IllegalArgumentException("Item count must be positive");
        PatchedComponents components = object.has("components")
                ? PatchedComponents.read(object.getAsJsonObject("components")) : new PatchedComponents();
        return new ItemStack(BuiltInRegistries.ITEM.get(id), count, components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
