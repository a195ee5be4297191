package app.core;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.media.FolderItem;
import app.library.LibraryQueries;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Background job of the folder listing: takes a batch of folder paths and returns the folders that
 * hold tracks.
 */
public final class MultiTaskCallable implements Callable {
    public final Object primaryArg;
    public final Object secondaryArg;
    public final int taskType;

    @Override
    public Object call() {
        Object primary = primaryArg;
        Object secondary = secondaryArg;
        // Type 8 takes a list of folder paths and returns only the folders that hold at least one
        // track, keeping the input order. An empty list gives an empty result.
        ArrayList arrayList = new ArrayList();
        ArrayList paramList = (ArrayList) primary;
        int size = paramList.size();
        for (int i3 = 0; i3 < size; ++i3) {
            String str3 = (String) paramList.get(i3);
            int count = LibraryQueries.countTracksInFolder((Context) secondary, str3);
            if (count > 0) {
                FolderItem folder = new FolderItem(str3);
                folder.trackCount = count;
                arrayList.add(folder);
            }
        }
        return arrayList;
    }

    /**
     * Keeps the application context rather than the activity, so the task does not hold the
     * activity after it finishes.
     */
    public MultiTaskCallable(FragmentActivity appCompatActivity, ArrayList arrayList) {
        taskType = 8;
        this.secondaryArg = appCompatActivity.getApplicationContext();
        this.primaryArg = arrayList;
    }
}
