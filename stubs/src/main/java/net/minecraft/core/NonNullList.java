// Stand-in for Minecraft's NonNullList: a list that refuses nulls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Lists from withSize and of have a fixed size. Calling clear() on a non-empty one throws, unlike
 * Minecraft, which resets every element to the fill value.
 */
public final class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final boolean growable;

    private NonNullList(List<E> list, boolean growable) {
        this.list = list;
        this.growable = growable;
    }

    public static <E> NonNullList<E> create() {
        return new NonNullList<>(new ArrayList<>(), true);
    }

    public static <E> NonNullList<E> withSize(int size, E fill) {
        Objects.requireNonNull(fill);
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, fill)), false);
    }

    @SafeVarargs
    public static <E> NonNullList<E> of(E fill, E... values) {
        Objects.requireNonNull(fill);
        return new NonNullList<>(new ArrayList<>(Arrays.asList(values)), false);
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E value) {
        return list.set(index, Objects.requireNonNull(value));
    }

    @Override
    public void add(int index, E value) {
        if (!growable) throw new UnsupportedOperationException();
        list.add(index, Objects.requireNonNull(value));
    }

    @Override
    public E remove(int index) {
        if (!growable) throw new UnsupportedOperationException();
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
