/*
 * Builds, for each server level, an index from produced item stacks and fluids to the recipes that
 * make them, a bounded slice of recipes per server tick. refresh, called at the start of most
 * public methods, notices a different recipe collection or a newly registered adapter, then clears
 * every index and cache, restarts the recipe iterator and bumps generation. tickIndex drains that
 * iterator and asks the first matching adapter (registered extensions, then built-ins) for each
 * recipe's outputs. Lookups build id-sorted views lazily, and these are dropped whenever their
 * entry grows. Ingredient alternatives are cached only after indexing has finished.
 */
package com.jalvedex.patterncompiler.recipe;

import com.jalvedex.patterncompiler.compat.ae2.AE2RecipeAdapter;
import com.jalvedex.patterncompiler.compat.create.CreateRecipeAdapter;
import com.jalvedex.patterncompiler.compat.extendedae.ExtendedAERecipeAdapter;
import com.jalvedex.patterncompiler.compat.immersiveengineering.ImmersiveEngineeringRecipeAdapter;
import com.jalvedex.patterncompiler.compat.pneumaticcraft.PneumaticCraftRecipeAdapter;
import com.jalvedex.patterncompiler.pattern.FluidKey;
import com.jalvedex.patterncompiler.pattern.StackKey;
import com.jalvedex.patterncompiler.recipe.adapters.RecipeAdapter;
import com.jalvedex.patterncompiler.recipe.adapters.VanillaRecipeAdapter;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;
import net.neoforged.neoforge.fluids.FluidStack;

import org.slf4j.Logger;

/** Indexes server recipes by the items and fluids they produce. */
public final class RecipeDiscoveryService {
	/**
	 * Per-tick budget: at most 4096 recipes and about 2 ms, with at least one recipe always
	 * processed so indexing keeps moving.
	 */
	private static final int INDEX_RECIPES_PER_TICK = 4096;
	private static final long INDEX_NANOS_PER_TICK = 2_000_000L;
	/**
	 * Cache caps on stored (ingredient, amount) entries and on the total stacks across them. Going
	 * past either clears the whole cache rather than evicting entries.
	 */
	private static final int MAX_CACHED_INGREDIENT_AMOUNTS = 256;
	private static final int MAX_CACHED_ALTERNATIVES = 16_384;
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Weak keys let an unloaded level's service be collected. For that to work, a service holds
	 * its level only through a WeakReference.
	 */
	private static final Map<ServerLevel, RecipeDiscoveryService> SERVICES = new WeakHashMap<>();
	private static final List<RecipeAdapter> EXTENSIONS = new ArrayList<>();
	/**
	 * Raised on every registration, so each service's next refresh rebuilds against the new
	 * adapter set.
	 */
	private static long adapterGeneration;

	private final WeakReference<ServerLevel> levelReference;
	private final List<RecipeAdapter> builtins = new ArrayList<>();
	/**
	 * Holders are listed in indexing order, with each holder at most once per key.
	 * sortedCandidates caches the id-sorted copy, and that copy is removed whenever the list
	 * grows.
	 */
	private final Map<StackKey, List<RecipeHolder<?>>> byOutput = new HashMap<>();
	private final Map<FluidKey, List<RecipeHolder<?>>> byFluidOutput = new HashMap<>();
	private final Map<FluidKey, List<RecipeHolder<?>>> sortedFluidCandidates = new HashMap<>();
	private final Map<StackKey, List<RecipeHolder<?>>> sortedCandidates = new HashMap<>();
	/**
	 * Groups every indexed output key by its item for outputVariants. The LinkedHashSet keeps
	 * discovery order and drops duplicate keys.
	 */
	private final Map<Item, Set<StackKey>> outputsByItem = new HashMap<>();
	private final Map<Item, List<StackKey>> sortedOutputVariants = new HashMap<>();
	/**
	 * Keyed by Ingredient identity rather than equality, then by the requested amount.
	 */
	private final Map<Ingredient, Map<Integer, List<ItemStack>>> ingredientAlternatives = new IdentityHashMap<>();
	private int cachedIngredientAmounts;
	private int cachedAlternatives;
	private Collection<RecipeHolder<?>> recipeCollection;
	private Iterator<RecipeHolder<?>> pending = List.<RecipeHolder<?>>of().iterator();
	private long generation;
	/**
	 * Starts at -1 so the first refresh never matches adapterGeneration, which begins at 0.
	 */
	private long observedAdapterGeneration = -1L;
	private int lastTick = Integer.MIN_VALUE;

	/**
	 * Vanilla is added last, so a matching mod adapter claims a recipe first. The closing refresh
	 * starts indexing at once.
	 */
	private RecipeDiscoveryService(ServerLevel level) {
		this.levelReference = new WeakReference<>(level);
		if (ModList.get().isLoaded("ae2"))
			builtins.add(new AE2RecipeAdapter());
		if (ModList.get().isLoaded("create"))
			builtins.add(new CreateRecipeAdapter());
		if (ModList.get().isLoaded("extendedae"))
			builtins.add(new ExtendedAERecipeAdapter());
		if (ModList.get().isLoaded("pneumaticcraft"))
			builtins.add(new PneumaticCraftRecipeAdapter());
		if (ModList.get().isLoaded("immersiveengineering"))
			builtins.add(new ImmersiveEngineeringRecipeAdapter());
		builtins.add(new VanillaRecipeAdapter());
		refresh();
	}

	public static RecipeDiscoveryService forLevel(ServerLevel level) {
		return SERVICES.computeIfAbsent(level, RecipeDiscoveryService::new);
	}

	/**
	 * Every existing service re-indexes all recipes on its next refresh after this.
	 */
	public static void registerAdapter(RecipeAdapter adapter) {
		EXTENSIONS.add(Objects.requireNonNull(adapter));
		adapterGeneration++;
	}

	/** Advances indexing by a bounded number of complete recipes. */
	public void tickIndex() {
		// refresh runs first, so a rebuild restarts the slice. Because it resets lastTick, that
		// same tick can still do work.
		ServerLevel level = level();
		refresh();
		int tick = level.getServer().getTickCount();
		// Limits indexing to one slice per server tick, however many times this is called.
		if (lastTick == tick)
			return;
		lastTick = tick;
		long deadline = System.nanoTime() + INDEX_NANOS_PER_TICK;
		int processed = 0;
		while (pending.hasNext()
				&& processed < INDEX_RECIPES_PER_TICK
				&& (processed == 0 || System.nanoTime() < deadline)) {
			RecipeHolder<?> holder = pending.next();
			processed++;
			try {
				RecipeAdapter adapter = adapterFor(holder);
				// Without an adapter, only getResultItem is indexed and fluid outputs are never
				// discovered.
				List<ItemStack> outputs = adapter == null
						? List.of(holder.value().getResultItem(level.registryAccess()))
						: adapter.discoverOutputs(holder, level);
				// Deduplicates within one recipe, so a recipe listing the same stack twice is
				// added to that key once.
				Set<StackKey> seen = new HashSet<>();
				for (ItemStack output : outputs) {
					if (output.isEmpty())
						continue;
					StackKey key = new StackKey(output);
					if (!seen.add(key))
						continue;
					byOutput.computeIfAbsent(key, ignored -> new ArrayList<>()).add(holder);
					sortedCandidates.remove(key);
					outputsByItem.computeIfAbsent(output.getItem(), ignored -> new LinkedHashSet<>()).add(key);
					sortedOutputVariants.remove(output.getItem());
				}
				if (adapter != null) {
					Set<FluidKey> fluidSeen = new HashSet<>();
					for (FluidStack output : adapter.discoverFluidOutputs(holder, level)) {
						if (output.isEmpty())
							continue;
						FluidKey key = new FluidKey(output);
						if (!fluidSeen.add(key))
							continue;
						byFluidOutput.computeIfAbsent(key, ignored -> new ArrayList<>()).add(holder);
						sortedFluidCandidates.remove(key);
					}
				}
			} catch (RuntimeException exception) {
				LOGGER.debug("Recipe {} cannot expose a fixed result", holder.id(), exception);
			}
		}
	}

	/**
	 * Turns false again whenever refresh restarts indexing.
	 */
	public boolean ready() {
		refresh();
		return !pending.hasNext();
	}

	/** Changes when the server recipe collection or the adapter set does. */
	public long generation() {
		refresh();
		return generation;
	}

	/**
	 * While indexing is unfinished the result may be partial. Sorting by id string gives a stable
	 * order, which is cached until the key gains a holder or the index is rebuilt.
	 */
	public List<RecipeHolder<?>> candidates(ItemStack output) {
		refresh();
		if (output.isEmpty())
			return List.of();
		StackKey key = new StackKey(output);
		List<RecipeHolder<?>> result = byOutput.get(key);
		if (result == null)
			return List.of();
		return sortedCandidates.computeIfAbsent(key, ignored -> result.stream()
				.sorted(Comparator.comparing(holder -> holder.id().toString())).toList());
	}

	public List<RecipeHolder<?>> candidates(FluidStack output) {
		refresh();
		if (output.isEmpty())
			return List.of();
		FluidKey key = new FluidKey(output);
		List<RecipeHolder<?>> result = byFluidOutput.get(key);
		return result == null ? List.of() : sortedFluidCandidates.computeIfAbsent(key,
				ignored -> result.stream().sorted(Comparator.comparing(holder -> holder.id().toString())).toList());
	}

	/**
	 * Returns every indexed output stack of the given item that at least one
	 * recipe produces.
	 */
	public List<ItemStack> outputVariants(ItemStack item) {
		refresh();
		Set<StackKey> variants = outputsByItem.get(item.getItem());
		if (item.isEmpty() || variants == null)
			return List.of();
		List<StackKey> sorted = sortedOutputVariants.computeIfAbsent(item.getItem(),
				ignored -> variants.stream()
						.sorted(Comparator.comparing(key -> candidates(key.stack()).getFirst().id().toString()))
						.toList());
		return sorted.stream().map(StackKey::stack).toList();
	}

	public List<ItemStack> ingredientAlternatives(Ingredient ingredient, int amount) {
		refresh();
		if (ingredient.isEmpty() || amount <= 0)
			return List.of();
		// Results are cached and served from the cache only once indexing is complete, because
		// earlier results could still grow.
		boolean complete = !pending.hasNext();
		if (complete) {
			Map<Integer, List<ItemStack>> byAmount = ingredientAlternatives.get(ingredient);
			List<ItemStack> cached = byAmount == null ? null : byAmount.get(amount);
			if (cached != null)
				return copyStacks(cached);
		}
		LinkedHashMap<StackKey, ItemStack> unique = new LinkedHashMap<>();
		HashSet<Item> seenItems = new HashSet<>();
		// Strict data-component ingredients only offer their displayed stacks;
		// the plain item and its recipe output variants are not added.
		boolean exhaustive = ingredient.getCustomIngredient() instanceof DataComponentIngredient components
				&& components.getClass() == DataComponentIngredient.class
				&& components.isStrict();
		// Each displayed stack is tried at the requested amount. Unless the ingredient is
		// exhaustive, the plain item and its indexed output variants are also tried once per item.
		// This lets component variants that recipes produce appear when the ingredient accepts
		// them.
		for (ItemStack display : ingredient.getItems()) {
			if (display.isEmpty())
				continue;
			addAccepted(unique, ingredient, display, amount);
			if (!exhaustive && seenItems.add(display.getItem())) {
				addAccepted(unique, ingredient, new ItemStack(display.getItem()), amount);
				for (ItemStack output : outputVariants(display))
					addAccepted(unique, ingredient, output, amount);
			}
		}
		// Sorts by IngredientPreference.ORDER first, then puts stacks some recipe outputs ahead of
		// the rest. Otherwise the stable sort keeps insertion order.
		List<ItemStack> result = unique.entrySet().stream()
				.sorted(Map.Entry.<StackKey, ItemStack>comparingByValue(IngredientPreference.ORDER)
						.thenComparingInt(entry -> byOutput.containsKey(entry.getKey()) ? 0 : 1))
				.map(Map.Entry::getValue).toList();
		// If one more entry or its stacks would pass a cap, the cache is cleared first. For
		// example, 16,000 cached stacks plus a 500-stack result exceed 16,384, so the cache is
		// cleared and then the 500 are stored. Cached lists are handed out as copies, and an
		// uncached result is returned as is.
		if (complete && result.size() <= MAX_CACHED_ALTERNATIVES) {
			if (cachedIngredientAmounts >= MAX_CACHED_INGREDIENT_AMOUNTS
					|| cachedAlternatives + result.size() > MAX_CACHED_ALTERNATIVES)
				clearIngredientAlternatives();
			ingredientAlternatives.computeIfAbsent(ingredient, ignored -> new HashMap<>()).put(amount, result);
			cachedIngredientAmounts++;
			cachedAlternatives += result.size();
			return copyStacks(result);
		}
		return result;
	}

	private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
		return stacks.stream().map(ItemStack::copy).toList();
	}

	private void clearIngredientAlternatives() {
		ingredientAlternatives.clear();
		cachedIngredientAmounts = 0;
		cachedAlternatives = 0;
	}

	private static void addAccepted(Map<StackKey, ItemStack> unique,
			Ingredient ingredient,
			ItemStack stack,
			int amount) {
		// The count is set to the amount before test, so count-aware ingredients judge the
		// requested size. putIfAbsent keeps the first stack for a key.
		ItemStack candidate = stack.copyWithCount(amount);
		if (ingredient.test(candidate))
			unique.putIfAbsent(new StackKey(candidate), candidate);
	}

	/**
	 * Imported processing recipes bypass the adapters. Any other recipe without an adapter, or
	 * whose adapter throws, yields an unsupported plan rather than an exception.
	 */
	public RecipePlan describe(RecipeHolder<?> holder, Map<Integer, Integer> ingredientChoices) {
		if (holder.value() instanceof ImportedProcessingRecipe imported)
			return imported.definition().toPlan(holder.id());
		ServerLevel level = level();
		try {
			RecipeAdapter adapter = adapterFor(holder);
			if (adapter != null)
				return adapter.describe(holder, level, ingredientChoices);
			String serializer = String.valueOf(BuiltInRegistries.RECIPE_SERIALIZER.getKey(holder.value().getSerializer()));
			return VanillaRecipeAdapter.unsupported(holder, level,
					"Pattern encoding is not available for recipe type " + serializer + ".");
		} catch (RuntimeException exception) {
			LOGGER.debug("Cannot represent recipe {}", holder.id(), exception);
			return VanillaRecipeAdapter.unsupported(holder, level,
					"The recipe's ingredients or result cannot be represented safely.");
		}
	}

	/**
	 * The first adapter whose supports accepts the recipe wins, so order decides which one claims
	 * it.
	 */
	private RecipeAdapter adapterFor(RecipeHolder<?> holder) {
		for (RecipeAdapter adapter : EXTENSIONS)
			if (adapter.supports(holder))
				return adapter;
		for (RecipeAdapter adapter : builtins)
			if (adapter.supports(holder))
				return adapter;
		return null;
	}

	/**
	 * Compares the collection by identity, so only a different collection instance or a new
	 * adapter generation triggers a rebuild. The rebuild drops all indexed data and cached views.
	 */
	private void refresh() {
		Collection<RecipeHolder<?>> current = level().getRecipeManager().getRecipes();
		if (current == recipeCollection && observedAdapterGeneration == adapterGeneration)
			return;
		recipeCollection = current;
		observedAdapterGeneration = adapterGeneration;
		pending = current.iterator();
		byOutput.clear();
		byFluidOutput.clear();
		sortedFluidCandidates.clear();
		sortedCandidates.clear();
		outputsByItem.clear();
		sortedOutputVariants.clear();
		clearIngredientAlternatives();
		generation++;
		lastTick = Integer.MIN_VALUE;
	}

	/**
	 * Throws once the weakly held level has been collected.
	 */
	private ServerLevel level() {
		ServerLevel level = levelReference.get();
		if (level == null)
			throw new IllegalStateException("Recipe discovery level is no longer loaded");
		return level;
	}
}
