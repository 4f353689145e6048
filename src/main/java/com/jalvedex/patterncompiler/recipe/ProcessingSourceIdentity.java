/*
 * Turns a JEI processing recipe, given as its category and ordered slots of item and fluid
 * alternatives, into a stable resource location. The of method encodes each non-empty stack with
 * registry-aware codecs, normalises the JSON through canonical, and hashes the combined text with
 * SHA-256, so equal inputs give equal locations.
 */
package com.jalvedex.patterncompiler.recipe;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/** Deterministic identities for recipes of one JEI processing category. */
public final class ProcessingSourceIdentity {
	/** One slot with its item and fluid alternatives. */
	public record Slot(String role, List<ItemStack> items, List<FluidStack> fluids) {
	}

	private ProcessingSourceIdentity() {
	}

	/**
	 * Slot order and roles change the hash, but the order of alternatives inside a slot does not,
	 * since variants are sorted first; a stack the codec cannot encode makes getOrThrow throw.
	 */
	public static ResourceLocation of(ResourceLocation category,
			List<Slot> slots,
			HolderLookup.Provider registries) {
		RegistryOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
		StringBuilder data = new StringBuilder(category.toString());
		for (Slot slot : slots) {
			data.append('|').append(slot.role()).append(':');
			List<String> variants = new ArrayList<>();
			// Stacks are encoded at count or amount one with the real quantity as a prefix, so
			// four of an item becomes i4: followed by its JSON.
			for (ItemStack stack : slot.items())
				if (!stack.isEmpty())
					variants.add("i" + stack.getCount() + ":"
							+ canonical(ItemStack.CODEC.encodeStart(ops, stack.copyWithCount(1)).getOrThrow()));
			for (FluidStack stack : slot.fluids())
				if (!stack.isEmpty())
					variants.add("f" + stack.getAmount() + ":"
							+ canonical(FluidStack.CODEC.encodeStart(ops, stack.copyWithAmount(1)).getOrThrow()));
			// The length prefix keeps the boundaries between variants unambiguous in the hashed
			// text.
			variants.stream().sorted().forEach(value -> data.append(value.length()).append(':').append(value));
		}
		try {
			String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
					.digest(data.toString().getBytes(StandardCharsets.UTF_8)));
			String path = category.getPath();
			// Capping the category path at 96 characters bounds the location length before the
			// 64-character hex hash is added.
			if (path.length() > 96)
				path = path.substring(0, 96);
			return ResourceLocation.fromNamespaceAndPath(category.getNamespace(), path + "/jei/" + hash);
		} catch (NoSuchAlgorithmException impossible) {
			throw new IllegalStateException(impossible);
		}
	}

	/** Serialises JSON with object keys in sorted order. */
	private static String canonical(JsonElement json) {
		// Sorted keys make the text independent of the order in which the codec wrote fields.
		if (json.isJsonObject())
			return json.getAsJsonObject().entrySet().stream().sorted(Map.Entry.comparingByKey())
					.map(entry -> new com.google.gson.JsonPrimitive(entry.getKey()).toString() + ":"
							+ canonical(entry.getValue()))
					.collect(Collectors.joining(",", "{", "}"));
		if (json.isJsonArray())
			return StreamSupport.stream(json.getAsJsonArray().spliterator(), false)
					.map(ProcessingSourceIdentity::canonical).collect(Collectors.joining(",", "[", "]"));
		return json.toString();
	}
}
