/*
 * Sets an avatar view's status look around an animation. At the start it sets a background for
 * status 0, 1 or 2, or av_offline for any other value, and at the end it sets alpha 1 below 3 and
 * 0.4 from 3 up.
 */
package app.media;

import android.animation.Animator;
import android.widget.ImageView;

import com.elnerel.emoji.R;

public final class StatusAnimatorListener implements Animator.AnimatorListener {
    public final int status;
    public final ImageView imageView;

    public StatusAnimatorListener(int status, ImageView imageView) {
        this.status = status;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (status) {
            case 0:
                imageView.setBackgroundResource(R.drawable.av_online);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.av_ocupado);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.av_ausente);
                break;
            default:
                imageView.setBackgroundResource(R.drawable.av_offline);
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Negative statuses count as below 3 here and get alpha 1, although onAnimationStart gives
        // them av_offline.
        imageView.setAlpha(status >= 3 ? 0.4f : 1f);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
