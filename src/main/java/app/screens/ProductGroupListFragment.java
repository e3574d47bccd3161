/*
 * Lists product groups with a search box and lets the user create, rename and delete them. Loader
 * 0 loads groups with the showAll flag, and the menu toggle restarts it. onLoadFinished sorts the
 * result by name into an ItemAdapter whose rows bindView renders. Create and rename go through a
 * TextInputDialog whose tag ("new_group" or "ren_group") routes the text in onTextEntered after a
 * reserved-character check. Each edit starts a TaskManager task whose id onTaskFinished uses to
 * pick the result handler. Delete and rename are also reachable from the checkable-action menu on
 * selected rows.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import menu.ActionMenuConfig;
import toolbar.ToolbarConfig;
import app.ui.OutletHolder;
import app.ui.list.ItemAdapter;
import app.ui.list.TextFilter;
import app.util.AllCapsFilter;
import com.welviro.oetouch.managers.ProductGroupManager;
import com.welviro.oetouch.model.GroupViewOnlyStatus;
import com.welviro.oetouch.model.ProductGroup;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.GroupDetailFragment;
import com.welviro.oetouch.ui.dialogs.TextInputDialog;
import com.welviro.oetouch.ui.views.CheckableActionListView;
import com.welviro.oetouch.ui.views.FabSpacerView;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductGroupListFragment extends ApplicationPage
            	implements 	LoaderManager.LoaderCallbacks<List<ProductGroup>>, AdapterView.OnItemClickListener,
            				CheckableActionListView.OnCheckableActionListener, ItemAdapter.ViewBinder<ProductGroup>,
            				View.OnClickListener, TextInputDialog.TextInputListener,
            				OptionDialog.OptionSelectedListener, TaskManager.TaskManagerCallbacks {
	/**
	 * Bundle key under which showAll survives recreation.
	 */
	private static final String PARAM_SHOW_ALL = "show_all";
	
	/**
	 * These task ids are passed to startTask and matched again in onTaskFinished; each must stay
	 * distinct.
	 */
	private static final int TASK_CREATE_GROUP = 1;
	private static final int TASK_DELETE_GROUP = 2;
	private static final int TASK_RENAME_GROUP = 3;
	
	@UIOutlet(R.id.list_view)
	private CheckableActionListView listView;
	
	@UIOutlet(R.id.search_text_input)
	private EditText searchInput;
	
	@UIOutlet(R.id.search_count_label)
	private TextView searchCountLabel;
	
	@UIOutlet(R.id.add_grp_btn)
	private FloatingActionButton addGroupButton;
	
	private ItemAdapter<ProductGroup> adapter;
	
	/**
	 * Passed to the loader as its show-all flag, flipped by the menu toggle, and shown as the lock
	 * icon.
	 */
	private boolean showAll;
	
	@Override
	protected void configureToolbar(ToolbarConfig config) {
		config.setTitle(R.string.title_groups);
		config.setMenu(R.menu.prod_group_list);
		config.setMenuKind(ActionMenuConfig.MenuKind.Products);
	}
	
	/**
	 * The tag "new_group" makes onTextEntered send the result to createGroup. initialName prefills
	 * the field, as when a rejected name is reopened.
	 */
	private void showNewGroupDialog(String initialName) {
		TextInputDialog.newInstance(getFragmentManager(), R.string.title_new_group,
									TextInputDialog.InputMode.SINGLE_LINE, initialName, "new_group", this);
	}
	
	private void createGroup(String name) {
		// Null or empty names are ignored without feedback, and the loading state is shown only
		// once a task really starts.
		if(StringUtils.isNullOrEmpty(name)) { return; }
		getContentHost().showLoading();
		getTaskManager().startTask(ProductGroupManager.createGroup(name), TASK_CREATE_GROUP);
	}
	
	/**
	 * The positions are the checked adapter positions, and any position without a group is
	 * skipped.
	 */
	private void deleteGroups(List<Integer> positions) {
		List<String> ids= new ArrayList<String>();
		for(Integer pos: positions) {
			ProductGroup pg= adapter.getItem(pos);
			if(pg != null) {
				ids.add(pg.getId());
			}
		}
		// If no id resolved, no task starts and the loading state is not shown.
		if(CollectionUtils.hasItems(ids)) {
			getContentHost().showLoading();
			getTaskManager().startTask(ProductGroupManager.deleteGroups(ids), TASK_DELETE_GROUP);
		}
	}
	
	private void onCreateGroupResult(NovoTaskResult result) {
		if(result.failed()) {
			// A failed task shows the content host's failure state with an error title; success
			// only shows a toast.
			getContentHost().setContentLoadingFailed(R.string.title_group_add_error);
		} else {
			showToastResource(R.string.toast_group_created);
		}
	}
	
	private void onDeleteGroupResult(NovoTaskResult result) {
		if(result.failed()) {
			getContentHost().setContentLoadingFailed(R.string.title_group_delete_error);
		} else {
			showToastResource(R.string.toast_groups_deleted);
		}
	}
	
	private void onRenameGroupResult(NovoTaskResult result) {
		if(result.failed()) {
			getContentHost().setContentLoadingFailed(R.string.title_group_rename_error);
		} else {
			showToastResource(R.string.toast_group_renamed);
		}
	}
	
	private void renameGroup(String id, String newName) {
		if(StringUtils.isNullOrEmpty(id, newName)) { 
			return; 
		}
		getContentHost().showLoading();
		getTaskManager().startTask(ProductGroupManager.renameGroup(id, newName), TASK_RENAME_GROUP);
	}
	
	private void showRenameDialog(int pos) {
		// The group's current name prefills the dialog. Its id goes into the dialog's extra data
		// so onTextEntered can rename the right group.
		ProductGroup pg= adapter.getItem(pos);
		TextInputDialog dlg= TextInputDialog.newInstance(getFragmentManager(), 
															R.string.title_rename_group, 
															TextInputDialog.InputMode.SINGLE_LINE, 
															pg.getName(), "ren_group", this);
		dlg.getExtraData().putString("group_id", pg.getId());
	}
	
	/**
	 * The rejected name is stored in the dialog's extras, and onOptionSelected reopens the
	 * new-group dialog prefilled with it.
	 */
	private void showBadNameDialog(String name) {
		OptionDialog dlg= OptionDialog.showOptionDialog(getFragmentManager(), 
														R.string.title_bad_group_name, 
														R.string.msg_bad_group_name, 
														OptionDialog.OptionKind.OK, 
														OptionDialog.OptionKind.NO_OPTION, 
														"bad_group");
		dlg.setOnOptionSelectedListener(this);
		dlg.getExtraData().putString("bad_group", name);
	}
	
	@Override
	public boolean onPrepareCheckableAction(Menu menu, List<Integer> checked) {
		MenuItem editItem= menu.findItem(R.id.menu_edit);
		if(editItem == null) { 
			return false; 
		}
		// Edit is offered only while fewer than two rows are checked, matching rename acting on
		// one group.
		editItem.setVisible(checked.size() < 2);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_toggle) {
			// Flipping the flag, refreshing the toolbar and restarting loader 0 makes
			// onCreateLoader run again with the new showAll.
			showAll= !showAll;
			setupDefaultToolbar();
			getLoaderManager().restartLoader(0, null, this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	private void updateCountLabel(int matchCount) {
		// The quantity string uses the no_groups_found text for a count of zero.
		String txt= UIUtils.getQuantityString(getResources(), R.plurals.groups_found, 
						R.string.no_groups_found, matchCount, matchCount);
		searchCountLabel.setText(txt);
	}

	@Override
	public void onPrepareOptionsMenu(@NonNull Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem toggleBtn= menu.findItem(R.id.menu_toggle);
		if(toggleBtn != null) {
			// The open lock means all groups are shown, and the closed lock means the filtered
			// set.
			if(showAll) {
				toggleBtn.setIcon(R.drawable.ic_lock_open);
			} else {
				toggleBtn.setIcon(R.drawable.ic_lock_closed);
			}
			UIUtils.tintIcon(getContext(), toggleBtn, R.color.app_primary);
		}
		
		MenuItem addItem= menu.findItem(R.id.menu_add_group);
		if(addItem != null) {
			// The menu's add item is always hidden; adding goes through the floating button, whose
			// onClick opens the same dialog.
			addItem.setVisible(false);
		}
	}

	public void onAddGroupRequested() {
		showNewGroupDialog(null);
	}

	
	@Override
	public void onCheckableActionsDismissed() { }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id) {
		// Focus is cleared from the search box before navigating to the group's detail page.
		UIUtils.clearFocus(searchInput, getActivity());
		ProductGroup pg= adapter.getItem(position);
		if(pg != null) {
			GroupDetailFragment frag= new GroupDetailFragment();
			frag.setGroup(pg);
			getNavigator().pushPageFromCurrent(frag);
		}
	}
	
	@Override
	public boolean onCheckableActionClick(@MenuRes int item, List<Integer> checked) {
		switch(item) {
		case R.id.menu_delete:
			deleteGroups(checked);
			return true;
		case R.id.menu_edit:
			// Only the first checked row is renamed.
			if(checked.size() > 0) {
				showRenameDialog(checked.get(0));
			}
			return true;
		}
		return false;
	}
	
	@Override
	@NonNull
	public Loader<List<ProductGroup>> onCreateLoader(int id, Bundle args) {
		getContentHost().showLoading();
		return ProductGroupManager.loadGroups(getActivity(),showAll, false, false);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View content= inflateViewWithContentHost(inflater, container, R.layout.page_group_list,
														R.id.content_host);
		// showAll is restored here, before onActivityCreated starts the loader, so the first load
		// uses the saved value.
		if(savedInstanceState != null) {
			showAll= savedInstanceState.getBoolean(PARAM_SHOW_ALL);
		}
		
		// The filter watches searchInput and keeps the groups whose uppercased name contains the
		// typed text.
		TextFilter searchFilter= new GroupSearchFilter(searchInput);
		adapter= new ItemAdapter<ProductGroup>(getActivity(), R.layout.list_item_prd_group, this);
		adapter.setFilter(searchFilter);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		listView.configureCheckableActions(R.menu.group_list_context, this);
		// Add the spacer to the listView to prevent the last item from being overlapped by the FAB
		listView.addFooterView(new FabSpacerView(getContext()));
	 	addGroupButton.setOnClickListener(this);
	 	
	 	// In view-only mode the add button gets this call, and bindView also hides every
	 	// row's check indicator.
	 	if(ProductGroupManager.getViewOnlyStatus() == GroupViewOnlyStatus.ViewOnly) {
	 		addGroupButton.hide();
	 	}
		
		getContentHost().setContentSource(adapter);
		// The search box is forced to capitals, which is what lets matchesItem compare against
		// uppercased names.
		AllCapsFilter.applyAllCaps(getContext(), searchInput);
		// The count reads zero until the first load finishes.
		updateCountLabel(0);
		return content;
	}
	
	@Override
	public void onLoadFinished(@NonNull Loader<List<ProductGroup>> loader, List<ProductGroup> data) {
		if(NovoLoader.loadSucceeded(loader)) {
			// The loaded list is sorted in place by name before it goes to the adapter.
			Collections.sort(data, new ProductGroup.NameComparator());
			adapter.setItems(data);
			getContentHost().showContent();
		} else {
			getContentHost().showError();
		}
		// The label is updated on both success and failure; after a failure it counts the items
		// the adapter still holds.
		updateCountLabel(adapter.getCount());
	}

	@Override
	public void onLoaderReset(@NonNull Loader<List<ProductGroup>> loader) {
		getContentHost().showContent();
		adapter.setItems(null);
		updateCountLabel(0);
	}
	
	@Override
	public void onClick(View btn) {
		UIUtils.clearFocus(searchInput, getActivity());
		onAddGroupRequested();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PARAM_SHOW_ALL, showAll);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
		// Registering the callbacks lets onTaskFinished receive the results of the started tasks.
		getTaskManager().initManagerCallbacks(this);
	}
	
	@Override
	public void onTextEntered(TextInputDialog dlg, String tag, String txt) {
		if(!StringUtils.isNullOrEmpty(txt)) {
			// The reserved-character check runs before the tag routing, so it guards both create
			// and rename.
			if(ProductGroupManager.hasReservedChars(txt)) {
				showBadNameDialog(txt);
			} else if(tag.equals("new_group")) {
				createGroup(txt);
			} else if(tag.equals("ren_group")) {
				renameGroup(dlg.getExtraData().getString("group_id"), txt);
			}
		}
	}
	
	@Override
	public void onOptionSelected(OptionDialog dlg, String tag, OptionDialog.OptionKind option) {
		if("bad_group".equals(tag)) {
			showNewGroupDialog(dlg.getExtraData().getString("bad_group"));
		}
	}
	
	@Override
	public void onTaskFinished(int id, NovoTaskResult result) {
		switch(id) {
		case TASK_CREATE_GROUP:
			onCreateGroupResult(result);
			break;
		case TASK_DELETE_GROUP:
			onDeleteGroupResult(result);
			break;
		case TASK_RENAME_GROUP:
			onRenameGroupResult(result);
			break;
		}
	}
	
	@Override
	public void bindView(View v, ProductGroup item, boolean dropDownInflated) {
		// A row's holder is created on first bind and cached in the view tag for reuse.
		GroupViewHolder holder= (GroupViewHolder)v.getTag();
		if(holder == null) {
			holder= new GroupViewHolder(v);
			v.setTag(holder);
		}
		
		int cnt= item.getProductCount();
		holder.nameView.setText(item.getName());
		holder.countView.setText(UIUtils.getQuantityString(getResources(), 
												R.plurals.products_in_grp, 
												R.string.no_products_in_grp, 
												cnt, cnt));
		
		// The customer-name line collapses when the alternate name is null or empty.
		if(StringUtils.isNullOrEmpty(item.getAlternateCustomerName())) {
			holder.custNameView.setVisibility(View.GONE);
		} else {
			holder.custNameView.setVisibility(View.VISIBLE);
			holder.custNameView.setText(item.getAlternateCustomerName());
		}
		
		// In view-only mode every check indicator is hidden. Otherwise it is shown, and disabled
		// only for groups that are individually view-only.
		if(ProductGroupManager.getViewOnlyStatus() == GroupViewOnlyStatus.ViewOnly) {
			holder.checkedIndicator.setVisibility(View.GONE);
		} else {
			holder.checkedIndicator.setVisibility(View.VISIBLE);
			holder.checkedIndicator.setEnabled(!item.isViewOnly());
		}
	}


	private static class GroupViewHolder extends OutletHolder {
		@UIOutlet(R.id.name_view)
		public TextView nameView;
		@UIOutlet(R.id.count_view)
		public TextView countView;
		@UIOutlet(R.id.cust_name_view)
		public TextView custNameView;
		@UIOutlet(R.id.checked_indicator)
		public CheckedTextView checkedIndicator;

		public GroupViewHolder(View v) {
			super(v);
		}
	}
	
	private static class GroupSearchFilter extends TextFilter<ProductGroup> {

		public GroupSearchFilter(EditText view) {
			super(view);
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		protected boolean matchesItem(String filter, ProductGroup item) {
			// Matching is substring and case-insensitive only because the input is all caps. For
			// example, typing "PUM" matches "Pumps" as "PUMPS". The uppercasing uses the default
			// locale, hence the lint suppression.
			return item.getName().toUpperCase().contains(filter);
		}
	}
}
