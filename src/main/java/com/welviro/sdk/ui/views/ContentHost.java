/*
 * Hosts regular content children plus three status views (loading, empty and error) and switches
 * their visibility from three flags. onFinishInflate sorts the inflated children by the slot in
 * their ContentLayoutParams and creates any missing status view. The empty flag can follow a
 * ListView-style Adapter or a RecyclerView adapter through observer wrappers that recompute it on
 * every change notification. Loading changes go through LoadingTask runnables posted 200 ms late,
 * and while one is pending updateViews treats it as a state of its own. The flags, not the pending
 * tasks, are saved in a Bundle.
 */
package com.welviro.sdk.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import res.Drawables;
import res.StatusViewStyleable;
import res.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContentHost extends FrameLayout {

    /**
     * Common wrapper over both adapter kinds: getCount decides emptiness, and unregister is called
     * when the source is replaced.
     */
    private interface ContentSource {

        int getCount();

        void unregister();
    }

    /**
     * Registers itself in the constructor; both change and invalidate notifications recompute the
     * empty flag.
     */
    private class AdapterContentSource extends DataSetObserver implements ContentSource {

        private final Adapter adapter;

        public AdapterContentSource(Adapter adapter) {
            this.adapter = adapter;
            this.adapter.registerDataSetObserver(this);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            updateEmptyState();
        }

        @Override
        public void unregister() {
            adapter.unregisterDataSetObserver(this);
        }
    }

    /**
     * Every notification kind is overridden so that any insert, remove, move or change recomputes
     * the empty flag from getItemCount.
     */
    private class RecyclerContentSource extends RecyclerView.AdapterDataObserver implements ContentSource {

        private final RecyclerView.Adapter<?> adapter;

        public RecyclerContentSource(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            this.adapter.registerAdapterDataObserver(this);
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public void unregister() {
            adapter.unregisterAdapterDataObserver(this);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyState();
        }

        @Override
        public void onItemRangeMoved(int from, int to, int itemCount) {
            super.onItemRangeMoved(from, to, itemCount);
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyState();
        }
    }

    private ContentSource source;
    /**
     * Priority in updateViews: loading, then a pending show task, then error, then empty, then
     * plain content.
     */
    private boolean loading = false;
    private boolean empty = false;
    private boolean error = false;
    private View loadingView;
    private View emptyView;
    private View errorView;
    /**
     * Children whose slot is -1; they are shown or hidden together.
     */
    private List<View> contentViews = new ArrayList<>();
    /**
     * Non-null while a delayed switch to loading is pending; hideLoadingTask plays the same role
     * for the switch back.
     */
    private LoadingTask showLoadingTask;
    private LoadingTask hideLoadingTask;
    private int errorImageRes;
    private String errorCaption;
    private int emptyImageRes;
    private String emptyCaption;

    public ContentHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Image attributes default to status_default; captions stay null when unset, and the
        // create methods then fall back to string resources.
        TypedArray a = context.obtainStyledAttributes(attrs, StatusViewStyleable.ContentHost);

        errorImageRes = a.getResourceId(StatusViewStyleable.ContentHost_errorImage, Drawables.status_default);
        errorCaption = a.getString(StatusViewStyleable.ContentHost_errorCaption);

        emptyImageRes = a.getResourceId(StatusViewStyleable.ContentHost_emptyImage, Drawables.status_default);
        emptyCaption = a.getString(StatusViewStyleable.ContentHost_emptyCaption);

        a.recycle();

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Rejecting other params makes ViewGroup convert them through generateLayoutParams, so the
        // cast in onFinishInflate holds for every child.
        return layoutParams instanceof ContentLayoutParams;
    }

    public void showContent() {
        // Error is cleared before loading is lowered; the empty flag is untouched, so an empty
        // source can still show the empty view.
        setHasError(false);
        setIsLoading(false);
    }

    public void showError() {
        // A configured errorCaption is reapplied on each call, replacing any message set by
        // setContentLoadingFailed. Without one, the previous caption stays.
        if (errorCaption != null && errorView instanceof ContentStatusView) {
            ((ContentStatusView) errorView).setCaption(errorCaption);
        }
        setHasError(true);
        setIsLoading(false);
    }

    public void showLoading() {
        setHasError(false);
        setIsLoading(true);
    }

    @Override
    protected void onFinishInflate() {
        // The count is taken before the generated status views are added, so the loop sees only
        // inflated children.
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View v = getChildAt(i);
            boolean visible = false;

            // slot: 0 loading view, 1 empty view, 2 error view, -1 regular content
            ContentLayoutParams layoutParams = (ContentLayoutParams) v.getLayoutParams();
            // A slot outside 0, 1, 2 and -1 matches no case, so the view is hidden and never
            // tracked. A second child with the same status slot replaces the first, which stays
            // hidden.
            switch (layoutParams.slot) {
                case 0:
                    loadingView = v;
                    break;
                case 1:
                    emptyView = v;
                    break;
                case 2:
                    errorView = v;
                    break;
                case -1:
                    contentViews.add(v);
                    visible = true;
                    break;
            }

            v.setVisibility(visible ? VISIBLE : GONE);
        }

        // Generated views are added last, so they sit above the inflated content in the
        // FrameLayout.
        if (loadingView == null) {
            loadingView = createLoadingView();
            loadingView.setVisibility(GONE);
            addView(loadingView);
        }
        if (emptyView == null) {
            emptyView = createEmptyView();
            emptyView.setVisibility(GONE);
            addView(emptyView);
        }
        if (errorView == null) {
            errorView = createErrorView();
            errorView.setVisibility(GONE);
            addView(errorView);
        }

        updateViews();

        super.onFinishInflate();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // The flags are applied directly with no delay task, so a restored loading state shows
            // at once.
            loading = bundle.getBoolean("is-loading");
            empty = bundle.getBoolean("is-empty");
            error = bundle.getBoolean("has-error");

            Parcelable superState = bundle.getParcelable("super-state");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }

        updateViews();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // A pending delayed transition is saved as if it had already happened
        if (showLoadingTask != null) {
            loading = true;
            showLoadingTask = null;
        }
        if (hideLoadingTask != null) {
            loading = false;
            hideLoadingTask = null;
        }
        // These keys must match the ones read in onRestoreInstanceState.
        state.putBoolean("is-loading", loading);
        state.putBoolean("is-empty", empty);
        state.putBoolean("has-error", error);
        state.putParcelable("super-state", super.onSaveInstanceState());
        return state;
    }

    /**
     * Sets the caption on the existing error view only; errorCaption is not changed, so a later
     * showError may overwrite this text.
     */
    public void setContentLoadingFailed(String errorMessage) {
        if (errorView instanceof ContentStatusView) {
            ((ContentStatusView) errorView).setCaption(errorMessage);
        }
        setHasError(true);
        setIsLoading(false);
    }

    public void setContentLoadingFailed(@StringRes int resId) {
        if (errorView instanceof ContentStatusView) {
            ((ContentStatusView) errorView).setCaption(resId);
        }
        setHasError(true);
        setIsLoading(false);
    }

    /**
     * The new wrapper registers its observer in its constructor, before the old source is
     * unregistered.
     */
    public void setContentSource(Adapter adapter) {
        setContentSource(new AdapterContentSource(adapter));
    }

    public void setContentSource(RecyclerView.Adapter<?> adapter) {
        setContentSource(new RecyclerContentSource(adapter));
    }

    /**
     * Stored as well as applied, so a view created afterwards by createEmptyView uses it too.
     */
    public void setEmptyCaption(@StringRes int resId) {
        emptyCaption = getResources().getString(resId);
        if (emptyView instanceof ContentStatusView) {
            ((ContentStatusView) emptyView).setCaption(emptyCaption);
        }
    }

    public void setEmptyImage(@DrawableRes int resId) {
        emptyImageRes = resId;
        if (emptyView instanceof ContentStatusView) {
            ((ContentStatusView) emptyView).setImageResource(resId);
        }
    }

    public void setErrorCaption(@StringRes int resId) {
        errorCaption = getResources().getString(resId);
        if (errorView instanceof ContentStatusView) {
            ((ContentStatusView) errorView).setCaption(errorCaption);
        }
    }

    public void setHasError(boolean error) {
        this.error = error;
        updateViews();
    }

    public void setIsEmpty(boolean empty) {
        this.empty = empty;
        updateViews();
    }

    /**
     * This debounces the loading view. Say setIsLoading(true) is called and then
     * setIsLoading(false) 100 ms later: the show task is cancelled, and since loading is still
     * false no hide task is posted, so the spinner never appears. Once loading is true,
     * setIsLoading(false) keeps the loading view up for another 200 ms, and a setIsLoading(true)
     * in that window cancels the hide. Repeated calls with the same value post no second task.
     */
    public void setIsLoading(boolean loading) {
        if (loading) {
            if (hideLoadingTask != null) {
                hideLoadingTask.cancel();
                hideLoadingTask = null;
            }

            if (!this.loading && showLoadingTask == null) {
                showLoadingTask = new LoadingTask(true);
                postDelayed(showLoadingTask, 200);
            }
        } else {
            if (showLoadingTask != null) {
                showLoadingTask.cancel();
                showLoadingTask = null;
            }

            if (this.loading && hideLoadingTask == null) {
                hideLoadingTask = new LoadingTask(false);
                postDelayed(hideLoadingTask, 200);
            }
        }
        // Called even when nothing changed yet, so a newly pending show task hides the error and
        // empty views at once.
        updateViews();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default params keep slot -1, so views added in code without params count as content.
        return new ContentLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(@NonNull ViewGroup.LayoutParams layoutParams) {
        return new ContentLayoutParams(layoutParams);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ContentLayoutParams(getContext(), attrs);
    }

    private View createEmptyView() {
        String caption = emptyCaption != null ? emptyCaption : getResources().getString(Strings.empty_content);
        ViewGroup emptyView = new ContentStatusView(getContext(), emptyImageRes, caption);
        emptyView.setLayoutParams(new ContentLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return emptyView;
    }

    private View createErrorView() {
        String caption = errorCaption != null ? errorCaption : getResources().getString(Strings.generic_error);
        ViewGroup errorView = new ContentStatusView(getContext(), errorImageRes, caption);
        errorView.setLayoutParams(new ContentLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return errorView;
    }

    private View createLoadingView() {
        View loadingView = new LoadingView(getContext());
        loadingView.setLayoutParams(new ContentLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return loadingView;
    }

    /**
     * The old observer is detached first; the empty flag is then recomputed at once from the new
     * source's count.
     */
    private void setContentSource(ContentSource source) {
        if (this.source != null) {
            this.source.unregister();
        }

        this.source = source;

        updateEmptyState();
    }

    private void updateEmptyState() {
        // With no source, empty is false; for example a RecyclerView adapter with getItemCount()
        // of 0 sets it to true.
        setIsEmpty((source != null) && (source.getCount() == 0));
    }

    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void updateViews() {
        if (loading) {
            // The indicator is updated only while the loading view is still hidden, so the empty
            // hint is fixed when loading appears and does not change while it shows.
            if (loadingView instanceof LoadingIndicator && loadingView.getVisibility() != VISIBLE) {
                ((LoadingIndicator) loadingView).setIndicatorHidden(empty);
            }

            setViewVisible(loadingView, true);
            setViewVisible(emptyView, false);
            setViewVisible(errorView, false);

            // Content views stay visible during loading; only the status views are switched off.
            setContentViewsVisible(true);
        } else {
            // During the 200 ms before loading appears, content is shown and the error and empty
            // views are hidden rather than flashing.
            if (showLoadingTask != null) {
                setViewVisible(loadingView, false);
                setViewVisible(emptyView, false);
                setViewVisible(errorView, false);

                setContentViewsVisible(true);
            } else {
                // Error takes precedence over empty when both flags are set.
                if (error) {
                    setViewVisible(loadingView, false);
                    setViewVisible(emptyView, false);
                    setViewVisible(errorView, true);

                    setContentViewsVisible(false);
                } else if (empty) {
                    setViewVisible(loadingView, false);
                    setViewVisible(emptyView, true);
                    setViewVisible(errorView, false);

                    setContentViewsVisible(false);
                } else {
                    setViewVisible(loadingView, false);
                    setViewVisible(emptyView, false);
                    setViewVisible(errorView, false);

                    setContentViewsVisible(true);
                }
            }
        }
    }

    private void setContentViewsVisible(boolean visible) {
        for (View v : contentViews) {
            setViewVisible(v, visible);
        }
    }

    /**
     * Cancel both sets the flag and removes the posted callback; run checks the flag, so a task
     * still queued after cancel does nothing.
     */
    private class LoadingTask implements Runnable {

        private final boolean loadingState;
        private final AtomicBoolean cancelled;

        private LoadingTask(boolean loadingState) {
            this.loadingState = loadingState;
            this.cancelled = new AtomicBoolean(false);
        }

        public void cancel() {
            cancelled.set(true);
            removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!cancelled.get()) {
                loading = loadingState;
                updateViews();
            }
        }
    }

    /**
     * The image and the progress bar are both centred, and the progress bar is added second, so it
     * draws on top. setIndicatorHidden toggles only the image.
     */
    private static class LoadingView extends FrameLayout implements LoadingIndicator {

        private ProgressBar progressBar;
        private ImageView imageView;

        public LoadingView(Context context) {
            super(context);
            initViews();
        }

        private void addProgressBar() {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;

            progressBar = new ProgressBar(getContext());
            progressBar.setLayoutParams(lp);
            addView(progressBar);
        }

        private void addImageView() {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;

            imageView = new ImageView(getContext());
            imageView.setImageResource(Drawables.loading_image);
            imageView.setLayoutParams(lp);
            addView(imageView);
        }

        private void initViews() {
            addImageView();
            addProgressBar();
        }

        @Override
        public void setIndicatorHidden(boolean hidden) {
            if (imageView != null) {
                imageView.setVisibility(hidden ? GONE : VISIBLE);
            }
        }
    }

    public static class ContentLayoutParams extends FrameLayout.LayoutParams {

        /**
         * -1 marks content; 0, 1 and 2 mark the loading, empty and error views, read from the slot
         * layout attribute.
         */
        public int slot = -1;

        public ContentLayoutParams(int width, int height) {
            super(width, height);
        }

        public ContentLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public ContentLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, StatusViewStyleable.ContentHost_Layout);
            slot = a.getInt(StatusViewStyleable.ContentHost_Layout_slot, -1);
            a.recycle();
        }
    }

    /**
     * A custom loading view in slot 0 can implement this to be told, through setIndicatorHidden,
     * whether the content is empty when loading starts.
     */
    public interface LoadingIndicator {

        void setIndicatorHidden(boolean hidden);
    }
}
