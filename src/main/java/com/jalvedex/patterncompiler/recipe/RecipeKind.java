package com.jalvedex.patterncompiler.recipe;

/** Kinds of recipe a plan can represent. */
public enum RecipeKind {
	CRAFTING,
	PROCESSING,
	STONECUTTING,
	SMITHING;
}
