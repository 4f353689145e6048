// Stand-in for Create's SequencedRecipe: one step of a sequenced assembly, and its view as an assembly step.
package com.simibubi.create.content.processing.sequenced;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

public final class SequencedRecipe {
    private final ProcessingRecipe recipe;

    public SequencedRecipe(ProcessingRecipe recipe) {
        this.recipe = recipe;
    }

    public ProcessingRecipe getRecipe() {
        return recipe;
    }

    /**
     * Gives the step itself, unchecked, unlike Create, which casts it to an assembly recipe and so
     * fails on one that is not.
     */
    public ProcessingRecipe getAsAssemblyRecipe() {
        return recipe;
    }
}
