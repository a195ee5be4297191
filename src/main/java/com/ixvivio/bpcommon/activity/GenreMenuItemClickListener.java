/*
 * Handles a choice in a genre section's sort menu. It stores the chosen track sorting under a key
 * that depends on whether the section shows a year group, a genre from the custom library, or a
 * MediaStore genre, then reloads that section.
 */
package com.ixvivio.bpcommon.activity;

import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import app.media.YearGroup;

import app.data.LibraryDatabase;
import app.library.LibraryQueries;

import app.sort.SortOption;

/**
 * Click listener for a genre section's sort menu.
 * Changes the sort order and reloads the section.
 */
public final class GenreMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final GenreActivity.GenreSectionFragment section;
    public final FragmentActivity activity;
    public final SortOption sortOption;

    public GenreMenuItemClickListener(GenreActivity.GenreSectionFragment section, FragmentActivity activity,
            SortOption sortOption) {
        this.section = section;
        this.activity = activity;
        this.sortOption = sortOption;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        GenreActivity.GenreSectionFragment section = this.section;
        String type;
        // Year groups are checked first, so they use the "Year" key even when the custom library
        // is on.
        if (section.genre instanceof YearGroup) {
            type = "Year";
        } else {
            if (LibraryDatabase.isCustomLibraryEnabled(activity)) {
                type = "Genre_Custom";
            } else {
                type = "Genre";
            }
        }
        LibraryQueries.setTrackSorting(activity, sortOption, type);
        // The reload runs after the setting is stored, so the section reads the new order.
        section.reloadContent();
        // Returning true consumes the click.
        return true;
    }
}
