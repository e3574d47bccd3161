/*
 * Loads the slide animations for a tab switch. The forward pair comes from the app's own animation
 * resources and the backward pair from the platform's built-in slide_in_left and slide_out_right.
 * Each call loads a new Animation instance.
 */
package app.animation;

import android.support.v4.app.FragmentActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.inlinelectric.oetouch.R;

/**
 * Slide animations for the two views of a tab switch: moving forward, the old view leaves to the
 * left and the new one comes in from the right; moving back, the other way round.
 */
public class TabAnimations
{
    /**
     * Context for the loads; it must be alive when an animation is requested.
     */
    private final FragmentActivity activity;

    public TabAnimations(FragmentActivity activity)
    {
        this.activity = activity;
    }

    protected Animation slideOutLeft()
    {
        return AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
    }

    protected Animation slideInFromRight()
    {
        return AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
    }

    protected Animation slideInFromLeft()
    {
        return AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
    }

    protected Animation slideOutToRight()
    {
        return AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
    }
}
