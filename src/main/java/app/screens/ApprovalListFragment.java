/*
 * Shows the user's approvals in a checkable list, loads them through a loader and deletes checked
 * ones through a background task. onActivityCreated starts loader LOADER_ID, whose callbacks fill
 * the shared ItemAdapter and switch the content host between loading, content and error states,
 * and the refresh menu item restarts that same loader. The delete action passes checked positions
 * to deleteSelected, which starts a task under DELETE_TASK. onTaskFinished routes that task's
 * result back, and the adapter items are replaced with the list the task returns. updateCount
 * follows each adapter change so the counter matches the list, and tapping a row pushes a detail
 * page for that approval.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Approval;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.ApprovalDetailPage;
import com.welviro.oetouch.ui.views.CheckableActionListView;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;
import app.ui.TwoLineHolder;
import app.ui.list.ItemAdapter;
import app.util.NumberFormats;
import toolbar.ToolbarConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Support for Approval list.
 */
public class ApprovalListFragment
  extends ApplicationPage
  implements AdapterView.OnItemClickListener, CheckableActionListView.OnCheckableActionListener,
  LoaderManager.LoaderCallbacks<List<Approval>>, ItemAdapter.ViewBinder<Approval>,
  TaskManager.TaskManagerCallbacks {

  /**
   * Task id that links the task started in deleteSelected to its result in onTaskFinished.
   */
  private static final int DELETE_TASK = 1;
  /**
   * Shared by initLoader and restartLoader, so a refresh replaces the existing loader instead of
   * adding a second one.
   */
  private static final int LOADER_ID = 0;

  /**
   * Created in onCreateView and also handed to the content host as its content source, so
   * callbacks that touch it must run after the view exists.
   */
  private ItemAdapter<Approval> adapter;
  /**
   * Shows the plural approval total, and updateCount hides it when the adapter is empty.
   */
  @UIOutlet(R.id.count_view)
  private TextView countView;
  @UIOutlet(R.id.list_view)
  private CheckableActionListView listView;
  @UIOutlet(R.id.title_view)
  private TextView titleView;

  /**
   * Maps checked positions to approvals and deletes them all in one task. Positions index the
   * adapter's current items, so they are read before those items change. With no positions, no
   * task starts and loading is not shown.
   */
  private void deleteSelected(List<Integer> positions) {

    List<Approval> approvals = new ArrayList<>();

    for (int pos : positions) {

      Approval a = adapter.getItem(pos);
      approvals.add(a);
    }

    if (approvals.size() > 0) {

      NovoTask task = OrderManager.deleteApprovalsTask(approvals);
      // Loading stays on screen until handleDeleteResult switches to content or to the failed
      // state.
      getContentHost().showLoading();
      getTaskManager().startTask(task, DELETE_TASK);
    }
  }

  /**
   * On success the task value is the list of approvals left after deletion, not the deleted ones.
   */
  private void handleDeleteResult(NovoTaskResult result) {

    if (result.succeeded()) {

      getContentHost().showContent();
      List<Approval> remaining = (List<Approval>)result.getValue();
      // The deleted count comes from the size change, not from how many were requested. For
      // example, 10 shown and 7 remaining gives 3. It is clamped at zero if more come back than
      // were shown.
      int nDeleted = Math.max(0, adapter.getCount() - CollectionUtils.itemCount(remaining));
      // Set before updateCount so the counter reflects the remaining list.
      adapter.setItems(remaining);
      updateCount();

      // nDeleted is passed twice, once to choose the plural form and once as the format argument.
      String toastText = getResources().getQuantityString(R.plurals.toast_approvals_deleted,
        nDeleted, nDeleted);

      showToastText(toastText);
    } else {

      getContentHost().setContentLoadingFailed(R.string.title_add_to_cart_error);
    }
  }

  /**
   * Updates the text for the approval count indicator.
   */
  private void updateCount() {

    int nApprovals = adapter.getCount();

    if (nApprovals > 0) {

      countView.setVisibility(View.VISIBLE);
      // The count both selects the plural form and fills the format. For example, 1 picks the
      // singular text with 1 inserted.
      countView.setText(getResources().getQuantityString(R.plurals.approval_ct, nApprovals, nApprovals));
    } else {

      countView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void configureToolbar(ToolbarConfig config) {

    config.setTitle(R.string.title_approvals);
    config.setMenu(R.menu.approval);
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Approval>> loader, List<Approval> approvals) {

    // The outcome is read from the loader, not from the data. On failure the adapter keeps its old
    // items and the error state is shown.
    if (NovoLoader.loadSucceeded(loader)) {

      adapter.setItems(approvals);
      getContentHost().showContent();
    } else {

      getContentHost().showError();
    }

    // Runs on both paths so the counter matches whatever the adapter now holds.
    updateCount();
  }

  /**
   * Fills in an approval item.
   */
  @SuppressLint("SetTextI18n")
  @Override
  public void bindView(View v, Approval item, boolean dropDownInflated) {

    Resources r = getResources();
    TwoLineHolder holder = TwoLineHolder.fromView(v);

    //First line is approval # and second is approval sent...@time
    String txtApprDate = NumberFormats.formatDate(item.getDate());
    // Label and id are joined by plain concatenation, which is what the SetTextI18n suppression
    // covers.
    holder.title.setText(r.getString(R.string.label_approval_num) + item.getApprovalId());
    holder.subtitle.setText(r.getString(R.string.label_approval_sent) +
            r.getString(R.string.label_approval_at, txtApprDate, item.getTime()));

    //If the approval has a deny reason show the deny reason icon
    if(StringUtils.isNullOrEmpty(item.getDenyReason())) {

      //No Deny reason
      holder.icon.setVisibility(View.GONE);
    } else {

      //Deny Reason
      ImageButton iconView = (ImageButton)holder.icon;
      iconView.setVisibility(View.VISIBLE);
      // A new listener on each bind, so a reused row view shows the deny reason of the approval
      // now bound to it.
      iconView.setOnClickListener(new DenyReasonClickListener(item.getDenyReason(), getFragmentManager()));
    }
  }

  @NonNull
  @Override
  public Loader<List<Approval>> onCreateLoader(int id, Bundle args) {

    // Runs for every new loader, including the one restartLoader creates on refresh, so each load
    // shows the loading state.
    getContentHost().showLoading();
    return OrderManager.approvalsLoader(getActivity());
  }

  @Override
  public void onActivityCreated(Bundle savedState) {

    super.onActivityCreated(savedState);
    // initLoader reuses an existing loader with this id and redelivers its last result instead of
    // loading again.
    getLoaderManager().initLoader(LOADER_ID, null, this);
    // Registers for task callbacks so DELETE_TASK results reach onTaskFinished.
    getTaskManager().initManagerCallbacks(this);
  }

  @Override
  public boolean onCheckableActionClick(@MenuRes int actionId, List<Integer> items) {

    // Only the delete action is handled. Returning false reports any other action as unhandled.
    if (actionId == R.id.menu_delete) {

      deleteSelected(items);
      return true;
    }

    return false;
  }

  @Override
  public void onCheckableActionsDismissed() {
    //Don't need to do anything
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle saved) {

    // This inflation binds the UIOutlet fields, so the views used below are available only after
    // it.
    View v = inflateViewWithContentHost(inflater, container, R.layout.simple_titled_list_checkable, R.id.content_host);

    // The shared layout's title view is hidden here, and the toolbar carries the title.
    titleView.setVisibility(View.GONE);
    countView.setVisibility(View.VISIBLE);

    adapter = new ItemAdapter<>(getActivity(), R.layout.list_item_approval, this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // Lets focusable children in a row, such as the deny-reason button, take focus ahead of the
    // list.
    listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    // Checked rows offer the delete_item_context actions, which are reported to
    // onCheckableActionClick.
    listView.configureCheckableActions(R.menu.delete_item_context, this);

    ContentHost contentHost = getContentHost();
    contentHost.setEmptyCaption(R.string.msg_approvals_empty);
    contentHost.setEmptyImage(R.drawable.ic_approvals_empty);
    contentHost.setErrorCaption(R.string.msg_approvals_error);

    contentHost.setContentSource(adapter);
    updateCount();

    return v;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

    Approval item = adapter.getItem(pos);

    if (item != null) {

      ApprovalDetailPage screen = new ApprovalDetailPage();
      // The detail page receives the id, date and time rather than the Approval object.
      screen.setApproval(item.getApprovalId(), item.getDate(), item.getTime());
      getNavigator().pushPageFromCurrent(screen);

    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.menu_refresh) {

      // Drops the current loader and builds a new one through onCreateLoader, which shows loading
      // again.
      getLoaderManager().restartLoader(LOADER_ID, null, this);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onTaskFinished(int id, NovoTaskResult result) {

    if (id == DELETE_TASK) {

      handleDeleteResult(result);
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Approval>> loader) {

    // Null empties the adapter. Content is shown rather than loading, leaving the content host to
    // present the empty list.
    adapter.setItems(null);
    updateCount();
    getContentHost().showContent();
  }

  @Override
  public boolean onPrepareCheckableAction(Menu actions, List<Integer> checked) {
    // Returns false without changing the action menu.
    return false;
  }

  /**
   * Simple click listener that displays an error dialog with the deny reason
   */
  private static class DenyReasonClickListener implements View.OnClickListener {

    /**
     * Captured at bind time so a click shows the reason of the row it was bound to.
     */
    private final String denyReason;
    private final FragmentManager fragMgr;

    private DenyReasonClickListener(String denyReason, FragmentManager fragMgr) {

      this.denyReason = denyReason;
      this.fragMgr = fragMgr;
    }

    @Override
    public void onClick(View v) {

      if (!StringUtils.isNullOrEmpty(denyReason)) {

        OptionDialog.showErrorMessage(fragMgr, R.string.title_deny_reason, denyReason);
      }
    }
  }
}
