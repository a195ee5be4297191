/*
 * Serves as the base for list adapters that hold items together with fast-scroll section data:
 * sections, a section-to-start-position map and a position-to-section map. Both constructors leave
 * these fields non-null, so getCount, getSections and the SectionIndexer lookups work on empty
 * data. setData replaces all four from one SparseArrayHolder, and items are read back as Album.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.List;

import app.drawable.FilteredBitmapDrawable;
import app.library.SparseArrayHolder;
import app.media.Album;

/**
 * Abstract class adapter for storing a List of items along with sections
 *
 */
public abstract class SectionedListAdapter extends BaseAdapter implements SectionIndexer {
    /** List of objects shown in the list */
    public List items;
    public final FragmentActivity activity;
    public Object[] sections;
    /**
     * Maps a section index to its first position; positionSections below maps the other way.
     */
    public SparseIntArray sectionStartPositions;
    public SparseIntArray positionSections;
    public LayoutInflater inflater;
    public FilteredBitmapDrawable fastScroller;
    public Drawable placeholder;

    public SectionedListAdapter(FragmentActivity context, List activeItems) {
        super();
        this.activity = context;
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }
        // A null list becomes an empty immutable list, so getCount returns 0 instead of throwing.
        if (activeItems == null) {
            this.items = Collections.emptyList();
        } else {
            this.items = activeItems;
        }
        this.sections = new Object[0];
        this.sectionStartPositions = new SparseIntArray(0);
        this.positionSections = new SparseIntArray(0);
    }

    public SectionedListAdapter(FragmentActivity context, SparseArrayHolder holder) {
        super();
        // Calling setData before activity is assigned is harmless here, because it touches only
        // the item and section fields.
        setData(holder);
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object[] getSections() {
        return sections;
    }

    public final void setData(SparseArrayHolder holder) {
        if (holder != null) {
            this.items = holder.items;
            this.sections = holder.sections;
            this.sectionStartPositions = holder.positionForSection;
            this.positionSections = holder.sectionForPosition;
        } else {
            // A null holder resets everything to empty rather than keeping the old data.
            this.items = Collections.emptyList();
            this.sections = new Object[0];
            this.sectionStartPositions = new SparseIntArray(0);
            this.positionSections = new SparseIntArray(0);
        }
    }

    @Override
    public final int getPositionForSection(int sectionIndex) {
        // SparseIntArray.get returns 0 for a missing key, so an unknown section maps to position
        // 0, and getSectionForPosition likewise maps to section 0.
        return sectionStartPositions.get(sectionIndex);
    }

    @Override
    public final int getSectionForPosition(int position) {
        return positionSections.get(position);
    }

    @Override
    public final Album getItem(int position) {
        // A position past the end gives null instead of throwing, and every item is cast to Album.
        if (position < items.size()) return (Album) items.get(position);
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the item list changes.
        return position;
    }
}
