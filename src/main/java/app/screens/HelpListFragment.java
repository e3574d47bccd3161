/*
 * Shows a sectioned help menu: fixed help links, the feedback and nonstock forms, and extra HTML
 * help pages that a loader fetches. onCreateView builds the section adapter and makes it the
 * content host's source. onActivityCreated then starts loader 0, so the adapter already exists
 * when onLoadFinished hands it the filtered page names. Each click is dispatched on the adapter's
 * child id, which is section*10 + index capped at 20. Every HTML page therefore shares id 20 and
 * is looked up by its list position.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SectionAdapter;
import intents.IntentFactory;
import toolbar.ToolbarConfig;
import app.ui.TwoLineHolder;
import app.util.ShippingNoteBuilder;
import com.welviro.oetouch.managers.HelpManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.NonstockRequestFragment;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HelpListFragment extends ApplicationPage
			implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<String>> {
	@UIOutlet(R.id.list_view)
	private ListView listView;

	private HelpSectionAdapter adapter;

	@Override
	protected void configureToolbar(ToolbarConfig config) {
		config.setTitle(R.string.title_help);
	}

	/**
	 * Does nothing when no user is signed in. The mail goes to the user's feedback address, and
	 * its body is the resource text with the user's contact info prepended by ShippingNoteBuilder.
	 */
	private void sendFeedbackEmail() {
		User activeUser = UserSessionManager.getUser();
		if (activeUser == null) {
			return;
		}

		Resources r = getResources();
		String address = activeUser.getFeedbackEmail();
		String subject = r.getString(R.string.feedback_email_sub);
		String content = r.getString(R.string.feedback_email_txt);
		content = ShippingNoteBuilder.prependContactInfo(activeUser, content);

		Intent emailer = IntentFactory.createEmailIntent(address, subject, content);
		startActivity(emailer);
	}

	private void openNonstockPage() {
		NonstockRequestFragment nonstockPage = new NonstockRequestFragment();
		getNavigator().pushPageFromCurrent(nonstockPage);
	}

	private void openHelpPage(String htmlPageName) {
		HelpWebFragment helpFrag = new HelpWebFragment();
		helpFrag.setPageName(htmlPageName);
		getNavigator().pushPageFromCurrent(helpFrag);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void onLoadFinished(@NonNull Loader<List<String>> loader, List<String> data) {
		// On failure only the error state is shown, and the adapter keeps whatever pages it
		// already had.
		if(NovoLoader.loadSucceeded(loader)) {
			// Remove selected extra HTML files that are already covered by the menu
			List<String> filtedFiles= new ArrayList<String>();
			// A null result gives an empty page section rather than an error.
			if(data != null) {
				for(String f: data) {
					// The comparison is lowercased, so "FAQ.html" and "faq.HTML" are both dropped
					// because section 0 already opens them by fixed name. The default-locale
					// lowercasing is why DefaultLocale lint is suppressed.
					String lf= f.toLowerCase();
					if(!lf.equals("contact us.html") && !lf.equals("faq.html")) {
						filtedFiles.add(f);
					}
				}
			}
			// setHtmlPages sorts this freshly built list in place, so the loader's own list is
			// never reordered.
			adapter.setHtmlPages(filtedFiles);
			getContentHost().showContent();
		} else {
			getContentHost().showError();
		}
	}

	@Override
	@NonNull 
	public Loader<List<String>> onCreateLoader(int id, Bundle args) {
		// The loading state is shown each time a loader is created, before any data arrives.
		getContentHost().showLoading();
		return HelpManager.helpPagesLoader(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the only loader here, and its callbacks are this fragment.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, 
                             ViewGroup container,
                             Bundle savedInstanceState) {
		View contentView = inflateViewWithContentHost(inflater, container, 
					R.layout.simple_list, 
					R.id.content_host);

		adapter = new HelpSectionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The content host takes its content source from the adapter, which holds the three
		// sections.
		getContentHost().setContentSource(adapter);
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id comes from getChildId. For example, section 1 index 1 gives 11 (the nonstock
		// page) and section 2 index 4 gives 24, capped to 20. The version row (section 0 index 3)
		// gives id 3, which has no case, so clicking it does nothing.
		switch((int)id) {
			case 0:
				// Show the contact us page.
				openHelpPage("Contact Us.html");
				break;
			case 1:
				// Show the FAQ page.
				openHelpPage("FAQ.html");
				break;
			case 2:
				ScannerConfigFragment scanCfg = new ScannerConfigFragment();
				getNavigator().pushPageFromCurrent(scanCfg);
				break;
			case 10:
				// Send feedback email.
				sendFeedbackEmail();
				break;
			case 11:
				// Open the nonstock request page.
				openNonstockPage();
				break;
			case 20:
				// One of the extra HTML help pages.
				String helpPage = (String)listView.getItemAtPosition(position);
				if(helpPage != null) {
					openHelpPage(helpPage);
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(@NonNull Loader<List<String>> loader) {
		// Clearing the pages leaves the fixed sections visible and empties section 2.
		getContentHost().showContent();
		adapter.setHtmlPages(null);
	}

	/**
	 * Section order is fixed: 0 holds the links, 1 the feedback actions, 2 the HTML pages.
	 * sectionTitles holds the three headers, and its size defines the section count.
	 */
	private class HelpSectionAdapter extends SectionAdapter {
		private List<String> sectionTitles;
		private List<String> helpItems;
		private List<String> formItems;
		private List<String> pageItems;

		public HelpSectionAdapter() {
			Resources rsrc = getResources();
			sectionTitles = new ArrayList<String>();
			sectionTitles.add(rsrc.getString(R.string.section_help));
			sectionTitles.add(rsrc.getString(R.string.section_forms));
			sectionTitles.add(rsrc.getString(R.string.section_info));

			helpItems = new ArrayList<String>();
			helpItems.add(rsrc.getString(R.string.contact_label));
			helpItems.add(rsrc.getString(R.string.faq_label));
			helpItems.add(rsrc.getString(R.string.title_socket_scanners));
			// The version row is display only; no click case handles id 3.
			helpItems.add(rsrc.getString(R.string.version_label,
					UIUtils.getAppVersion(getActivity())));

			formItems = new ArrayList<String>();
			formItems.add(rsrc.getString(R.string.feedback_label));
			formItems.add(rsrc.getString(R.string.nonstaock_label));

			// Starts empty so section 2 has zero rows until the loader delivers.
			pageItems = Collections.emptyList();
		}

		@Override
		public int getSectionSize(int section) {
			// Any section number other than 0 to 2 reports zero rows.
			int size = 0;
			switch(section) {
				case 0:
					// Main section
					size = helpItems.size();
					break;
				case 1:
					size = formItems.size();
					break;
				case 2:
					size = pageItems.size();
					break;
			}

			return size;
		}

		@Override
		public Object getSectionHeader(int position) {
			return sectionTitles.get(position);
		}

		@Override
		public View getSectionView(int position, View convertView, ViewGroup parent) {
			String title = (String)getSectionHeader(position);
			TwoLineHolder holder = null;
			// Header views are recycled, and their TwoLineHolder is cached in the view tag on
			// first inflation.
			if(convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView =  inflater.inflate(R.layout.list_item_section_header, parent, false);
				holder = new TwoLineHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TwoLineHolder)convertView.getTag();
			}

			holder.title.setText(title);
			return convertView;
		}

		@Override
		public Object getChildItem(ItemPosition position) {
			Object item = null;
			switch(position.section) {
				case 0:
					item = helpItems.get(position.childIndex);
					break;
				case 1:
					item = formItems.get(position.childIndex);
					break;
				case 2:
					item = pageItems.get(position.childIndex);
					break;
			}
			return item;
		}
		
		@Override
		public long getChildId(ItemPosition position) {
			// Section 0 gives ids 0 to 3 and section 1 gives 10 to 11, and these match the
			// onItemClick cases.
			long id = (position.section * 10) + position.childIndex;
			// The cap makes every row of section 2 report 20, whatever its index.
			return id > 20 ? 20 : id;
		}

		@Override
		public View getChildView(ItemPosition position, View convertView, ViewGroup parent) {
			String title = (String)getChildItem(position);
			TextView titleView = (TextView)convertView;
			if(titleView == null) {
				titleView = (TextView)LayoutInflater.from(getContext())
						.inflate(R.layout.simple_list_item, parent, false);
			}

			if(position.section == 2) {
				// This title cuts out the .html suffix
				// of the html files since that appears quite strange.
				int lastPeriodIndex = title.lastIndexOf('.');
				if(lastPeriodIndex >= 0) {
					title = title.substring(0, lastPeriodIndex);
				}
			}

			titleView.setText(title);
			return titleView;
		}

		@Override
		public int getSectionCount() {
			return sectionTitles.size();
		}

		/**
		 * Null becomes an empty list, so the getSectionSize and getChildItem lookups always have a
		 * list to read.
		 */
		public void setHtmlPages(List<String> pages) {
			pageItems = pages;
			if(pages == null) {
				pageItems = Collections.emptyList();
			}
			// The given list is sorted in place, case-insensitively, before the views are
			// refreshed.
			Collections.sort(pageItems, String.CASE_INSENSITIVE_ORDER);
			notifyDataSetChanged();
		}
	}
}
