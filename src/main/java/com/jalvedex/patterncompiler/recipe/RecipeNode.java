/*
 * Represents one node of the crafting tree while the tree is being built. Its identity (id, parent
 * id, depth) and its target are fixed at construction, and the target is stored as a single unit.
 * Candidates, plan, children and status are filled in later. Constructors and mutators are
 * package-private, so only code in this package creates and updates nodes. Readers get copies of
 * the stacks and a read-only view of the child ids.
 */
package com.jalvedex.patterncompiler.recipe;

import com.jalvedex.patterncompiler.pattern.FluidKey;
import com.jalvedex.patterncompiler.pattern.ResourceKey;
import com.jalvedex.patterncompiler.pattern.StackKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Mutable construction state for a node in the crafting tree.
 */
public final class RecipeNode {
	private final int id;
	private final int parentId;
	private final int depth;
	private final ItemStack target;
	private final FluidStack fluidTarget;
	private List<RecipeHolder<?>> candidates = List.of();
	private RecipePlan plan;
	private final List<Integer> children = new ArrayList<>();
	private final List<Integer> childrenView = Collections.unmodifiableList(children);
	/**
	 * Stays "loading" until resolve or setStatusReason replaces it.
	 */
	private String statusReason = "loading";

	RecipeNode(int id, int parentId, int depth, ItemStack target) {
		this(id, parentId, depth, target, FluidStack.EMPTY);
	}

	RecipeNode(int id, int parentId, int depth, ItemStack target, FluidStack fluidTarget) {
		this.id = id;
		this.parentId = parentId;
		this.depth = depth;
		// Copied with count 1, so a node for 64 planks and one for 1 plank share the same target
		// and key.
		this.target = target.copyWithCount(1);
		// An empty fluid marks an item node. key() relies on this to choose which target
		// identifies the node.
		this.fluidTarget = fluidTarget.isEmpty() ? FluidStack.EMPTY : fluidTarget.copyWithAmount(1);
	}

	public int id() {
		return id;
	}

	public int parentId() {
		return parentId;
	}

	public int depth() {
		return depth;
	}

	public ItemStack target() {
		return target.copy();
	}

	public FluidStack fluidTarget() {
		return fluidTarget.copy();
	}

	public ResourceKey key() {
		// A non-empty fluid target takes precedence, and the item target is then ignored for
		// keying.
		return fluidTarget.isEmpty() ? new StackKey(target) : new FluidKey(fluidTarget);
	}

	public List<RecipeHolder<?>> candidates() {
		return candidates;
	}

	public RecipePlan plan() {
		return plan;
	}

	public List<Integer> children() {
		return childrenView;
	}

	public String statusReason() {
		return statusReason;
	}

	void resolve(List<RecipeHolder<?>> candidates, RecipePlan plan, String reason) {
		// List.copyOf takes a snapshot, so later changes to the caller's list do not reach the
		// node.
		this.candidates = List.copyOf(candidates);
		this.plan = plan;
		this.statusReason = reason;
	}

	boolean addChild(int childId) {
		// A duplicate id is refused and reported as false, so the child list never holds the same
		// id twice.
		if (children.contains(childId)) {
			return false;
		}

		children.add(childId);
		return true;
	}

	void setStatusReason(String reason) {
		this.statusReason = reason;
	}
}
