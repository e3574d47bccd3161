/*
 * Shows one contact as a grouped list of cards: name, address, then phones and emails when the
 * contact has any. The contact arrives through setContact or is restored from saved state in
 * onCreate, and onCreateView builds a ContactAdapter from it, so it must be non-null by then. The
 * adapter decides which section indexes hold phones and emails and gives their rows fixed ids.
 * onItemClick switches on that id to dial a number or start an email, fetching the clicked Phone
 * or Email back from the adapter. The toolbar's add action passes the contact to an insert intent.
 */
package app.screens;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Contact;
import com.welviro.oetouch.model.Email;
import com.welviro.oetouch.model.Phone;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.views.StdListHeadings;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.adapter.SectionAdapter;
import intents.ContactIntents;
import intents.IntentFactory;
import toolbar.ToolbarConfig;
import app.ui.TwoLineHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays contact detail for a contact.
 */
public class ContactDetailFragment extends ApplicationPage implements
        AdapterView.OnItemClickListener {

    @UIOutlet(R.id.list_view)
    private ListView    listView;

    /**
     * Set by setContact or restored from the "contact" parcelable. The ContactAdapter constructor
     * dereferences it, so a null here fails when the view is created.
     */
    private Contact     contact;
    /**
     * Rebuilt on every onCreateView; onItemClick uses it to turn a flat list position into a
     * section and child index.
     */
    private ContactAdapter  adapter;

    @Override
    protected void configureToolbar(ToolbarConfig toolbar) {
        toolbar.setTitle(R.string.title_contact_det);
        toolbar.setMenu(R.menu.contact_detail);
    }

    public void setContact(Contact value) {
        contact = value;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Only a recreated fragment restores, and the saved value replaces whatever setContact
        // stored.
        if (icicle != null) {
            contact = icicle.getParcelable("contact");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        View v = inflateView(inflater, container, R.layout.simple_list_grouped);
        // The adapter reads the contact's name, address, phones and emails once here, so later
        // changes to the contact appear only when the view is built again.
        adapter = new ContactAdapter(contact);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(UIUtils.getColor(getContext(), R.color.lt_gray_bg));
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_add_contact) {
            // The item is reported as handled even with no contact, so the call to super is
            // skipped in that case too.
            if (contact != null) {
                startActivity(ContactIntents.buildInsertIntent(contact));
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        // With no contact nothing is stored, and getParcelable in onCreate then returns null.
        if (contact != null) {
            icicle.putParcelable("contact", contact);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        SectionAdapter.ItemPosition itemPosition = adapter.getItemPosition(pos);
        // Both the id and the case labels are cast to int, so the match is made on the truncated
        // values. Name and address rows carry ids 0 and 1 and match no case, so tapping them does
        // nothing.
        switch ((int) id) {
            case (int) ContactAdapter.PHONE:
                callPhone(itemPosition);
                break;
            case (int) ContactAdapter.EMAIL:
                sendEmail(itemPosition);
                break;
        }
    }

    private void callPhone(SectionAdapter.ItemPosition itemPosition) {
        // The cast holds because this runs only for rows whose id marks the phone section, where
        // getChildItem returns a Phone.
        Phone phone = (Phone)adapter.getChildItem(itemPosition);
        if (!StringUtils.isNullOrEmpty(phone.getNumber())) {
            Intent intent = IntentFactory.createDialIntent(getActivity(), phone.getNumber());
            // The factory can return null, and in that case the tap does nothing.
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    private void sendEmail(SectionAdapter.ItemPosition itemPosition) {
        // Reached only for email-section rows, where getChildItem returns an Email.
        Email email = (Email)adapter.getChildItem(itemPosition);
        if (!StringUtils.isNullOrEmpty(email.getAddress())) {
            Intent intent = IntentFactory.createEmailIntent(email.getAddress(), null, null);
            startActivity(intent);
        }
    }

    /**
     * Section adapter for contact display.
     */
    private class ContactAdapter extends SectionAdapter {

        // child ids; truncated to int they become -1 and -2 in onItemClick
        private static final long PHONE = Long.MAX_VALUE;
        private static final long EMAIL = Long.MAX_VALUE - 1;

        /**
         * The lists are kept as the contact returned them; getSectionSize and the row views index
         * into them directly.
         */
        private List<Email>     emails;
        private List<Phone>     phones;
        private List<String>    headings;
        private String          nameText;
        private String          addressText;
        /**
         * Section index of the phone group and of the email group, or -1 when that group is
         * absent. Name and address always take sections 0 and 1.
         */
        private int             phonesIndex = -1;
        private int             emailsIndex = -1;


        /**
         * Headings are built in section order, so a heading's list index is its section number.
         * Example: with phones and emails the headings are name, address, phones, emails, giving
         * phonesIndex 2 and emailsIndex 3; with emails only, emailsIndex is 2 and phonesIndex
         * stays -1.
         */
        public ContactAdapter(Contact contact) {
            nameText = buildName(contact);
            addressText = buildAddress(contact);
            phones = contact.getPhones();
            emails = contact.getEmails();

            Resources r = getResources();
            headings = new ArrayList<>();
            headings.add(r.getString(R.string.section_contact_name));
            headings.add(r.getString(R.string.section_addr));

            if (CollectionUtils.hasItems(phones)) {
                phonesIndex = 2;
                headings.add(r.getString(R.string.section_phones));
            }

            if (CollectionUtils.hasItems(emails)) {
                // phonesIndex is either -1 or 2, so this test places emails right after phones
                // when both exist and at section 2 otherwise.
                emailsIndex = phonesIndex > 0 ? (phonesIndex + 1) : 2;
                headings.add(r.getString(R.string.section_emails));
            }
        }

        private String buildAddress(Contact contact) {
            String address = "";
            Address add = contact.getAddress();
            if (add != null) {
                List<String> lines = new ArrayList<>();
                if (!StringUtils.isNullOrEmpty(add.getAddressLine1())) {
                    lines.add(add.getAddressLine1());
                }
                if (!StringUtils.isNullOrEmpty(add.getAddressLine2())) {
                    lines.add(add.getAddressLine2());
                }

                String city = add.getLocality() != null ? add.getLocality() : "";
                String state = add.getRegion() != null ? add.getRegion() : "";
                String zip = add.getPostalCode() != null ? add.getPostalCode() : "";
                // This line is added even when city, region and postal code are all missing, and
                // each missing part becomes an empty string.
                lines.add(String.format("%s, %s  %s", city, state, zip));

                address = StringUtils.makeString(lines, "\n");
            }
            return address;
        }

        /**
         * A non-empty title goes on its own line under "first last"; with no title the result is
         * the name line alone.
         */
        private String buildName(Contact contact) {
            String string = contact.getTitle();
            if (!StringUtils.isNullOrEmpty(string)) {
                string = String.format("%s %s\n%s", contact.getFirstName(), contact.getLastName(), string);
            } else {
                string = String.format("%s %s", contact.getFirstName(), contact.getLastName());
            }
            return string;
        }

        /**
         * Name and address cards share this layout and are view type 0, so a recycled convertView
         * here is always a card view.
         */
        private View getCardView(String text, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.simple_list_card, parent, false);
            }

            TwoLineHolder holder = TwoLineHolder.fromView(convertView);
            holder.title.setText(text);
            return convertView;
        }

        /**
         * Phone and email rows share one layout and view type 1, so a recycled email row can be
         * reused for a phone row and the reverse. Every field is set on each call so none of the
         * old content remains.
         */
        private View getPhoneView(ItemPosition itemPosition, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item_phone_email, parent, false);
            }

            Phone phone = phones.get(itemPosition.childIndex);
            TwoLineHolder holder = TwoLineHolder.fromView(convertView);
            holder.icon.setImageResource(R.drawable.ic_call);
            holder.title.setText(phone.getNumber());
            holder.subtitle.setText(phone.getType());
            return convertView;
        }

        private View getEmailView(ItemPosition itemPosition, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_item_phone_email, parent, false);
            }

            Email email = emails.get(itemPosition.childIndex);
            TwoLineHolder holder = TwoLineHolder.fromView(convertView);
            holder.icon.setImageResource(R.drawable.ic_email);
            holder.title.setText(email.getAddress());
            holder.subtitle.setText(email.getType());
            return convertView;
        }

        @Override
        public int getSectionCount() {
            return headings.size();
        }

        /**
         * Name and address are always one row each, even when the address text is empty.
         */
        @Override
        public int getSectionSize(int section) {
            if (section == phonesIndex) {
                return phones.size();
            } else if (section == emailsIndex) {
                return emails.size();
            } else {
                return 1;
            }
        }

        @Override
        public Object getSectionHeader(int section) {
            return headings.get(section);
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            String text = (String) getSectionHeader(section);
            return StdListHeadings.cardHeading(getContext(), convertView, text);
        }

        /**
         * The result's type depends on the section: String for name and address, Phone or Email
         * for the groups. Callers cast it based on the row's section or id.
         */
        @Override
        public Object getChildItem(ItemPosition itemPosition) {
            if (itemPosition.section == 0) {
                return nameText;
            } else if (itemPosition.section == 1) {
                return addressText;
            } else if (itemPosition.section == phonesIndex) {
                return phones.get(itemPosition.childIndex);
            } else if (itemPosition.section == emailsIndex) {
                return emails.get(itemPosition.childIndex);
            } else {
                return null;
            }
        }

        /**
         * Name and address rows get their section number as id, and each row in a group shares
         * that group's constant. onItemClick uses these ids to tell the groups apart.
         */
        @Override
        public long getChildId(ItemPosition itemPosition) {
            if (itemPosition.section == 0 || itemPosition.section == 1) {
                return itemPosition.section;
            } else if (itemPosition.section == phonesIndex) {
                return PHONE;
            } else if (itemPosition.section == emailsIndex) {
                return EMAIL;
            }
            return -1;
        }

        @Override
        public View getChildView(ItemPosition itemPosition, View convertView, ViewGroup parent) {
            if (itemPosition.section == 0) {
                return getCardView(nameText, convertView, parent);
            } else if (itemPosition.section == 1) {
                return getCardView(addressText, convertView, parent);
            } else if (itemPosition.section == phonesIndex) {
                return getPhoneView(itemPosition, convertView, parent);
            } else if (itemPosition.section == emailsIndex) {
                return getEmailView(itemPosition, convertView, parent);
            } else {
                return null;
            }
        }

        /**
         * Must stay in the range 0 to getChildViewTypeCount() - 1: type 1 is the phone and email
         * layout, type 0 is the card.
         */
        @Override
        public int getChildViewType(ItemPosition itemPosition) {
            if (itemPosition.section == emailsIndex || itemPosition.section == phonesIndex) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getChildViewTypeCount() {
            return 2;
        }
    }

}
