// Stand-in for Refined Storage's ProcessingPatternState: a processing pattern's input and output slots (items or fluids).
package com.refinedmods.refinedstorage.common.autocrafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.common.support.resource.FluidResource;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public record ProcessingPatternState(List<Optional<ProcessingIngredient>> inputs, List<Optional<ResourceAmount>> outputs) {
    public static final Codec<ProcessingPatternState> CODEC = Codec.of(state -> {
        JsonObject json = new JsonObject();
        json.add("inputs", writeSlots(state.inputs(), ingredient -> {
            JsonObject slot = writeAmount(ingredient.input());
            JsonArray alternatives = new JsonArray();
            ingredient.allowedAlternativeIds().forEach(id -> alternatives.add(id.toString()));
            slot.add("alternatives", alternatives);
            return slot;
        }));
        json.add("outputs", writeSlots(state.outputs(), ProcessingPatternState::writeAmount));
        return json;
    }, json -> new ProcessingPatternState(
            readSlots(json.getAsJsonObject().getAsJsonArray("inputs"), slot -> {
                List<ResourceLocation> alternatives = new ArrayList<>();
                slot.getAsJsonObject().getAsJsonArray("alternatives").forEach(id -> alternatives.add(ResourceLocation.parse(id.getAsString())));
                return new ProcessingIngredient(readAmount(slot), alternatives);
            }),
            readSlots(json.getAsJsonObject().getAsJsonArray("outputs"), ProcessingPatternState::readAmount)));

    public record ProcessingIngredient(ResourceAmount input, List<ResourceLocation> allowedAlternativeIds) {
    }

    private static <T> JsonArray writeSlots(List<Optional<T>> slots, Function<T, JsonElement> writer) {
        JsonArray json = new JsonArray();
        slots.forEach(slot -> json.add(slot.map(writer).orElseGet(JsonObject::new)));
        return json;
    }

    private static <T> List<Optional<T>> readSlots(JsonArray json, Function<JsonElement, T> reader) {
        List<Optional<T>> slots = new ArrayList<>();
        json.forEach(slot -> slots.add(slot.getAsJsonObject().isEmpty() ? Optional.empty() : Optional.of(reader.apply(slot))));
        return slots;
    }

    private static JsonObject writeAmount(ResourceAmount amount) {
        JsonObject json = new JsonObject();
        if (amount.resource() instanceof FluidResource fluid) json.add("fluid", FluidResource.CODEC.write(fluid));
        else json.add("item", ItemResource.CODEC.write((ItemResource) amount.resource()));
        json.addProperty("amount", amount.amount());
        return json;
    }

    private static ResourceAmount readAmount(JsonElement element) {
        JsonObject json = element.getAsJsonObject();
        return new ResourceAmount(json.has("fluid") ? FluidResource.CODEC.read(json.get("fluid"))
                : ItemResource.CODEC.read(json.get("item")), json.get("amount").getAsLong());
    }
}
