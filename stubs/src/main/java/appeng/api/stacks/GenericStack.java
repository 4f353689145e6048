// Stand-in for AE2's GenericStack: a key with an amount; its codecs write item or fluid stacks, and null as an empty object.
package appeng.api.stacks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public record GenericStack(AEKey what, long amount) {
    public static final Codec<GenericStack> NULLABLE_CODEC = Codec.of(GenericStack::write, GenericStack::read);
    public static final Codec<List<GenericStack>> NULLABLE_LIST_CODEC = Codec.of(list -> {
        JsonArray array = new JsonArray();
        list.forEach(stack -> array.add(write(stack)));
        return array;
    }, json -> {
        List<GenericStack> list = new ArrayList<>();
        json.getAsJsonArray().forEach(element -> list.add(read(element)));
        return Collections.unmodifiableList(list);
    });

    /** The stack of an item stack, or null for an empty stack. */
    public static GenericStack fromItemStack(ItemStack stack) {
        return stack.isEmpty() ? null : new GenericStack(AEItemKey.of(stack), stack.getCount());
    }

    private static JsonElement write(GenericStack stack) {
        if (stack == null) return new JsonObject();
        JsonObject json = new JsonObject();
        if (stack.what instanceof AEItemKey item) json.add("item", AEItemKey.CODEC.write(item));
        else json.add("fluid", AEFluidKey.CODEC.write((AEFluidKey) stack.what));
        json.addProperty("amount", stack.amount);
        return json;
    }

    private static GenericStack read(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        if (object.isEmpty()) return null;
        AEKey key = object.has("item") ? AEItemKey.CODEC.read(object.get("item")) : AEFluidKey.CODEC.read(object.get("fluid"));
        return new GenericStack(key, object.get("amount").getAsLong());
    }
}
