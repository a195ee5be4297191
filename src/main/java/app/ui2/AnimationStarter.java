/*
 * Starts the preset Animation on a view, resetting it so it plays from the beginning each time.
 * Both type branches do the same work. animation must be assigned before animateIn is called,
 * since a null field fails on reset.
 */
package app.ui2;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationStarter implements ViewAnimator {
    public final int type;
    public Animation animation;

    public AnimationStarter(int type){
        super();
        this.type = type;
    }

    @Override
    public void animateIn(View view) {
        switch(type) {
            case 0:
                Animation anim = animation;
                anim.reset();
                view.startAnimation(anim);
                break;
            default:
                Animation anim1 = animation;
                anim1.reset();
                view.startAnimation(anim1);
        }
    }
}
