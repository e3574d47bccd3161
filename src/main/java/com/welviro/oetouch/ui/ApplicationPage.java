/*
 * Base fragment for navigable pages. It builds a toolbar configuration through the overridable
 * configureToolbar hook, registers with the host activity's navigator, and picks slide or
 * zero-length fragment animations from the static transition field. onActivityCreated requires a
 * NavigationActivity host and makes this page the navigator's current page; onDetach clears that
 * registration. The toolbar is rebuilt on resume and again when an animation carrying
 * TransitionEndListener ends. That listener also resets transition to Back, so later fragment
 * changes slide as Back unless a caller sets transition first.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import app.navigation.NavigationManager;
import app.navigation.NavigationRequest;
import app.navigation.PageId;
import toolbar.ToolbarConfig;
import com.inlinelectric.oetouch.R;

public class ApplicationPage extends ContentFragment
{
    /**
     * Chooses which animation pair onCreateAnimation builds. PushFromHome and PushFromCurrent
     * animate identically here, and None falls to the zero-length default.
     */
    public static enum Transition
    {
        PopToHome,
        PushFromHome,
        PushFromCurrent,
        Back,
        None
    }

    /**
     * Static, so one value is shared by every page instance. Null turns custom animations off
     * entirely, and TransitionEndListener sets it to Back after an animation ends.
     */
    public static Transition transition;

    private PageId tab;
    private ToolbarConfig toolbar;
    private NavigationManager navigator;

    /**
     * Hook for subclasses to set title and menu. It is always handed a freshly created
     * ToolbarConfig, so it starts from defaults each time.
     */
    protected void configureToolbar(ToolbarConfig config)
    {

    }

    /**
     * Moves focus off whichever view in this page holds it and onto the content host when there is
     * one. Does nothing if the view is not created yet or nothing is focused.
     */
    public void clearFocusedView()
    {
        View view = getView();
        if (view == null)
            return;

        View focusedView = view.findFocus();
        if (focusedView == null)
            return;

        focusedView.clearFocus();

        FrameLayout contentHost = getContentHost();
        if (contentHost != null)
            contentHost.requestFocus();
    }

    /**
     * On a close transit the entering page slides in from the left and the leaving page slides out
     * to the right. Only the entering animation gets the end listener, so the toolbar is rebuilt
     * once per transition. Any other transit gets a zero-length animation that still carries the
     * listener.
     */
    private Animation createBackAnimation(int transit, boolean enter)
    {
        Animation animation;
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        {
            if (enter)
            {
                animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
                animation.setAnimationListener(new TransitionEndListener());
            }
            else
            {
                animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
            }
        }
        else
        {
            animation = new NoDurationAnimation();
            animation.setAnimationListener(new TransitionEndListener());
        }

        return animation;
    }

    /**
     * Same shape as the back animation, but it uses the app's own slide resources with the
     * directions mirrored: the entering page comes in from the right.
     */
    private Animation createPopToHomeAnimation(int transit, boolean enter)
    {
        Animation animation;
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
        {
            if (enter)
            {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                animation.setAnimationListener(new TransitionEndListener());
            }
            else
            {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            }
        }
        else
        {
            animation = new NoDurationAnimation();
            animation.setAnimationListener(new TransitionEndListener());
        }

        return animation;
    }

    /**
     * Unlike the other two builders, the zero-length fallback here has no end listener. A non-open
     * transit during a push therefore leaves transition unchanged and does not rebuild the
     * toolbar.
     */
    private Animation createPushAnimation(int transit, boolean enter)
    {
        Animation animation;
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        {
            if (enter)
            {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                animation.setAnimationListener(new TransitionEndListener());
            }
            else
            {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
            }
        }
        else
        {
            animation = new NoDurationAnimation();
        }

        return animation;
    }

    public ToolbarConfig getToolbar()
    {
        return toolbar;
    }

    protected MainActivity getMainActivity()
    {
        FragmentActivity activity = getActivity();
        // Null while detached or when the host is another activity type.
        return activity instanceof MainActivity ? (MainActivity) activity : null;
    }

    protected NavigationActivity getNavigationActivity()
    {
        FragmentActivity activity = getActivity();
        return activity instanceof NavigationActivity ? (NavigationActivity) activity : null;
    }

    protected NavigationManager getNavigator()
    {
        return navigator;
    }

    public PageId getTab()
    {
        return tab;
    }

    public boolean handleAction(String action)
    {
        return false;
    }

    public void onLoadingChanged(boolean loading)
    {

    }

    public void onPageHidden()
    {

    }

    public void onPageShown()
    {

    }

    protected void setupDefaultToolbar()
    {
        setupToolbar(true);
    }

    /**
     * Replaces the config instead of mutating it, so configureToolbar always starts from a blank
     * object. The refresh flag is passed straight to the activity's menu refresh.
     */
    protected void setupToolbar(boolean refresh)
    {
        toolbar = new ToolbarConfig();
        configureToolbar(toolbar);

        NavigationActivity activity = getNavigationActivity();
        if (activity != null)
            activity.refreshMenu(refresh);
    }

    /**
     * By default every request proceeds at once.
     */
    public void runCommand(NavigationRequest request)
    {
        request.proceed();
    }

    public void setTab(PageId tab)
    {
        this.tab = tab;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        toolbar = new ToolbarConfig();
        configureToolbar(toolbar);

        FragmentActivity activity = getActivity();
        // Fails fast because the navigator lookup and page registration below depend on this host
        // type.
        if (!(activity instanceof NavigationActivity))
            throw new IllegalStateException("Application Page must be a child fragment of a Navigation Activity");

        navigator = ((NavigationActivity) activity).getNavigator();
        if (navigator != null)
            navigator.setCurrentPage(this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // Null hands animation back to the fragment manager's default.
        if (transition == null)
            return null;

        Animation animation;
        switch (transition)
        {
            case PushFromCurrent:
            case PushFromHome:
                animation = createPushAnimation(transit, enter);
                break;

            case PopToHome:
                animation = createPopToHomeAnimation(transit, enter);
                break;

            case Back:
                animation = createBackAnimation(transit, enter);
                break;

            default:
                animation = new NoDurationAnimation();
                animation.setAnimationListener(new TransitionEndListener());
        }

        return animation;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Guarded because navigator stays null if the activity returned none.
        if (navigator != null)
            navigator.clearCurrentPage(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setupToolbar(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        clearFocusedView();
        super.onSaveInstanceState(outState);
    }

    private class TransitionEndListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Later fragment changes will animate as Back unless a caller sets transition again
            // first.
            transition = Transition.Back;
            setupToolbar(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationStart(Animation animation)
        {

        }
    }

    /**
     * Zero-duration animation used where no slide applies, so the end listener can still run
     * without a visible motion.
     */
    private static class NoDurationAnimation extends Animation
    {
        public NoDurationAnimation()
        {
            setDuration(0);
        }
    }
}
