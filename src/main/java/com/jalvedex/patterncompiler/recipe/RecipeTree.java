/*
 * Builds, a few steps per server tick, a graph of recipes that lead to one item or fluid target,
 * then marks the nodes that sit on dependency cycles. Each tick lets the discovery service index
 * first. Once it is ready, the tree resolves nodes breadth-first from the root, then runs a
 * forward depth-first pass over children and a reverse pass over parent links. The user's recipe
 * choices per target and ingredient choices per recipe slot live in maps that survive restarts and
 * NBT save/load, and any change to them calls rebuild, which clears the graph and starts over.
 * revision rises on every visible change so readers can tell when to refresh.
 */
package com.jalvedex.patterncompiler.recipe;

import com.jalvedex.patterncompiler.pattern.FluidKey;
import com.jalvedex.patterncompiler.pattern.ResourceKey;
import com.jalvedex.patterncompiler.pattern.StackKey;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;

public final class RecipeTree {

	/**
	 * Caps the node count, the candidates per node (more than this resolves the node as "limit"),
	 * the entries saved or loaded per list, and the legacy choice indexes accepted on load.
	 */
	private static final int MAX_NODES = 2048;
	/**
	 * A parent at depth 64 or more gets no new child nodes; the root has depth 0.
	 */
	private static final int MAX_DEPTH = 64;
	/**
	 * A tick runs at most 32 steps and stops early once 2 ms (2,000,000 ns) have passed; the time
	 * is checked before each step, so the last step may overrun.
	 */
	private static final int WORK_PER_TICK = 32;
	private static final long NANOS_PER_TICK = 2_000_000L;

	private final RecipeDiscoveryService discovery;
	private final ItemStack target;
	private final FluidStack fluidTarget;
	private final List<RecipeNode> nodes = new ArrayList<>();
	/**
	 * Read-only view handed out by nodes(); it shows later changes to the list, including the
	 * clear on restart.
	 */
	private final List<RecipeNode> nodesView = Collections.unmodifiableList(this.nodes);
	/**
	 * Indexed by node id and kept in step with nodes; each entry lists the parents of that node,
	 * giving the reverse edges used by reverseStep.
	 */
	private final List<List<Integer>> parents = new ArrayList<>();
	/**
	 * Maps each resource key to its node, so an ingredient reached from two parents shares one
	 * node; this sharing is what lets cycles form.
	 */
	private final Map<ResourceKey, Integer> ids = new HashMap<>();
	/**
	 * Preferred recipe id per target, kept across restarts and used when a node has several
	 * candidates.
	 */
	private final Map<ResourceKey, ResourceLocation> recipeChoices = new HashMap<>();
	/**
	 * Imported recipes indexed by every distinct item or fluid they output.
	 */
	private final Map<ResourceKey, List<RecipeHolder<?>>> importedCandidates = new HashMap<>();
	/**
	 * Index-based slot choices per recipe id, which count into the slot's alternatives sorted by
	 * item id; describeForTarget turns them into stack choices.
	 */
	private final Map<ResourceLocation, Map<Integer, Integer>> ingredientChoices = new HashMap<>();
	/**
	 * Stack choices per recipe id and slot, stored with count 1; these take precedence over the
	 * index choices.
	 */
	private final Map<ResourceLocation, Map<Integer, ItemStack>> ingredientStacks = new HashMap<>();
	private boolean allowSubstitutions = true;
	private Set<RecipeKind> substitutionKinds = Set.of(RecipeKind.CRAFTING);
	/**
	 * FIFO queue of nodes awaiting resolution, which makes expansion breadth-first.
	 */
	private final Deque<Integer> pending = new ArrayDeque<>();

	/**
	 * Set from the discovery service on each restart; tick restarts whenever the two differ.
	 */
	private long generation = -1L;
	private long revision;
	private Phase phase = Phase.WAITING;
	/**
	 * Node whose inputs are being walked, or -1 when the next pending node should be taken;
	 * ingredientCursor is its next input slot.
	 */
	private int expandingId = -1;
	private int ingredientCursor;

	/**
	 * Explicit stack shared by both cycle passes, so deep graphs cannot overflow the call stack.
	 */
	private final Deque<Frame> dfs = new ArrayDeque<>();
	/**
	 * Nodes are pushed as they finish, so the last to finish pops first in the reverse pass.
	 */
	private final Deque<Integer> finishingOrder = new ArrayDeque<>();
	private final List<Integer> component = new ArrayList<>();
	/**
	 * Replaced with a fresh array at the start of each pass, sized to the node count.
	 */
	private boolean[] visited = new boolean[0];
	/**
	 * Lowest node id not yet tried as a forward-pass root.
	 */
	private int rootCursor;

	public RecipeTree(ServerLevel level, ItemStack target) {
		this(level, target, FluidStack.EMPTY);
	}

	public RecipeTree(ServerLevel level, FluidStack target) {
		this(level, ItemStack.EMPTY, target);
	}

	/**
	 * The targets are copied with count or amount 1, so they carry no quantity.
	 */
	private RecipeTree(ServerLevel level, ItemStack target, FluidStack fluidTarget) {
		this.discovery = RecipeDiscoveryService.forLevel(level);
		this.target = target.copyWithCount(1);
		this.fluidTarget = fluidTarget.isEmpty() ? FluidStack.EMPTY : fluidTarget.copyWithAmount(1);
	}

	/**
	 * Replaces the whole imported set; each definition is wrapped as a recipe holder and filed
	 * under each output, and the set keeps a holder from being listed twice when an output
	 * repeats.
	 */
	public void setImportedRecipes(Map<ResourceLocation, ProcessingDefinition> definitions) {
		this.importedCandidates.clear();

		definitions.forEach((id, definition) -> {
			RecipeHolder<?> holder = new RecipeHolder<>(id, new ImportedProcessingRecipe(definition));
			HashSet<ResourceKey> outputs = new HashSet<>();
			definition.outputs().forEach(stack -> outputs.add(new StackKey(stack)));
			definition.fluidOutputs().forEach(stack -> outputs.add(new FluidKey(stack)));

			outputs.forEach(output -> this.importedCandidates.computeIfAbsent(output, ignored -> new ArrayList<>()).add(holder));
		});

		this.rebuild();
	}

	public void preferRecipe(ResourceKey target, ResourceLocation recipeId) {
		this.recipeChoices.put(target, recipeId);
		this.rebuild();
	}

	/**
	 * The merged list is sorted by recipe id string, so candidate order is stable; candidate
	 * indexes passed to chooseRecipe and previewRecipe depend on this order.
	 */
	private List<RecipeHolder<?>> candidates(ResourceKey target) {
		List<RecipeHolder<?>> vanilla = target instanceof StackKey stack
				? this.discovery.candidates(stack.stack())
				: this.discovery.candidates(((FluidKey) target).stack());
		List<RecipeHolder<?>> imported = this.importedCandidates.getOrDefault(target, List.of());

		if (imported.isEmpty())
			return vanilla;

		ArrayList<RecipeHolder<?>> combined = new ArrayList<>(vanilla);
		combined.addAll(imported);
		combined.sort(Comparator.comparing(recipe -> recipe.id().toString()));
		return List.copyOf(combined);
	}

	public void setAllowSubstitutions(boolean allow) {
		this.setSubstitutions(allow, this.substitutionKinds);
	}

	/**
	 * Returns without rebuilding when nothing changed; the kinds are copied so later changes to
	 * the caller's set have no effect.
	 */
	public void setSubstitutions(boolean allow, Set<RecipeKind> kinds) {
		if (this.allowSubstitutions == allow && this.substitutionKinds.equals(kinds))
			return;

		this.allowSubstitutions = allow;
		this.substitutionKinds = Set.copyOf(kinds);
		this.rebuild();
	}

	public CompoundTag saveChoices(HolderLookup.Provider registries) {
		CompoundTag root = new CompoundTag();
		ListTag recipes = new ListTag();

		// Which entries survive the cap depends on HashMap iteration order.
		this.recipeChoices.entrySet().stream().limit(MAX_NODES).forEach(entry -> {
			CompoundTag tag = new CompoundTag();
			ResourceKey key = entry.getKey();

			if (key instanceof StackKey stack)
				tag.put("Target", stack.stack().save(registries));
			else
				tag.put("FluidTarget", ((FluidKey)entry.getKey()).stack().save(registries));

			tag.putString("Recipe", entry.getValue().toString());
			recipes.add(tag);
		});

		root.put("Recipes", recipes);

		ListTag ingredients = new ListTag();
		// Uses the union of both maps, so a recipe with only index choices or only stack choices
		// is still written.
		HashSet<ResourceLocation> recipeIds = new HashSet<>(this.ingredientChoices.keySet());
		recipeIds.addAll(this.ingredientStacks.keySet());

		recipeIds.stream().limit(MAX_NODES).forEach(recipeId -> {
			CompoundTag tag = new CompoundTag();
			tag.putString("Recipe", recipeId.toString());
			CompoundTag slots = new CompoundTag();

			this.ingredientChoices.getOrDefault(recipeId, Map.of())
				.forEach((slot, index) -> slots.putInt(Integer.toString(slot), index));

			tag.put("Slots", slots);
			CompoundTag stacks = new CompoundTag();

			this.ingredientStacks.getOrDefault(recipeId, Map.of())
				.forEach((slot, stack) -> stacks.put(Integer.toString(slot), stack.save(registries)));

			tag.put("Stacks", stacks);
			ingredients.add(tag);
		});

		root.put("Ingredients", ingredients);
		return root;
	}

	/**
	 * Clears all three choice maps before reading, and does not rebuild the tree itself.
	 */
	public void loadChoices(CompoundTag root, HolderLookup.Provider registries) {
		this.recipeChoices.clear();
		this.ingredientChoices.clear();
		this.ingredientStacks.clear();

		ListTag recipes = root.getList("Recipes", Tag.TAG_COMPOUND);

		for (int index = 0; index < Math.min(recipes.size(), MAX_NODES); index++) {
			CompoundTag tag = recipes.getCompound(index);
			// Both are parsed, and an empty stack comes back when a tag is missing; the item wins
			// when both are present, and entries without a parseable recipe id are dropped.
			ItemStack stack = ItemStack.parseOptional(registries, tag.getCompound("Target"));
			FluidStack fluid = FluidStack.parseOptional(registries, tag.getCompound("FluidTarget"));

			ResourceLocation recipe = ResourceLocation.tryParse(tag.getString("Recipe"));

			if (!stack.isEmpty() && recipe != null)
				this.recipeChoices.put(new StackKey(stack), recipe);
			else if (!fluid.isEmpty() && recipe != null)
				this.recipeChoices.put(new FluidKey(fluid), recipe);
		}

		ListTag ingredients = root.getList("Ingredients", Tag.TAG_COMPOUND);

		for (int index = 0; index < Math.min(ingredients.size(), MAX_NODES); index++) {
			CompoundTag tag = ingredients.getCompound(index);
			ResourceLocation recipe = ResourceLocation.tryParse(tag.getString("Recipe"));

			if (recipe == null)
				continue;

			CompoundTag slots = tag.getCompound("Slots");
			HashMap<Integer, Integer> choices = new HashMap<>();

			for (String key : slots.getAllKeys()) {
				try {
					int slot = Integer.parseInt(key);
					int choice = slots.getInt(key);
					// Keeps slots 0 to 255 and choices 0 to MAX_NODES-1; keys that are not numbers
					// are skipped by the catch.
					if (slot >= 0 && slot < 256 && choice >= 0 && choice < MAX_NODES)
						choices.put(slot, choice);
				} catch (NumberFormatException ignored) {
				}
			}

			this.ingredientChoices.put(recipe, choices);
			CompoundTag stored = tag.getCompound("Stacks");
			HashMap<Integer, ItemStack> stacks = new HashMap<>();

			for (String key : stored.getAllKeys()) {
				try {
					int slot = Integer.parseInt(key);
					ItemStack stack = ItemStack.parseOptional(registries, stored.getCompound(key));
					if (slot >= 0 && slot < 256 && !stack.isEmpty())
						stacks.put(slot, stack.copyWithCount(1));
				} catch (NumberFormatException ignored) {
				}
			}

			this.ingredientStacks.put(recipe, stacks);
		}
	}

	public void tick() {
		this.discovery.tickIndex();

		if (!this.discovery.ready())
			return;

		// Restarts when the discovery generation changed, or when a rebuild was deferred while
		// discovery was not ready.
		if (this.generation != this.discovery.generation() || this.phase == Phase.WAITING)
			this.restart();

		if (this.phase == Phase.COMPLETE)
			return;

		long deadline = System.nanoTime() + NANOS_PER_TICK;

		for (int step = 0; step < WORK_PER_TICK && System.nanoTime() < deadline; step++) {
			switch (this.phase) {
				case EXPAND -> this.expandStep();
				case FORWARD -> this.forwardStep();
				case REVERSE -> this.reverseStep();
				// Reached once REVERSE sets COMPLETE partway through the loop, which ends the
				// tick.
				default -> { return; }
			}
		}
	}

	public boolean ready() {
		// True only when the graph is complete for the current discovery generation.
		return this.discovery.ready() && this.generation == this.discovery.generation() && this.phase == Phase.COMPLETE;
	}

	public boolean scanning() {
		return !this.ready();
	}

	public long generation() {
		return this.generation;
	}

	public long revision() {
		return this.revision;
	}

	public List<RecipeNode> nodes() {
		return this.nodesView;
	}

	public RecipeNode get(int nodeId) {
		return nodeId >= 0 && nodeId < this.nodes.size() ? this.nodes.get(nodeId) : null;
	}

	/**
	 * Builds a plan without storing anything; migrateLegacy is false, so legacy index choices are
	 * not written back.
	 */
	public RecipePlan previewRecipe(int nodeId, int candidateIndex) {
		if (!this.ready())
			return null;
		RecipeNode node = this.get(nodeId);

		if (node == null || candidateIndex < 0 || candidateIndex >= node.candidates().size())
			return null;

		return this.describeForTarget(node, node.candidates().get(candidateIndex));
	}

	public boolean chooseRecipe(int nodeId, int candidateIndex) {
		if (!this.ready())
			return false;
		RecipeNode node = this.get(nodeId);

		if (node == null || candidateIndex < 0 || candidateIndex >= node.candidates().size())
			return false;

		ResourceLocation selected = node.candidates().get(candidateIndex).id();
		// put returns the old value; when the same recipe was already chosen, nothing rebuilds and
		// false is returned.
		if (selected.equals(this.recipeChoices.put(node.key(), selected))) {
			return false;
		}

		this.rebuild();
		return true;
	}

	/**
	 * Takes the current input's position among the alternatives (0 if none match) and moves to the
	 * next one, wrapping; with 3 alternatives and current 2, it picks 0.
	 */
	public void cycleIngredient(int nodeId, int slot) {
		if (!this.ready())
			return;
		RecipeNode node = this.get(nodeId);

		if (node == null || node.plan() == null || slot < 0 || slot >= node.plan().alternatives().size())
			return;

		List<ItemStack> alternatives = node.plan().alternatives().get(slot);

		if (alternatives.size() < 2)
			return;

		int current = 0;

		for (int index = 0; index < alternatives.size(); index++) {
			if (ItemStack.isSameItemSameComponents(alternatives.get(index), node.plan().inputs().get(slot))) {
				current = index;
				break;
			}
		}

		this.chooseIngredient(nodeId, slot, (current + 1) % alternatives.size());
	}

	public boolean chooseIngredient(int nodeId, int slot, int index) {
		if (!this.ready())
			return false;
		RecipeNode node = this.get(nodeId);

		if (node == null || node.plan() == null || slot < 0 || slot >= node.plan().alternatives().size())
			return false;

		List<ItemStack> alternatives = node.plan().alternatives().get(slot);

		if (index < 0 || index >= alternatives.size() || alternatives.get(index).isEmpty())
			return false;

		// The stack choice is stored and the slot's index choice is removed, so a stale index
		// cannot override it; this happens even when false is then returned.
		Map<Integer, ItemStack> stackChoices = this.ingredientStacks.computeIfAbsent(node.plan().id(), ignored -> new HashMap<>());
		ItemStack selected = alternatives.get(index).copyWithCount(1);
		ItemStack previous = stackChoices.put(slot, selected);

		this.ingredientChoices.computeIfAbsent(node.plan().id(), ignored -> new HashMap<>()).remove(slot);

		if (previous != null && ItemStack.isSameItemSameComponents(previous, selected))
			return false;

		this.rebuild();
		return true;
	}

	/**
	 * Restarts at once when discovery is ready; otherwise it sets WAITING so the next ready tick
	 * restarts. revision rises either way.
	 */
	public void rebuild() {
		if (this.discovery.ready())
			this.restart();
		else {
			this.phase = Phase.WAITING;
			this.revision++;
		}
	}

	private void restart() {
		this.generation = this.discovery.generation();
		this.nodes.clear();
		this.parents.clear();
		this.ids.clear();
		this.pending.clear();
		this.dfs.clear();
		this.finishingOrder.clear();
		this.component.clear();
		this.expandingId = -1;
		this.ingredientCursor = 0;
		this.rootCursor = 0;
		this.phase = Phase.EXPAND;

		// With no target there is nothing to expand, so the tree is complete at once.
		if (this.target.isEmpty() && this.fluidTarget.isEmpty())
			this.phase = Phase.COMPLETE;
		else
			this.addNode(this.target, this.fluidTarget, -1, 0);

		this.revision++;
	}

	private int addNode(ItemStack item, FluidStack fluid, int parent, int depth) {
		// The id equals the list index, which the arrays and parents list rely on.
		int id = this.nodes.size();

		RecipeNode node = new RecipeNode(id, parent, depth, item, fluid);
		this.nodes.add(node);
		this.parents.add(new ArrayList<>());
		this.ids.put(node.key(), id);
		this.pending.addLast(id);
		this.revision++;
		return id;
	}

	/**
	 * Either resolves the next pending node, or walks one input slot of the node being expanded.
	 */
	private void expandStep() {
		if (this.expandingId < 0) {
			if (this.pending.isEmpty()) {
				this.visited = new boolean[this.nodes.size()];
				this.phase = Phase.FORWARD;
				return;
			}

			RecipeNode node = this.nodes.get(this.pending.removeFirst());
			List<RecipeHolder<?>> candidates = this.candidates(node.key());

			// A node with too many candidates resolves with an empty list and reason "limit".
			if (candidates.size() > MAX_NODES) {
				node.resolve(List.of(), null, "limit");
				this.revision++;
				return;
			}

			RecipeHolder<?> chosen = null;
			ResourceLocation preferred = this.recipeChoices.get(node.key());

			if (preferred != null) {
				for (RecipeHolder<?> candidate : candidates) {
					if (candidate.id().equals(preferred)) {
						chosen = candidate;
						break;
					}
				}
			}

			// A preference naming a recipe that is no longer a candidate falls back to this rule,
			// so only a sole candidate is picked without a choice.
			if (chosen == null && candidates.size() == 1)
				chosen = candidates.getFirst();

			if (chosen == null)
				node.resolve(candidates, null, candidates.isEmpty() ? "no_recipe" : "choice_required");
			else {
				// migrateLegacy is true here, so legacy index choices become stored stack choices.
				RecipePlan plan = this.describeForTarget(node, chosen, true);
				node.resolve(candidates, plan, plan.supported() ? "" : "unsupported");

				// Only supported plans have their inputs walked; the other nodes stay leaves.
				if (plan.supported()) {
					this.expandingId = node.id();
					this.ingredientCursor = 0;
				}
			}

			this.revision++;
			return;
		}

		// Walk the item inputs first, then the fluid inputs, one slot per step.
		RecipeNode parent = this.nodes.get(this.expandingId);
		int itemSlots = parent.plan().inputs().size();
		int inputCount = itemSlots + parent.plan().fluidInputs().size();

		// All slots are done; the next step takes the next pending node.
		if (this.ingredientCursor >= inputCount) {
			this.expandingId = -1;
			return;
		}

		// With 2 item inputs and 1 fluid input, slots 0 and 1 are items and slot 2 is fluid input
		// 0.
		int slot = this.ingredientCursor++;
		ItemStack stack = slot < itemSlots ? parent.plan().inputs().get(slot) : ItemStack.EMPTY;
		FluidStack fluid = slot >= itemSlots ? parent.plan().fluidInputs().get(slot - itemSlots) : FluidStack.EMPTY;

		if (stack.isEmpty() && fluid.isEmpty())
			return;

		ResourceKey wanted = fluid.isEmpty() ? new StackKey(stack) : new FluidKey(fluid);

		// An input with no recipe becomes no node, so raw materials stay out of the graph.
		if (this.candidates(wanted).isEmpty())
			return;

		// A node that already exists is reused, and keeps the depth and parent from when it was
		// first found.
		Integer child = this.ids.get(wanted);

		if (child == null) {
			// Sets "limit" on the parent, and the remaining slots are still processed.
			if (this.nodes.size() >= MAX_NODES || parent.depth() >= MAX_DEPTH) {
				parent.setStatusReason("limit");
				this.revision++;
				return;
			}

			child = this.addNode(stack, fluid, parent.id(), parent.depth() + 1);
		}

		// The reverse edge is recorded only when addChild reports a new edge, which keeps parents
		// matched to children.
		if (parent.addChild(child)) {
			this.parents.get(child).add(parent.id());
			this.revision++;
		}
	}

	private RecipePlan describeForTarget(RecipeNode node, RecipeHolder<?> recipe) {
		return this.describeForTarget(node, recipe, false);
	}

	private RecipePlan describeForTarget(RecipeNode node, RecipeHolder<?> recipe, boolean migrateLegacy) {
		// Copied so the stored index choices are not changed by the translation below.
		HashMap<Integer, Integer> overrides = new HashMap<>(this.ingredientChoices.getOrDefault(recipe.id(), Map.of()));
		// Described with no overrides, so the default plan supplies each slot's alternatives.
		RecipePlan fallback = this.discovery.describe(recipe, Map.of());
		Map<Integer, ItemStack> stackChoices = this.ingredientStacks.getOrDefault(recipe.id(), Map.of());
		boolean migrationFailed = false;

		for (int slot = 0; slot < fallback.alternatives().size(); slot++) {
			List<ItemStack> alternatives = fallback.alternatives().get(slot);
			ItemStack selected = stackChoices.get(slot);

			if (selected == null) {
				Integer legacy = overrides.get(slot);

				if (legacy == null)
					continue;

				// Index-based choices refer to alternatives sorted by item id.
				List<ItemStack> legacyAlternatives = alternatives.stream()
					.sorted(Comparator.comparing(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()))
					.toList();
				// With alternatives sorted by item id, legacy index 1 selects the second item in
				// that order.
				overrides.remove(slot);
				if (legacy < 0 || legacy >= legacyAlternatives.size()) {
					migrationFailed = true;
					continue;
				}
				selected = legacyAlternatives.get(legacy);

				if (migrateLegacy)
					this.ingredientStacks.computeIfAbsent(recipe.id(), ignored -> new HashMap<>())
						.put(slot, selected.copyWithCount(1));
			}

			// The stack choice is turned into an index into the unsorted alternatives; if it
			// matches alternatives[2], the override for this slot becomes 2.
			overrides.remove(slot);
			boolean matched = false;

			for (int index = 0; index < alternatives.size(); index++) {
				if (ItemStack.isSameItemSameComponents(selected, alternatives.get(index))) {
					overrides.put(slot, index);
					matched = true;
					break;
				}
			}

			migrationFailed |= !matched;
		}

		// The recipe is described again only when some slot has an override.
		RecipePlan plan = overrides.isEmpty() ? fallback : this.discovery.describe(recipe, overrides);
		// Substitutions are allowed only when switched on and the plan's kind is in the chosen
		// set.
		plan = plan.withAllowSubstitutions(this.allowSubstitutions && this.substitutionKinds.contains(plan.kind()));
		if (migrationFailed)
			return plan.withUnsupportedReason("A chosen ingredient is no longer accepted. Choose another ingredient.");
		// The chosen ingredients can change the output's components, so the plan must still
		// produce the exact target item or fluid.
		boolean producesTarget = node.fluidTarget().isEmpty()
			? plan.outputs().stream().anyMatch(stack -> ItemStack.isSameItemSameComponents(stack, node.target()))
			: plan.fluidOutputs().stream().anyMatch(stack -> FluidStack.isSameFluidSameComponents(stack, node.fluidTarget()));
		if (plan.supported() && !producesTarget)
			return plan.withUnsupportedReason("The chosen ingredients produce different resource components than the requested target.");
		return plan.supported() ? plan.withPrimaryOutput(node.key()) : plan;
	}

	// First pass of cycle detection: depth-first search over children, recording finishing order.
	private void forwardStep() {
		// When the stack is empty, the next unvisited node becomes the root, trying ids in
		// ascending order.
		if (this.dfs.isEmpty()) {
			while (this.rootCursor < this.nodes.size() && this.visited[this.rootCursor])
				this.rootCursor++;

			// Every node is visited, so visited is reset for the reverse pass.
			if (this.rootCursor == this.nodes.size()) {
				this.visited = new boolean[this.nodes.size()];
				this.phase = Phase.REVERSE;
				return;
			}

			this.visited[this.rootCursor] = true;
			this.dfs.push(new Frame(this.rootCursor));
			return;
		}

		Frame frame = this.dfs.peek();
		List<Integer> children = this.nodes.get(frame.id).children();

		// All children are done, so the node finishes and goes onto finishingOrder.
		if (frame.cursor >= children.size()) {
			this.finishingOrder.push(frame.id);
			this.dfs.pop();
			return;
		}

		// One child edge is followed per step; the cursor stays in the frame so the walk resumes
		// next tick.
		int child = children.get(frame.cursor++);
		if (!this.visited[child]) {
			this.visited[child] = true;
			this.dfs.push(new Frame(child));
		}
	}

	// Second pass: search over parent links in finishing order; each component found is a strongly connected set.
	private void reverseStep() {
		// With the stack empty, this step either records the component just found or starts one
		// from the next finished node.
		if (this.dfs.isEmpty()) {
			if (!this.component.isEmpty()) {
				// A single node counts as a cycle only when it lists itself as a child.
				boolean selfLoop = this.component.size() == 1
					&& this.nodes.get(this.component.getFirst()).children().contains(this.component.getFirst());

				if (this.component.size() > 1 || selfLoop) {
					for (int id : this.component)
						this.nodes.get(id).setStatusReason("cycle");

					this.revision++;
				}

				this.component.clear();
				return;
			}

			if (this.finishingOrder.isEmpty()) {
				this.phase = Phase.COMPLETE;
				this.revision++;
				return;
			}

			// Roots already taken by an earlier component produce an empty step.
			int root = this.finishingOrder.pop();

			if (!this.visited[root]) {
				this.visited[root] = true;
				this.component.add(root);
				this.dfs.push(new Frame(root));
			}

			return;
		}

		Frame frame = this.dfs.peek();
		// Parent links are followed, which are the reversed child edges.
		List<Integer> incoming = this.parents.get(frame.id);
		if (frame.cursor >= incoming.size()) {
			this.dfs.pop();
			return;
		}

		int parent = incoming.get(frame.cursor++);
		if (!this.visited[parent]) {
			this.visited[parent] = true;
			this.component.add(parent);
			this.dfs.push(new Frame(parent));
		}
	}

	/**
	 * Phases run in this order: WAITING until discovery is ready, then EXPAND, FORWARD, REVERSE
	 * and COMPLETE.
	 */
	private enum Phase {

		WAITING,
		EXPAND,
		FORWARD,
		REVERSE,
		COMPLETE
	}

	/**
	 * Holds a node id and the index of the next edge to follow from it.
	 */
	private static final class Frame {

		private final int id;
		private int cursor;

		private Frame(int id) {
			this.id = id;
		}
	}
}
