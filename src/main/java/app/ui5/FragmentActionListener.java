/*
 * Click handler that asks the NowPlayingBaseActivity hosting a PlaylistFragment to show import UI.
 * Action type 0 shows the import progress and any other value shows the import dialog. The
 * fragment is reached through the loader's fragment field and cast to PlaylistFragment, so the
 * loader must belong to one. A host activity of any other type makes the click do nothing.
 */
package app.ui5;

import android.view.View;

import app.scanner.LoadTask;
import app.ui4.NowPlayingBaseActivity;

public final class FragmentActionListener implements android.view.View.OnClickListener {

    public final int actionType;
    public final LoadTask loader;

    public FragmentActionListener(LoadTask loader, int dialogShow) {
        this.actionType = dialogShow;
        this.loader = loader;
    }

    @Override
    public void onClick(View v) {
        LoadTask task;
        switch (actionType) {
            case 0:
                task = this.loader;
                if (((PlaylistFragment) task.fragment).getActivity() instanceof NowPlayingBaseActivity) {
                    ((NowPlayingBaseActivity)((PlaylistFragment) task.fragment).getActivity()).showImportProgress();
                }
                break;
            default:
                task = this.loader;
                if (((PlaylistFragment) task.fragment).getActivity() instanceof NowPlayingBaseActivity) {
                    ((NowPlayingBaseActivity)((PlaylistFragment) task.fragment).getActivity()).showImportDialog();
                }
                break;
        }
    }
}
