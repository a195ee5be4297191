package app.core;

import android.content.DialogInterface;

import app.ui4.TagSaveTask;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public CancelListener(Object dialog, int i) {
        this.kind = i;
        this.target = dialog;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // Kind 0 expects a Settings2 target; any other kind expects a TagSaveTask.
        switch (this.kind) {
            case 0:
                ((Settings2) this.target).close();
                return;
            default:
                ((TagSaveTask) this.target).cancel(false);
                return;
        }
    }
}
