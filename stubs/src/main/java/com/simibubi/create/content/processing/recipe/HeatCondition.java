// Stand-in for Create's HeatCondition: how hot a basin must be for a recipe.
package com.simibubi.create.content.processing.recipe;

public enum HeatCondition {
    NONE,
    HEATED,
    SUPERHEATED
}
