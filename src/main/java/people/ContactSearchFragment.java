/*
 * Lists contacts matching the search box under first-letter headers. onCreateView builds the
 * adapter and wires up the box; onActivityCreated, which follows it, checks the read-contacts
 * permission and, once it is granted, starts loader 0, so the adapter exists before cursors
 * arrive. Each edit restarts the loader with the current text, and each finished cursor is swapped
 * into the adapter, which splits rows into sections and highlights the matched part of each name.
 * Tapping a contact row sends its name, id and photo URI to the PeopleListener captured in
 * onAttach.
 */
package people;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.ui.ContentFragment;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;
import android.support.v4.content.ContextCompat;
import app.data.ContactsLookup;
import app.util.AllCapsFilter;
import app.ui.OutletHolder;
import app.ui.TwoLineHolder;
import image.cache.ImageDisplayer;
import app.ids2.PermissionUtils;
import app.adapter.SectionAdapter.ItemPosition;
import app.adapter.SectionCursorAdapter;
import app.adapter.SectionCursorAdapter.Section;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchFragment extends ContentFragment
		implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
		TextView.OnEditorActionListener
{
	/**
	 * Request code tying requestPermissions to onRequestPermissionsResult; results with any other
	 * code go to the superclass.
	 */
	private static final int REQUEST_PERMISSION_READ_CONTACTS = 1;

	/**
	 * Column positions in the cursor from ContactsLookup.searchContacts; they must follow that
	 * query's column order.
	 */
	private static final int IDX_DISPLAY_ID = 1;
	private static final int IDX_DISPLAY_NAME = 2;
	private static final int IDX_PHOTO_URI = 3;
	private static final int IDX_DISPLAY_NAME_SORT = 4;
	
	@UIOutlet(R.id.search_text_input)
	private EditText searchInput;
	
	@UIOutlet(R.id.list_view)
	private ListView listView;
	
	/**
	 * Created in onCreateView; the loader callbacks and click handler use it directly, so they
	 * assume the view exists.
	 */
	private ContactsAdapter adapter;
	/**
	 * Stays null when the attaching context is not a PeopleListener, and contact taps are then
	 * ignored.
	 */
	private PeopleListener listener;
	
	private static class ContactViewHolder extends OutletHolder
	{
		@UIOutlet(R.id.picture)
		public ImageView picture;
		
		@UIOutlet(R.id.displayname)
		public TextView displayName;
		
		@UIOutlet(R.id.divider)
		public View divider;
		
		public ContactViewHolder(View root)
		{
			super(root);
		}		
		
		/**
		 * Returns the holder cached in the view's tag, creating and storing one on first use, so a
		 * recycled row view keeps a single holder.
		 */
		public static ContactViewHolder bind(View view)
		{
			ContactViewHolder holder = (ContactViewHolder) view.getTag();
			
			if (holder == null)
			{
				view.setTag(holder = new ContactViewHolder(view));
			}
			
			return holder;
		}
	}
	
	private class ContactsAdapter extends SectionCursorAdapter
	{
		private TextAppearanceSpan highlightSpan;
		
		public ContactsAdapter()
		{
			highlightSpan = new TextAppearanceSpan(ContactSearchFragment.this.getActivity(),
					R.style.textSearchHighlight);
		}
		
		/**
		 * Finds the first case-insensitive occurrence of the search text in s and returns it as
		 * [start, end), or null when the box is empty or nothing matches; for example, searching
		 * "an" in "Joan Smith" gives (2, 4).
		 */
		@SuppressLint("DefaultLocale")
		private Pair<Integer, Integer> findHighlightRange(String s)
		{
			final Editable edit = searchInput.getText();
			
			if (edit != null && edit.length() > 0)
			{
				String target = edit.toString().toLowerCase();
				String source = s.toLowerCase();
				int idx = source.indexOf(target);
				
				if (idx >= 0)
				{
					return Pair.create(idx, idx + target.length());
				}
			}
			
			return null;
		}
		
		@Override
		public View getSectionView(int group, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				final Context ctx = ContactSearchFragment.this.getContext();
				final LayoutInflater inflater = LayoutInflater.from(ctx);
				
				convertView = inflater.inflate(R.layout.list_item_people_hdr, parent, false);
			}
			
			final TwoLineHolder holder = TwoLineHolder.fromView(convertView);
			final String section = (String) getSectionHeader(group);
			
			holder.title.setText(section);
			
			return convertView;
		}
		
		/**
		 * Scans the cursor once and groups consecutive rows by the upper-cased first character of
		 * the sort-name column into Sections of (letter, first row, row count); rows must arrive
		 * sorted by that column, or one letter splits into several sections. Example: sort names
		 * Adam, alan, Bob yield ("A", 0, 2) then ("B", 2, 1).
		 */
		@SuppressLint("DefaultLocale")
		@Override
		protected List<Section> parseSections(Cursor cursor)
		{
			List<Section> sections = new ArrayList<Section>();
			String sect = null;
			char sChar, sChar0 = ' ';
			int start = -1, count = 0;
			int gsect = 0;
			
			// Rewinds to before the first row, so the scan covers every row whatever position the
			// cursor was left at.
			cursor.moveToPosition(-1);
			
			while (cursor.moveToNext())
			{
				sChar = sChar0;
				sect = cursor.getString(IDX_DISPLAY_NAME_SORT);
				
				// A null or empty sort name keeps the current letter, so that row joins the run
				// before it; such rows at the very top, and names there starting with a space,
				// fall in no section because start is still -1.
				if (sect != null && sect.length() > 0)
				{
					sChar = sect.toUpperCase().charAt(0);
				}
				
				if (sChar != sChar0)
				{
					if (start >= 0)
					{
						sect = Character.toString(sChar0);
						sections.add(new Section(sect, start, count));
					}
					
					start = gsect;
					sChar0 = sChar;
					count = 0;
				}
				
				++count;
				++gsect;
			}
			
			// Emits the last run, which the loop only closes when a different letter follows.
			if (count > 0 && start >= 0)
			{
				sect = Character.toString(sChar0);
				sections.add(new Section(sect, start, count));
			}
			
			return sections;
		}
		
		@Override
		public View createChildView(ItemPosition item, Cursor cursor, View convertView,
				ViewGroup parent)
		{
			if (convertView == null)
			{
				final Context ctx = ContactSearchFragment.this.getContext();
				final LayoutInflater inflater = LayoutInflater.from(ctx);
				
				convertView = inflater.inflate(R.layout.list_item_people, parent, false);
			}
			
			final Section section = getSection(item);
			final ContactViewHolder holder = ContactViewHolder.bind(convertView);
			final String dispName = cursor.getString(IDX_DISPLAY_NAME);
			CharSequence name = dispName;
			Pair<Integer, Integer> hlpos = findHighlightRange(dispName);
			
			if (hlpos != null)
			{
				SpannableString str;
				
				name = str = new SpannableString(name);
				str.setSpan(highlightSpan, hlpos.first, hlpos.second, 0);
			}
			
			final ImageDisplayer displayer = getPresenter();
			final String photoUri = getPhotoUri(cursor);
			
			displayer.display(photoUri, holder.picture);
			holder.displayName.setText(name);
			// Hides the divider under a section's last child (for example, child 2 of a 3-child
			// section), so the last row of each section shows no divider.
			holder.divider.setVisibility(item.childIndex == section.childCount - 1
					? View.INVISIBLE : View.VISIBLE);
			
			return convertView;
		}
	}	
	
	private String getPhotoUri(Cursor cursor)
	{
		return cursor.getString(IDX_PHOTO_URI);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Runs on every edit: restartLoader drops the current query, and onCreateLoader builds a
		// new one from the box's current text.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	private void showPermissionDenied()
	{
		getContentHost().showError();
	}

	/**
	 * Starts loader 0 when read access is already granted; otherwise it asks for access only if
	 * PermissionUtils.registerId accepts the request code, and it shows the error state if not.
	 */
	private void loadContacts()
	{
		String perm = Manifest.permission.READ_CONTACTS;
		Activity activity = getActivity();

		if (ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED)
		{
			getLoaderManager().initLoader(0, null, this);
		}
		else if (PermissionUtils.registerId(REQUEST_PERMISSION_READ_CONTACTS))
		{
			// READ_CONTACTS goes first because onRequestPermissionsResult checks only
			// grantResults[0].
			String[] allPerms = new String[] {
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.GET_ACCOUNTS };

			requestPermissions(allPerms, REQUEST_PERMISSION_READ_CONTACTS);
		}
		else
		{
			showPermissionDenied();
		}
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data)
	{
		adapter.swapCursor(data);
	}

	@Override
	@NonNull
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		Activity activity = getActivity();
		String search = searchInput.getText().toString();

		return ContactsLookup.searchContacts(activity, search);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		loadContacts();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		if (context instanceof PeopleListener)
		{
			listener = (PeopleListener) context;
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View root = inflateViewWithContentHost(inflater, container,
				R.layout.fragment_people_list, R.id.content_host);
		final ImageDisplayer presenter = this.getPresenter();
		Activity activity = getActivity();
		int itemHeight = UIUtils.getThemeDimension
				(activity, android.R.attr.listPreferredItemHeight);
		
		presenter.setLoadingImage(R.drawable.ic_people_no_picture);
		presenter.setErrorImage(R.drawable.ic_people_no_picture);
		presenter.setDefaultSize(itemHeight);
		
		searchInput.addTextChangedListener(this);
		searchInput.setOnEditorActionListener(this);
		AllCapsFilter.applyAllCaps(this.getContext(), searchInput);
		
		// Created before onActivityCreated starts the loader, so onLoadFinished finds an adapter.
		adapter = new ContactsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return root;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		// Any editor action on the search box, such as the keyboard's done key, only clears focus
		// and is consumed by returning true.
		if (view == searchInput)
		{
			UIUtils.clearFocus(searchInput, getActivity());
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{		
		ItemPosition pos = adapter.getItemPosition(position);

		// A child index of -1 marks a section header
		if (pos.childIndex == -1)
		{
			return;
		}

		if (listener != null)
		{
			Cursor cursor = adapter.getChildCursor(pos);

			if (cursor != null)
			{
				final String name = cursor.getString(IDX_DISPLAY_NAME);
				final String key = cursor.getString(IDX_DISPLAY_ID);
				final String photoUri = getPhotoUri(cursor);

				listener.onContactDetails(name, key, photoUri);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults)
	{
		if (requestCode == REQUEST_PERMISSION_READ_CONTACTS)
		{
			// An empty result array, as when the request is interrupted, counts as a denial and
			// shows the error state.
			if (grantResults.length > 0)
			{
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					getLoaderManager().initLoader(0, null, this);
					return;
				}
			}

			showPermissionDenied();
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader)
	{
		// Drops the adapter's reference to the cursor that the loader is about to release.
		adapter.swapCursor(null);
	}
}
