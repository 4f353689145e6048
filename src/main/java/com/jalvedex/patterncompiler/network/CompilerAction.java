/*
 * Declares a fixed set of action constants with no data or behavior; reordering them changes each
 * constant's ordinal.
 */
package com.jalvedex.patterncompiler.network;

public enum CompilerAction {
    TARGET_CARRIED,
    TARGET_ITEM,
    CLEAR_TARGET,
    BACKEND,
    SELECT_ALL,
    SELECT_MISSING,
    CLEAR,
    TOGGLE,
    CHOOSE_RECIPE,
    CYCLE_INGREDIENT,
    ENCODE,
    CANCEL,
    REFRESH,
    REDSTONE,
    CHOOSE_INGREDIENT,
    SUBSTITUTIONS,
    SELECT_RECIPE,
    REMOVE_IMPORTED
}
