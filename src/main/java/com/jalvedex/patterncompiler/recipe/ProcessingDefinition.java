/*
 * Holds a processing instruction whose item and fluid stacks are checked and copied when it is
 * built and copied again whenever they are read, so the record's own stacks cannot be changed from
 * outside. The canonical constructor enforces the text lengths, non-empty stacks, the amount range
 * and the count of entries per side. save writes each stack with a count of 1 and keeps the real
 * amount in a separate integer, and load reads that form back and passes it through the same
 * constructor. toPlan turns the instruction into a RecipePlan of kind PROCESSING.
 */
package com.jalvedex.patterncompiler.recipe;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.NullOps;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/** Immutable, serialisable processing instruction. */
public record ProcessingDefinition(
		String name,
		String source,
		List<ItemStack> inputs,
		List<ItemStack> outputs,
		List<FluidStack> fluidInputs,
		List<FluidStack> fluidOutputs,
		String notes) {
	/**
	 * Upper limit on the entries of one list, on the combined item and fluid entries of each side,
	 * and on each stored list that load reads.
	 */
	public static final int MAX_SLOTS = 81;
	/**
	 * Inclusive upper limit for any item count or fluid amount, checked by amount().
	 */
	public static final int MAX_AMOUNT = 1_000_000_000;

	public ProcessingDefinition(String name,
			String source,
			List<ItemStack> inputs,
			List<ItemStack> outputs,
			List<FluidStack> fluidInputs,
			List<FluidStack> fluidOutputs,
			String notes) {
		// The parameters are reassigned before the fields are set, so the fields hold the checked
		// copies. A null text throws NullPointerException, and text over its length throws
		// IllegalArgumentException.
		name = text(name, 128);
		source = text(source, 256);
		notes = text(notes, 2048);
		inputs = items(inputs);
		outputs = items(outputs);
		fluidInputs = fluids(fluidInputs);
		fluidOutputs = fluids(fluidOutputs);
		// Items and fluids are counted together on each side. For example, 0 items plus 2 fluid
		// inputs passes, while 80 items plus 2 fluids makes 82 and throws.
		if (inputs.size() + fluidInputs.size() < 1 || inputs.size() + fluidInputs.size() > MAX_SLOTS
				|| outputs.size() + fluidOutputs.size() < 1 || outputs.size() + fluidOutputs.size() > MAX_SLOTS)
			throw new IllegalArgumentException("A processing instruction needs 1 to 81 inputs and outputs.");
		this.name = name;
		this.source = source;
		this.inputs = inputs;
		this.outputs = outputs;
		this.fluidInputs = fluidInputs;
		this.fluidOutputs = fluidOutputs;
		this.notes = notes;
	}

	/**
	 * Each call returns new copies in an unmodifiable list, so a caller can change the returned
	 * stacks without changing the record. The other three list accessors work the same way.
	 */
	@Override
	public List<ItemStack> inputs() {
		return inputs.stream().map(ItemStack::copy).toList();
	}

	@Override
	public List<ItemStack> outputs() {
		return outputs.stream().map(ItemStack::copy).toList();
	}

	@Override
	public List<FluidStack> fluidInputs() {
		return fluidInputs.stream().map(FluidStack::copy).toList();
	}

	@Override
	public List<FluidStack> fluidOutputs() {
		return fluidOutputs.stream().map(FluidStack::copy).toList();
	}

	/**
	 * Lays the inputs out at most 3 wide, with rows computed as ceil(n / width). With 7 inputs the
	 * width is 3 and the rows are (7 + 2) / 3 = 3. With 2 inputs it is 2 by 1. When there are only
	 * fluid inputs the width is 0, and the guard keeps the division from running. Each input
	 * becomes a single-stack alternative list.
	 */
	public RecipePlan toPlan(ResourceLocation id) {
		int width = Math.min(3, inputs.size());
		return new RecipePlan(id, RecipeKind.PROCESSING, name, ItemStack.EMPTY, width,
				width == 0 ? 0 : (inputs.size() + width - 1) / width, inputs, outputs,
				inputs.stream().map(stack -> List.of(stack.copy())).toList(), "", null)
				.withFluids(fluidInputs, fluidOutputs)
				.withProcessingNotes(notes);
	}

	/**
	 * Each stack entry stores "Amount" beside a "Stack" compound, and the real size lives only in
	 * "Amount".
	 */
	public CompoundTag save(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		tag.putString("Name", name);
		tag.putString("Source", source);
		tag.putString("Notes", notes);
		tag.put("Inputs", saveItems(registries, inputs));
		tag.put("Outputs", saveItems(registries, outputs));
		tag.put("FluidInputs", saveFluids(registries, fluidInputs));
		tag.put("FluidOutputs", saveFluids(registries, fluidOutputs));
		return tag;
	}

	/**
	 * Every loaded value goes back through the constructor, so stored data must pass the same
	 * checks as new data. A missing list key throws in list().
	 */
	public static ProcessingDefinition load(HolderLookup.Provider registries, CompoundTag tag) {
		return new ProcessingDefinition(tag.getString("Name"), tag.getString("Source"),
				loadItems(registries, list(tag, "Inputs")), loadItems(registries, list(tag, "Outputs")),
				loadFluids(registries, list(tag, "FluidInputs")), loadFluids(registries, list(tag, "FluidOutputs")),
				tag.getString("Notes"));
	}

	/**
	 * Requires the key to exist as a list. The size check stops a stored list with more than 81
	 * entries before any of its stacks are parsed.
	 */
	private static ListTag list(CompoundTag tag, String key) {
		if (!tag.contains(key, Tag.TAG_LIST))
			throw new IllegalArgumentException("Missing resource list");
		ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
		if (list.size() > MAX_SLOTS)
			throw new IllegalArgumentException("Too many resources");
		return list;
	}

	/**
	 * The stack is normalised to a count of 1, so the stack encoding never sees the real amount.
	 * Counts up to MAX_AMOUNT travel only in the "Amount" integer.
	 */
	private static ListTag saveItems(HolderLookup.Provider registries, List<ItemStack> values) {
		ListTag result = new ListTag();
		for (ItemStack stack : values) {
			ItemStack normalized = stack.copyWithCount(1);
			// A dry-run encode whose result is thrown away. getOrThrow fails here if the stack
			// cannot be encoded, before anything is added to the list.
			ItemStack.CODEC.encodeStart(registries.createSerializationContext(NullOps.INSTANCE), normalized).getOrThrow();
			CompoundTag entry = new CompoundTag();
			entry.putInt("Amount", stack.getCount());
			entry.put("Stack", normalized.save(registries));
			result.add(entry);
		}
		return result;
	}

	/**
	 * The fluid counterpart of saveItems: the amount is normalised to 1 and stored separately.
	 */
	private static ListTag saveFluids(HolderLookup.Provider registries, List<FluidStack> values) {
		ListTag result = new ListTag();
		for (FluidStack stack : values) {
			FluidStack normalized = stack.copyWithAmount(1);
			FluidStack.CODEC.encodeStart(registries.createSerializationContext(NullOps.INSTANCE), normalized).getOrThrow();
			CompoundTag entry = new CompoundTag();
			entry.putInt("Amount", stack.getAmount());
			entry.put("Stack", normalized.save(registries));
			result.add(entry);
		}
		return result;
	}

	/**
	 * The element cast relies on list() having asked for compound elements. The amount is checked
	 * before parsing, and the parsed stack then gets its real count back.
	 */
	private static List<ItemStack> loadItems(HolderLookup.Provider registries, ListTag values) {
		return values.stream().map(value -> {
			CompoundTag entry = (CompoundTag) value;
			int amount = amount(entry.getInt("Amount"));
			return ItemStack.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE),
					entry.getCompound("Stack")).getOrThrow().copyWithCount(amount);
		}).toList();
	}

	private static List<FluidStack> loadFluids(HolderLookup.Provider registries, ListTag values) {
		return values.stream().map(value -> {
			CompoundTag entry = (CompoundTag) value;
			int amount = amount(entry.getInt("Amount"));
			return FluidStack.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE),
					entry.getCompound("Stack")).getOrThrow().copyWithAmount(amount);
		}).toList();
	}

	/**
	 * The list size is checked before any stack is examined. Each stack must be non-empty and have
	 * a valid count, and it is copied into an unmodifiable list.
	 */
	private static List<ItemStack> items(List<ItemStack> values) {
		if (values.size() > MAX_SLOTS)
			throw new IllegalArgumentException("Too many items");
		return values.stream().map(stack -> {
			if (stack.isEmpty())
				throw new IllegalArgumentException("Empty item input or output");
			amount(stack.getCount());
			return stack.copy();
		}).toList();
	}

	private static List<FluidStack> fluids(List<FluidStack> values) {
		if (values.size() > MAX_SLOTS)
			throw new IllegalArgumentException("Too many fluids");
		return values.stream().map(stack -> {
			if (stack.isEmpty())
				throw new IllegalArgumentException("Empty fluid input or output");
			amount(stack.getAmount());
			return stack.copy();
		}).toList();
	}

	/**
	 * Accepts 1 through 1,000,000,000 inclusive. Zero or a negative value, for example from a
	 * missing "Amount" key, throws.
	 */
	private static int amount(int amount) {
		if (amount < 1 || amount > MAX_AMOUNT)
			throw new IllegalArgumentException("Amounts must be between 1 and 1000000000");
		return amount;
	}

	/**
	 * The length check counts UTF-16 chars against the limit, so a text of exactly the limit is
	 * accepted.
	 */
	private static String text(String text, int maximum) {
		Objects.requireNonNull(text);
		if (text.length() > maximum)
			throw new IllegalArgumentException("Processing text is too long");
		return text;
	}
}
