package scanner.folder;

import android.net.Uri;
import android.view.View;

import app.library.ActivityLauncher;

import java.io.File;

public final class AccessClickListener implements View.OnClickListener {

    public final Object first;
    public final Object second;
    public final int kind;

    public AccessClickListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View v) {
        // Kind 0 expects the adapter in first and a level-0 row's file in second, and asks the
        // activity for access to that folder's URI.
        switch (kind){
            case 0:
                File clicked = (File) second;
                final FolderTreeAdapter treeAdapter = (FolderTreeAdapter) first;
                ActivityLauncher.requestMusicFolderAccess(
                        treeAdapter.activity, Uri.fromFile(clicked));
                break;
        }
    }
}
