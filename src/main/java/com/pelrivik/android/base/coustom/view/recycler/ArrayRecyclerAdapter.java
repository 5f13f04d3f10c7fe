/*
 * Lets callers use the adapter itself as its item list. Every read forwards to a private
 * ArrayList. Each List mutator changes that list and then calls notifyDataSetChanged, which
 * rebinds all rows whatever the change was. getItemCount is the list size, so rows and list agree
 * once a mutator returns.
 */
package com.pelrivik.android.base.coustom.view.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Recycler adapter that is also the list of its items; changes through the list methods refresh
 * the shown items.
 */
public abstract class ArrayRecyclerAdapter<E, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements List<E> {
    /**
     * Subclasses may edit this directly, but then must send the notice themselves.
     */
    protected final List<E> list = new ArrayList<>();

    @Override public int size() { return list.size(); }
    @Override public boolean isEmpty() { return list.isEmpty(); }
    @Override public boolean contains(Object o) { return list.contains(o); }
    /**
     * Iterators and subList are views of the backing list, so changes through them, such as
     * Iterator.remove or subList.clear, alter the items without any notice.
     */
    @NonNull @Override public Iterator<E> iterator() { return list.iterator(); }
    @NonNull @Override public Object[] toArray() { return list.toArray(); }
    @NonNull @Override public <T> T[] toArray(@NonNull T[] a) { return list.toArray(a); }
    @Override public boolean containsAll(@NonNull Collection<?> c) { return list.containsAll(c); }
    @Override public E get(int index) { return list.get(index); }
    @Override public int indexOf(Object o) { return list.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return list.lastIndexOf(o); }
    @NonNull @Override public ListIterator<E> listIterator() { return list.listIterator(); }
    @NonNull @Override public ListIterator<E> listIterator(int index) { return list.listIterator(index); }
    @NonNull @Override public List<E> subList(int from, int to) { return list.subList(from, to); }

    @Override
    public boolean add(E e) {
        boolean changed = list.add(e);
        // The notice comes after the change so getItemCount already gives the new size when
        // RecyclerView asks.
        notifyDataSetChanged();
        return changed;
    }

    @Override
    public void add(int index, E e) {
        // An index outside 0..size throws before the notice, leaving list and rows unchanged.
        list.add(index, e);
        notifyDataSetChanged();
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends E> c) {
        // The notice is sent even when nothing changed, e.g. adding an empty collection returns
        // false and still refreshes every row.
        boolean changed = list.addAll(c);
        notifyDataSetChanged();
        return changed;
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends E> c) {
        boolean changed = list.addAll(index, c);
        notifyDataSetChanged();
        return changed;
    }

    @Override
    public E set(int index, E e) {
        E old = list.set(index, e);
        notifyDataSetChanged();
        return old;
    }

    @Override
    public boolean remove(Object o) {
        // With E as Integer, remove(2) resolves to remove(int) and drops the third item, while
        // remove(Integer.valueOf(2)) drops the first element equal to 2.
        boolean changed = list.remove(o);
        notifyDataSetChanged();
        return changed;
    }

    @Override
    public E remove(int index) {
        E old = list.remove(index);
        notifyDataSetChanged();
        return old;
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        boolean changed = list.removeAll(c);
        notifyDataSetChanged();
        return changed;
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        boolean changed = list.retainAll(c);
        notifyDataSetChanged();
        return changed;
    }

    @Override
    public void clear() {
        // Clearing an empty list still sends a full refresh.
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** The items shown (the adapters' name for this list). */
    public List<E> getData() {
        // Returns the backing list itself, so edits through it skip notifyDataSetChanged.
        return list;
    }
}
