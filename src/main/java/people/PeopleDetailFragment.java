/*
 * Shows one contact's phone numbers, email addresses and postal addresses as a sectioned ListView.
 * onActivityCreated starts a loader built from contactId, and onLoadFinished hands the resulting
 * cursor to ContactsAdapter.swapCursor. swapCursor sorts the cursor rows by mime type into three
 * entry lists, then builds parallel header and section lists. When the layout has no picture
 * ImageView, the contact picture becomes list section 0. Email rows get item id 1, and onItemClick
 * passes only those rows' values to the attached PeopleListener. contactId and pictureUri come
 * from setContact or from saved state, and onCreateLoader reads contactId when it first runs.
 */
package people;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SectionAdapter;
import app.data.ContactsLookup;
import app.ui.OutletHolder;
import app.ui.TwoLineHolder;

import com.welviro.oetouch.ui.ContentFragment;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import image.cache.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment which displays a contact's info.
 */
public class PeopleDetailFragment extends ContentFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                                     AdapterView.OnItemClickListener
{

  /**
   * One list row: value is shown as the title and label as the subtitle.
   */
  private static class ContactEntry
  {
    public String value;
    public String label;

    public ContactEntry()
    {
      super();
    }
  }

  /**
   * headers and sections are parallel lists: section i shows headers.get(i) as its header view and
   * the entries in sections.get(i) as its children.
   */
  private class ContactsAdapter extends SectionAdapter
  {
    /**
     * Holds the last cursor given to swapCursor; rows are read only inside swapCursor.
     */
    private Cursor cursor;
    private List<ContactEntry> phoneEntries;
    private List<ContactEntry> emailEntries;
    private List<ContactEntry> addressEntries;
    private List<String> headers;
    private List<List<ContactEntry>> sections;

    private Resources resources;
    private int pictureSection; // section index in the list holding the contact's picture
    /**
     * Index of the email section within sections, or -1 when there is none; getChildId compares
     * against it to mark email rows.
     */
    private int emailSection;

    /**
     * Add a new postal address entry.
     * @param cursor The data cursor. The following fields are expected at the time the cursor
     *               is retrieved:
     *               - CONTACT_COL_ADDRESS_VALUE
     *               - CONTACT_COL_ADDRESS_TYPE
     *               - CONTACT_COL_ADDRESS_LABEL
     */
    private void addAddressEntry(Cursor cursor)
    {
      ContactEntry entry = new ContactEntry();
      entry.value = cursor.getString(CONTACT_COL_ADDRESS_VALUE);
      int type  = cursor.getInt(CONTACT_COL_ADDRESS_TYPE);
      // Home and work get localized labels, custom types use the label the user typed, and every
      // other address type shows "other".
      switch(type)
      {
        case CommonDataKinds.StructuredPostal.TYPE_HOME:
          entry.label = resources.getString(R.string.people_entry_type_home);
          break;
        case CommonDataKinds.StructuredPostal.TYPE_WORK:
          entry.label = resources.getString(R.string.people_entry_type_work);
          break;
        case CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
          // Only custom rows read the label column; for other types its content is ignored.
          entry.label = cursor.getString(CONTACT_COL_ADDRESS_LABEL);
          break;
        default:
          entry.label = resources.getString(R.string.people_entry_type_other);
          break;
      }
      addressEntries.add(entry);
    }

    /**
     * Add a new email entry.
     * @param cursor The data cursor. The following fields are expected at the time the cursor
     *               is retrieved:
     *               - CONTACT_COL_EMAIL_VALUE
     *               - CONTACT_COL_EMAIL_TYPE
     *               - CONTACT_COL_EMAIL_LABEL
     */
    private void addEmailEntry(Cursor cursor)
    {
      ContactEntry entry = new ContactEntry();
      entry.value = cursor.getString(CONTACT_COL_EMAIL_VALUE);
      // Like addresses, plus a mobile label; each unlisted email type falls to "other".
      int type  = cursor.getInt(CONTACT_COL_EMAIL_TYPE);
      switch(type)
      {
        case CommonDataKinds.Email.TYPE_HOME:
          entry.label = resources.getString(R.string.people_entry_type_home);
          break;
        case CommonDataKinds.Email.TYPE_MOBILE:
          entry.label = resources.getString(R.string.people_entry_type_mobile);
          break;
        case CommonDataKinds.Email.TYPE_WORK:
          entry.label = resources.getString(R.string.people_entry_type_work);
          break;
        case CommonDataKinds.Email.TYPE_CUSTOM:
          entry.label = cursor.getString(CONTACT_COL_EMAIL_LABEL);
          break;
        default:
          entry.label = resources.getString(R.string.people_entry_type_other);
          break;
      }
      emailEntries.add(entry);
    }

    /**
     * Add a new phone entry.
     * @param cursor The data cursor. The following fields are expected at the time the cursor
     *               is retrieved:
     *               - CONTACT_COL_NUMBER_VALUE
     *               - CONTACT_COL_NUMBER_TYPE
     *               - CONTACT_COL_NUMBER_LABEL
     */
    private void addPhoneEntry(Cursor cursor)
    {
      ContactEntry entry = new ContactEntry();
      entry.value = cursor.getString(CONTACT_COL_NUMBER_VALUE);
      int type  = cursor.getInt(CONTACT_COL_NUMBER_TYPE);
      // Several phone types share one label: the three fax kinds show fax, work, work mobile and
      // work pager show work, and main and company main show main.
      switch(type)
      {
        case CommonDataKinds.Phone.TYPE_FAX_HOME:
        case CommonDataKinds.Phone.TYPE_FAX_WORK:
        case CommonDataKinds.Phone.TYPE_OTHER_FAX:
          entry.label = resources.getString(R.string.people_entry_type_fax);
          break;
        case CommonDataKinds.Phone.TYPE_HOME:
          entry.label = resources.getString(R.string.people_entry_type_home);
          break;
        case CommonDataKinds.Phone.TYPE_MOBILE:
          entry.label = resources.getString(R.string.people_entry_type_mobile);
          break;
        case CommonDataKinds.Phone.TYPE_WORK:
        case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
        case CommonDataKinds.Phone.TYPE_WORK_PAGER:
          entry.label = resources.getString(R.string.people_entry_type_work);
          break;
        case CommonDataKinds.Phone.TYPE_MAIN:
        case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
          entry.label = resources.getString(R.string.people_entry_type_main);
          break;
        case CommonDataKinds.Phone.TYPE_CUSTOM:
          entry.label = cursor.getString(CONTACT_COL_NUMBER_LABEL);
          break;
        default:
          entry.label = resources.getString(R.string.people_entry_type_other);
          break;
      }
      phoneEntries.add(entry);
    }

    /**
     * Return a view that displays the contact's picture.
     */
    private View getPictureView(int section, View convertView, ViewGroup parent)
    {
      // A recycled view from ListView is reused; a new picture layout is inflated only when none
      // is offered.
      View view = convertView;
      if(view == null)
      {
        view = LayoutInflater.from(getContext())
                             .inflate(R.layout.list_item_people_picture, parent, false);
      }
      // For the picture section, the header list holds the picture URI string, empty when there is
      // none, rather than a title.
      String pictureUri = (String) getSectionHeader(section);
      PictureViewHolder holder = PictureViewHolder.getHolder(view);
      // The presenter loads the image for that URI into the row's ImageView; the loading and error
      // images set in onCreateView apply here.
      getPresenter().display(pictureUri, holder.picture);
      return view;
    }

    /**
     * Return a view that displays a section's header.
     */
    private View getHeaderView(int section, View convertView, ViewGroup parent)
    {
      View view = convertView;
      if(view == null)
      {
        view = LayoutInflater.from(getContext())
                             .inflate(R.layout.list_item_people_hdr, parent, false);
      }
      // Header rows reuse the two-line holder but fill only its title.
      TwoLineHolder holder = TwoLineHolder.fromView(view);
      holder.title.setText((String) getSectionHeader(section));
      return view;
    }

    /**
     * Creates a new, empty adapter.
     */
    public ContactsAdapter()
    {
      super();
      phoneEntries = new ArrayList<>();
      emailEntries = new ArrayList<>();
      addressEntries = new ArrayList<>();
      headers = new ArrayList<>();
      sections = new ArrayList<>();
      resources = getResources();
      // -1 never equals a real section index, which starts at 0, so no section is treated as
      // picture or email until swapCursor assigns one.
      pictureSection = -1;
      emailSection = -1;
    }

    @Override
    public int getSectionViewTypeCount()
    {
      // Two section view kinds, picture rows as 0 and header rows as 1; getSectionViewType must
      // stay within this range for view recycling.
      return 2;
    }

    @Override
    public int getSectionViewType(int section)
    {
      return section == pictureSection ? 0 : 1;
    }

    @Override
    public int getSectionCount()
    {
      return sections.size();
    }

    @Override
    public int getSectionSize(int section)
    {
      // The section index must be in range of sections; there is no bounds check here.
      List<ContactEntry> list = sections.get(section);
      return list.size();
    }

    @Override
    public Object getChildItem(ItemPosition position)
    {
      // A section of -1 marks a position with no child entry; null is returned, and onItemClick
      // checks for it.
      if(position.section != -1)
      {
        List<ContactEntry> section = sections.get(position.section);
        return section.get(position.childIndex);
      }
      else
      {
        return null;
      }
    }

    @Override
    public long getChildId(ItemPosition position)
    {
      // Rows in the email section get id 1; onItemClick treats id 1 as the only selectable kind.
      return position.section == emailSection ? 1 : -1;
    }

    @Override
    public Object getSectionHeader(int section)
    {
      return headers.get(section);
    }

    @Override
    public View getChildView(ItemPosition itemPosition,
                             View convertView,
                             ViewGroup parent)
    {
      View view = convertView;
      if(view == null)
      {
        view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_people_det, parent, false);
      }
      // The cast holds because every list in sections contains only ContactEntry objects.
      ContactEntry item = (ContactEntry) getChildItem(itemPosition);
      DetailViewHolder holder = DetailViewHolder.getHolder(view);
      holder.title.setText(item.value);
      holder.subtitle.setText(item.label);
      // Hides the divider under the last row of a section: with 3 entries, childIndex 2 equals 3 -
      // 1 and gets INVISIBLE, while indexes 0 and 1 keep it VISIBLE.
      holder.divider.setVisibility(itemPosition.childIndex == (getSectionSize(itemPosition.section) - 1) ? View.INVISIBLE : View.VISIBLE);
      return view;
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent)
    {
      // display either a picture or a section header
      return section == pictureSection ? getPictureView(section, convertView, parent) :
                                         getHeaderView(section, convertView, parent);
    }

    /**
     * Rebuild the sections from the rows of a new {@link Cursor}.
     *
     * @param newCursor The new cursor to be used. May be {@code null}.
     */
    public void swapCursor(Cursor newCursor)
    {
      // clear previous data
      phoneEntries.clear();
      // Everything is cleared first so that repeated loads replace rows instead of appending
      // duplicates.
      emailEntries.clear();
      addressEntries.clear();
      headers.clear();
      sections.clear();
      emailSection = -1;
      // Section indices are reset because the section layout is rebuilt below and may come out
      // different.
      pictureSection = -1;
      // build sections
      cursor = newCursor;
      // A null cursor, as passed by onLoaderReset, leaves every list empty, so not even the
      // picture section is shown.
      if(cursor != null)
      {
        // build data
        cursor.moveToPosition(-1); // start in front of 1st
        // Moving to -1 first makes this loop visit every row, even when the cursor was already
        // iterated by an earlier call.
        while(cursor.moveToNext())
        {
          // validate mime type
          String type = cursor.getString(CONTACT_COL_TYPE);
          // Rows whose mime type is not phone, email or postal address are skipped.
          if(CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type))
          {
            addPhoneEntry(cursor);
          }
          else if(CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type))
          {
            addEmailEntry(cursor);
          }
          else if(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(type))
          {
            addAddressEntry(cursor);
          }
        }
        // save list of sections with available entries
        if(pictureView == null) // no picture view in the layout: show the picture in the list
        {
          // The picture section always goes first at index 0, so every following section index
          // shifts up by one.
          pictureSection = 0;
          // An empty string is stored instead of null because the header is later cast to String
          // and passed to the presenter.
          headers.add(pictureUri != null ? pictureUri : "");
          // The picture section has no children; only its section view, the picture, is shown.
          sections.add(new ArrayList<ContactEntry>());
        }
        // Only non-empty groups become sections, in the order phone, email, address; for example,
        // with the picture in the list, no phones, 2 emails and 1 address, the result is picture
        // 0, email 1 and address 2.
        if(phoneEntries.size() > 0)
        {
          headers.add(resources.getString(R.string.people_det_type_phone));
          // The list itself is added, not a copy, so the clear at the start of the next swapCursor
          // also empties this section.
          sections.add(phoneEntries);
        }
        if(emailEntries.size() > 0)
        {
          // Taken before the add, headers.size() equals the index that the email section is about
          // to get.
          emailSection = headers.size();
          headers.add(resources.getString(R.string.people_det_type_email));
          sections.add(emailEntries);
        }
        if(addressEntries.size() > 0)
        {
          headers.add(resources.getString(R.string.people_det_type_addr));
          sections.add(addressEntries);
        }
      }
      // notify observers
      notifyDataSetChanged();
    }
  }


  // ===============================================================================================
  // list items view holders
  // ===============================================================================================

  private static class DetailViewHolder extends OutletHolder
  {
    /**
     * Each field gets the view with the given id from the row layout, so every layout used with
     * this holder must contain text1, text2 and divider.
     */
    @UIOutlet(android.R.id.text1)
    public TextView title;

    @UIOutlet(android.R.id.text2)
    public TextView subtitle;

    @UIOutlet(R.id.divider)
    public View divider;

    public DetailViewHolder(View view)
    {
      super(view);
    }

    public static DetailViewHolder getHolder(View view)
    {
      // The holder is cached in the view's tag, so outlets are resolved once per inflated row; the
      // cast assumes the tag is either empty or a DetailViewHolder.
      DetailViewHolder holder = (DetailViewHolder) view.getTag();
      if(holder == null)
      {
        holder = new DetailViewHolder(view);
        view.setTag(holder);
      }
      return holder;
    }
  }

  private static class PictureViewHolder extends OutletHolder
  {
    @UIOutlet(R.id.picture)
    public ImageView picture;

    public PictureViewHolder(View view)
    {
      super(view);
    }

    public static PictureViewHolder getHolder(View view)
    {
      // Same tag cache as DetailViewHolder; only picture rows may be passed here, since the cast
      // expects a PictureViewHolder or nothing.
      PictureViewHolder holder = (PictureViewHolder) view.getTag();
      if(holder == null)
      {
        holder = new PictureViewHolder(view);
        view.setTag(holder);
      }
      return holder;
    }
  }

  // ===============================================================================================
  // constants definition
  // ===============================================================================================

  private static final int CONTACT_COL_TYPE = 1; // mime type
  /**
   * Columns 2 to 4 hold different data depending on the row's mime type, so the number, email and
   * address constants share the same indexes.
   */
  private static final int CONTACT_COL_NUMBER_VALUE = 2; // number
  private static final int CONTACT_COL_NUMBER_TYPE = 3; // number type
  private static final int CONTACT_COL_NUMBER_LABEL = 4; // number label
  private static final int CONTACT_COL_EMAIL_VALUE = 2; // email
  private static final int CONTACT_COL_EMAIL_TYPE = 3; // email type
  private static final int CONTACT_COL_EMAIL_LABEL = 4; // email label
  private static final int CONTACT_COL_ADDRESS_VALUE = 2; // address
  private static final int CONTACT_COL_ADDRESS_TYPE = 3; // address type
  private static final int CONTACT_COL_ADDRESS_LABEL = 4; // address label

  // constants definition
  private static final int LOADER_CONTACT_DETAILS = 0;

  // ===============================================================================================
  // widget binding
  // ===============================================================================================

  @UIOutlet(R.id.list_view)
  private ListView listView;

  /**
   * Not required: pictureView stays null when the layout has no picture view, and swapCursor then
   * shows the picture as the first list section.
   */
  @UIOutlet(required = false, value = R.id.picture)
  private ImageView pictureView;

  // ===============================================================================================
  // model
  // ===============================================================================================

  private ContactsAdapter adapter;
  /**
   * Set only when the host context implements PeopleListener; when it is null, item clicks do
   * nothing.
   */
  private PeopleListener listener;

  // contact info
  private String contactId;
  private String pictureUri; // may be null
  
  // ===============================================================================================
  // event handling
  // ===============================================================================================

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // initLoader reuses an existing loader with this id and calls onCreateLoader only when there
    // is none, so contactId must be set by the time this first runs.
    getLoaderManager().initLoader(LOADER_CONTACT_DETAILS, null, this);
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // A host that does not implement PeopleListener leaves listener null, and no error is raised.
    if (context instanceof PeopleListener)
    {
      listener = (PeopleListener) context;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if(savedInstanceState != null)
    {
      // Same keys as onSaveInstanceState writes; a key left out because its value was empty reads
      // back as null.
      contactId = savedInstanceState.getString("contact-id");
      pictureUri = savedInstanceState.getString("picture-uri");
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState)
  {
    // setup layout contents
    int layoutId = R.layout.fragment_people_detail;
    View view = inflateView(inflater, container, layoutId);
    ImageDisplayer presenter = getPresenter();
    // One placeholder image serves both while loading and on failure.
    presenter.setLoadingImage(R.drawable.ic_people_no_picture_lg);
    presenter.setErrorImage(R.drawable.ic_people_no_picture_lg);
    // The adapter is created here, so the loader callbacks that call swapCursor depend on this
    // view having been created first.
    adapter = new ContactsAdapter();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // ListView dividers are turned off because each detail row draws its own divider, and that
    // divider is hidden on the last row of its section.
    listView.setDividerHeight(0);
    listView.setDivider(null);
    // setup layout views
    if(pictureView != null)
    {
      // With a picture view in the layout, the picture is shown there as a square 128 dp in size,
      // and swapCursor adds no picture section.
      presenter.displaySquare(pictureUri, pictureView, UIUtils.dpToPixels(128, getActivity()));
    }
    return view;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // id comes from getChildId, so only email rows pass; the phone and address rows, headers and
    // the picture row do not.
    if((id == 1) && (listener != null)) // id == 1 => email entry is the only selectable item
    {
      // getItem may return null for a position that has no child entry, which is why the entry is
      // checked before use.
      ContactEntry entry = (ContactEntry) adapter.getItem(position);
      if(entry != null)
      {
        listener.onEntrySelected(entry.value);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // save contact details
    if(!StringUtils.isNullOrEmpty(contactId))
    {
      outState.putString("contact-id", contactId);
    }
    if(!StringUtils.isNullOrEmpty(pictureUri))
    {
      outState.putString("picture-uri", pictureUri);
    }
  }

  @Override
  public @NonNull Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    // The loader looks up the contact by the key stored in contactId, which setContact or saved
    // state supplies.
    return ContactsLookup.loadContactByLookup(getActivity(), contactId);
  }

  @Override
  public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor)
  {
    // Rebuilds every section from the new cursor and refreshes the list.
    adapter.swapCursor(cursor);
  }

  @Override
  public void onLoaderReset(@NonNull Loader<Cursor> loader)
  {
    // Empties the list and drops the adapter's reference to the old cursor, since the loader is
    // discarding its data.
    adapter.swapCursor(null);
  }

  /**
   * Display a given contact.
   * @param lookup A contact's key.
   * @param picture A contact's picture <tt>Uri</tt>. May be <tt>null</tt>.
   */
  public void setContact(String lookup, @Nullable String picture)
  {
    // These values are only stored: onCreateLoader reads contactId and onCreateView reads
    // pictureUri, and setContact itself starts no reload or redraw.
    contactId = lookup;
    pictureUri = picture;
  }


}
