/*
 * Extends ItemAdapter with an extra progress row after the visible items while the server reports
 * more results. It asks a LoadMoreListener for the next page when scrolling stops at the end.
 * setPagedItems and setItems record paging state through updatePaging, then hand the list to
 * ItemAdapter, whose notify rebuilds the filtered rows. attachTo connects the adapter and its
 * scroll listener to a ListView.
 */
package app.ui.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.util.CollectionUtils;

import java.util.List;

public class PagingAdapter<T> extends ItemAdapter<T> {

    public interface LoadMoreListener {
        void  onLoadMore();
    }

    private PagingInfo pagingInfo;
    private LoadMoreListener loadMoreListener;
    /**
     * Set when a load-more callback fires and cleared only by updatePaging, so at most one request
     * is outstanding until the next list arrives.
     */
    private boolean loadingMore = false;
    /**
     * Unfiltered count of items when a progress row follows them, or -1 when there is none. The
     * row comes after the visible items; for example, 20 items with more results gives 21 rows.
     */
    private int loadMorePosition;

    public PagingAdapter(Context context, int layoutRes, LoadMoreListener loadMoreListener,
                         ViewBinder<T> binder) {
        this(context, layoutRes, null, null, loadMoreListener, binder);
    }

    public PagingAdapter(Context context, int layoutRes, List<T> items, PagingInfo pagingInfo,
                         LoadMoreListener loadMoreListener, ViewBinder<T> binder) {
        super(context, layoutRes, items, binder);
        this.loadMoreListener = loadMoreListener;
        updatePaging(items, pagingInfo);
    }

    /**
     * Because the progress row has its own view type, any convertView passed here is a progress
     * panel built earlier, so it is reused unchanged.
     */
    private View buildLoadMoreView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            FrameLayout innerPanel = new FrameLayout(context);
            convertView = innerPanel;
            innerPanel.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            ProgressBar progress = new ProgressBar(context);
            progress.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            innerPanel.addView(progress);
        }

        return convertView;
    }

    private boolean isLoadMorePosition(int position) {
        // Compares with the filtered count: with 20 visible rows and more results, position 20 is
        // the progress row.
        return loadMorePosition >= 0 && position == super.getCount();
    }

    private void triggerLoadMore() {
        if (loadMorePosition >= 0) {
            if (!loadingMore && loadMoreListener != null) {
                // The flag is set before the callback, so further scroll stops are ignored until
                // updatePaging clears it.
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
    }

    private void updatePaging(List<T> items, PagingInfo pagingInfo) {
        this.pagingInfo = pagingInfo;
        this.loadingMore = false;

        // Starts with no progress row; a null or empty list, or missing paging info, keeps it that
        // way even if more results exist.
        this.loadMorePosition = -1;

        // Rows are matched against the filtered count, so with a filter that hides items the
        // progress row still follows the last visible item.
        if (pagingInfo != null && CollectionUtils.hasItems(items) && this.pagingInfo.areMoreResults()) {
            this.loadMorePosition = items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getCount() {
        int cnt = super.getCount();

        return loadMorePosition >= 0 ? (cnt + 1) : cnt;
    }

    @Override
    public T getItem(int position) {
        return isLoadMorePosition(position) ? null : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isLoadMorePosition(position) ? -1 : super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isLoadMorePosition(position) ? buildLoadMoreView(position, convertView, parent) :
                super.getView(position, convertView, parent);
    }

    @Override
    public void setItems(List<T> items) {
        // Plain setItems passes no paging info, which removes the progress row and resets
        // loadingMore.
        updatePaging(items, null);
        super.setItems(items);
    }

    public void setPagedItems(List<T> items, PagingInfo pagingInfo) {
        // Paging state is set first because super.setItems triggers the rebuild and notify that
        // make the list re-read getCount.
        updatePaging(items, pagingInfo);
        super.setItems(items);
    }


    public void attachTo(ListView listView) {
        if (listView != null) {
            listView.setAdapter(this);
            listView.setOnScrollListener(new ScrollLoadListener());
        }
    }

    /**
     * Reports the server's total when paging info is present, or else the size of the unfiltered
     * items.
     */
    public int getTotalCount() {
        if (pagingInfo != null) {
            return pagingInfo.getTotalItems();
        } else {
            return items == null ? 0 : items.size();
        }
    }


    /**
     * Remembers the last visible position while scrolling and, once scrolling stops with the final
     * row in view, asks the adapter to load more. Example: first visible 15, 6 visible and 21
     * total give last index 20, which equals 21 - 1 and triggers.
     */
    private static class ScrollLoadListener implements AbsListView.OnScrollListener {
        private int lastVisibleIndex;
        private int itemCount;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            itemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (itemCount > 0 && lastVisibleIndex == (itemCount - 1)) {
                    ListAdapter adapter = view.getAdapter();
                    if (adapter != null && adapter instanceof PagingAdapter) {
                        ((PagingAdapter) adapter).triggerLoadMore();
                    }
                }
            }
        }
    }
}
