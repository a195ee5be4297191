/*
 * Runnable that repopulates the activity held by its owning ArtistMenuClickListener.
 */
package app.ui4;

public final class ArtistRefreshTask implements Runnable {

    public final int mode;
    public final ArtistMenuClickListener owner;

    public ArtistRefreshTask(ArtistMenuClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 and every other mode run the same call, so the mode value does not change the
        // outcome.
        switch (mode) {
            case 0:
                owner.activity.populate();
                break;
            default:
                owner.activity.populate();
                break;
        }
    }
}
