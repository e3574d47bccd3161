/*
 * Builds a grouped, card-style profile list from the current session: the user's name, the
 * selected ship-to, the bill-to, and for non-customers a list of contacts. ProfileAdapter keeps
 * four row lists matched by index to four headings. The contacts section is hidden while its list
 * is empty. Each ProfileRow's type picks which card binds it, and its id is the item id that
 * onItemClick maps to an action: 1 changes ship-to, 2 dials, 3 emails, 4 opens contact details.
 * onResume rebuilds the sections from UserSessionManager and, for non-customers, restarts the
 * contact loader, whose callbacks fill the contacts section and switch the content host between
 * loading, content and error.
 */
package app.screens;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Contact;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.Email;
import com.welviro.oetouch.model.Phone;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.views.StdListHeadings;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;
import intents.IntentFactory;
import app.adapter.SectionAdapter;
import app.data.ContactLoader;
import app.ui.ContactRowHolder;
import app.ui.CustomerHolder;
import app.ui.DetailRowHolder;
import app.ui.TwoLineHolder;
import toolbar.ToolbarConfig;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends ApplicationPage
        implements AdapterView.OnItemClickListener,
            LoaderManager.LoaderCallbacks<List<Contact>>
{
    //----------------------------------------------------------------------------------------------
    // Inner Classes
    private static class ProfileRow
    {
        public final int type;
        public final long id;
        public final Object value;

        public ProfileRow(int type, long id, Object value)
        {
            this.type = type;
            this.id = id;
            this.value = value;
        }
    }

    /**
     * sections and headings share indexes: 0 user, 1 ship-to, 2 bill-to, 3 contacts. loadSections
     * must run before any other method because sections is only set there.
     */
    private class ProfileAdapter
            extends SectionAdapter
    {
        private List<List<ProfileRow>> sections;
        private List<String> headings = new ArrayList<>();

        public ProfileAdapter()
        {
            loadSections();
        }

        /**
         * Named contacts rely on the row click (id 4 opens details), so their button listeners are
         * cleared. Unnamed ones, the phone-only or email-only contacts built for bill-to and
         * ship-to, get button listeners instead. Only the first phone and first email are shown.
         */
        private View bindContactCard(Contact contact, View view, ViewGroup viewGroup)
        {
            if (view == null)
            {
                view = android.view.LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item_contact, viewGroup, false);
            }

            ContactRowHolder holder = ContactRowHolder.getContactHolder(view);
            boolean isTouchable = true;


            if (!StringUtils.isNullOrEmpty(contact.getFirstName()) ||
                    !StringUtils.isNullOrEmpty(contact.getLastName()))
            {
                holder.nameView.setVisibility(View.VISIBLE);
                // An empty part still leaves its space, e.g. first "Ann" and last "" give "Ann ".
                holder.nameView.setText(String.format("%s %s", contact.getFirstName(),
                        contact.getLastName()));
            }
            else
            {
                holder.nameView.setVisibility(View.GONE);
                isTouchable = false;
            }
            List<Phone> phones = contact.getPhones();
            if (CollectionUtils.hasItems(phones))
            {
                Phone phone = phones.get(0);
                holder.phoneRow.setVisibility(View.VISIBLE);
                holder.phoneView.setText(phone.getNumber());

                // Buttons inside a ListView row are made unfocusable so the row itself still
                // receives item clicks.
                holder.phoneButton.setFocusable(false);
                holder.phoneButton.setFocusableInTouchMode(false);
                if (!isTouchable)
                    holder.phoneButton.setOnClickListener(new PhoneEmailClickListener(phone.getNumber()));
                else
                    holder.phoneButton.setOnClickListener(null);
            }
            else
            {
                holder.phoneRow.setVisibility(View.GONE);
            }

            List<Email> emails = contact.getEmails();
            if (CollectionUtils.hasItems(emails))
            {
                Email email = emails.get(0);
                holder.emailRow.setVisibility(View.VISIBLE);
                holder.emailView.setText(email.getAddress());

                holder.emailButton.setFocusable(false);
                holder.emailButton.setFocusableInTouchMode(false);
                if (!isTouchable)
                    holder.emailButton.setOnClickListener(new PhoneEmailClickListener(email.getAddress()));
                else
                    holder.emailButton.setOnClickListener(null);
            }
            else
            {
                holder.emailRow.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * isShipTo is true only for the ship-to row with id 1, the one that can be tapped to
         * choose another ship-to. The map button appears only when the customer has an address.
         */
        private View bindCustomerCard(Customer customer, boolean isShipTo, View view, ViewGroup viewGroup)
        {
            if (view == null)
            {
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item_customer_card, viewGroup, false);
            }
            CustomerHolder holder = CustomerHolder.getCustomerHolder(view);
            holder.configure(CustomerHolder.NameStyle.Underline,
                    false, true, isShipTo);
            holder.bind(customer);

            // map button
            if (customer.getAddress() != null)
            {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setImageResource(R.drawable.ic_map);
                holder.actionButton.setOnClickListener(new AddressClickListener(
                        customer.getAddress()));
            }
            else
            {
                holder.actionButton.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * first holds the inside salesperson and second the outside one, as built in loadSections.
         */
        private View bindSalespersonCard(Pair<String,String> sc, View view, ViewGroup viewGroup)
        {
            if (view == null)
            {
                view = android.view.LayoutInflater.from(getContext())
                        .inflate(R.layout.list_item_slspsn_card, viewGroup, false);
            }
            DetailRowHolder holder = DetailRowHolder.fromView(view);
            holder.bind(sc.first, sc.second);
            return view;
        }

        /**
         * Used for type 0 rows, the user's full name, styled as a bold 17-unit title in the
         * primary color.
         */
        private View bindHeadingCard(String heading, View view, ViewGroup viewGroup)
        {
            if (view == null)
            {
                view = android.view.LayoutInflater.from(getContext())
                        .inflate(R.layout.simple_list_card, viewGroup, false);
            }
            TwoLineHolder holder = TwoLineHolder.fromView(view);
            holder.title.setTextSize(17);
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);
            holder.title.setTextColor(UIUtils.getColor(getContext(), R.color.app_primary));
            holder.title.setText(heading);
            return view;
        }

        @Override
        public int getChildViewTypeCount()
        {
            return 4;
        }

        @Override
        public int getSectionCount()
        {
            // The contacts section at index 3 is dropped while empty, giving 3 sections for
            // customers or before contacts load.
            return CollectionUtils.isEmpty(this.sections.get(3)) ? 3 : 4;
        }

        @Override
        public int getSectionSize(int section)
        {
            return this.sections.get(section).size();
        }

        @Override
        public Object getSectionHeader(int section)
        {
            return headings.get(section);
        }

        @Override
        public View getSectionView(int section, View view, ViewGroup viewGroup)
        {
            String heading = (String) getSectionHeader(section);
            return StdListHeadings.cardHeading(getActivity(), view, heading);
        }

        @Override
        public Object getChildItem(ItemPosition position)
        {
            return sections.get(position.section).get(position.childIndex).value;
        }

        @Override
        public long getChildId(ItemPosition position)
        {
            // A child index of -1 yields id -1, which matches none of the ids onItemClick acts on.
            if (position.childIndex == -1) return -1;
            return sections.get(position.section).get(position.childIndex).id;
        }

        @Override
        public View getChildView(ItemPosition position, View view, ViewGroup viewGroup)
        {
            ProfileRow row = sections.get(position.section).get(position.childIndex);
            switch (row.type)
            {
                case 0:
                    return bindHeadingCard((String)row.value, view, viewGroup);
                case 1:
                    // The ship-to row carries id 1 only when it is changeable, and bill-to uses 0,
                    // so the id doubles as the ship-to flag.
                    return bindCustomerCard((Customer)row.value, row.id == 1,
                            view, viewGroup);
                case 2:
                    return bindContactCard((Contact) row.value, view, viewGroup);
                case 3:
                    return bindSalespersonCard((Pair<String,String>)row.value,
                            view, viewGroup);
                default:
                    return null;
            }
        }

        @Override
        public int getChildViewType(ItemPosition position)
        {
            return sections.get(position.section).get(position.childIndex).type;
        }

        /**
         * Rebuilds every section from the session, replacing the contacts list with an empty one
         * until setContacts runs again. Bill-to rows get ids 0 for the address, 2 for the phone, 3
         * for the email and 0 for salespersons. Absent phone, email or salesperson data simply
         * adds no row.
         */
        public void loadSections()
        {
            Resources res = ProfileFragment.this.getResources();
            headings.clear();
            headings.add(res.getString(R.string.section_user_name));
            headings.add(res.getString(R.string.section_shipto_addr));
            headings.add(res.getString(R.string.section_billto_addr));
            headings.add(res.getString(R.string.section_contacts));

            List<ProfileRow> userInfo = new ArrayList<>();
            List<ProfileRow> shipToInfo = new ArrayList<>();
            List<ProfileRow> billToInfo = new ArrayList<>();
            List<ProfileRow> contactsInfo = new ArrayList<>();

            // generate the user and bill-to lists
            boolean hasCustomerShipTos = false;
            // With no user, the user and bill-to sections stay empty and the ship-to row is not
            // clickable.
            User user = UserSessionManager.getUser();
            if (user != null)
            {
                // add user name
                String userFullName = String.format("%s %s", user.getContactFirstName(),
                        user.getContactLastName());
                userInfo.add(new ProfileRow(0,0, userFullName));

                // add address
                Customer addr = new Customer();
                addr.setName(user.getCustomerName());
                addr.setCustomerId(user.getCustomerId());
                addr.setAddress(user.getAddress());
                billToInfo.add(new ProfileRow(1, 0, addr));

                // add phone
                if (!StringUtils.isNullOrEmpty(user.getBillToPhone()))
                {
                    Contact contact = new Contact();
                    contact.setPhones(CollectionUtils.listOf(new Phone(user.getBillToPhone())));
                    billToInfo.add(new ProfileRow(2, 2, contact));
                }

                // add email
                if (!StringUtils.isNullOrEmpty(user.getBillToEmail()))
                {
                    Contact contact = new Contact();
                    contact.setEmails(CollectionUtils.listOf(new Email(user.getBillToEmail())));
                    billToInfo.add(new ProfileRow(2, 3, contact));
                }

                // add the salespersons
                if (!StringUtils.isNullOrEmpty(user.getInsideSalesperson()) ||
                        !StringUtils.isNullOrEmpty(user.getOutsideSalesperson()))
                {
                    billToInfo.add(new ProfileRow(3, 0, Pair.create(
                            user.getInsideSalesperson(),
                            user.getOutsideSalesperson()
                    )));
                }

                // determine if this should be clickable
                if (UserSessionManager.isCustomer())
                {
                    hasCustomerShipTos = CollectionUtils.itemCount(
                            user.getShipTos()) > 1;
                }
            }

            // add the shipto info
            Customer shipToAddr = UserSessionManager.getSelectedShipTo();
            // Without a selected ship-to an empty customer is shown, so the section always has one
            // card.
            if (shipToAddr == null) shipToAddr = new Customer();
            shipToInfo.add(new ProfileRow(1, hasCustomerShipTos ? 1 : 0,
                    shipToAddr));
            if (CollectionUtils.hasItems(shipToAddr.getPhones()))
            {
                Contact contact = new Contact();
                contact.setPhones(shipToAddr.getPhones());
                shipToInfo.add(new ProfileRow(2, 2, contact));
            }
            if (CollectionUtils.hasItems(shipToAddr.getEmails()))
            {
                Contact contact = new Contact();
                contact.setEmails(shipToAddr.getEmails());
                shipToInfo.add(new ProfileRow(2, 3, contact));
            }
            if (!StringUtils.isNullOrEmpty(shipToAddr.getInsideSalesperson()) ||
                    !StringUtils.isNullOrEmpty(shipToAddr.getOutsideSalesperson()))
            {
                shipToInfo.add(new ProfileRow(3, 0, Pair.create(
                        shipToAddr.getInsideSalesperson(),
                        shipToAddr.getOutsideSalesperson()
                )));
            }

            // configure the sections
            this.sections = CollectionUtils.listOf(userInfo, shipToInfo,
                    billToInfo, contactsInfo);
            notifyDataSetChanged();
        }

        /**
         * Mutates the list already held at index 3 rather than replacing it. Null or empty input
         * leaves the section empty, which hides it.
         */
        public void setContacts(List<Contact> contacts)
        {
            // populate contacts
            List<ProfileRow> contactRows = this.sections.get(3);
            contactRows.clear();
            if (CollectionUtils.hasItems(contacts))
            {
                for (Contact contact : contacts)
                {
                    // Id 4 makes each loaded contact open its detail page on click.
                    contactRows.add(new ProfileRow(2, 4, contact));
                }
            }
            notifyDataSetChanged();
        }
    }

    private class AddressClickListener implements View.OnClickListener
    {
        private final Address address;

        public AddressClickListener(Address address)
        {
            this.address = address;
        }

        @Override
        public void onClick(View view)
        {
            openMap(this.address);
        }
    }

    /**
     * One class serves both buttons and dispatches on the clicked view's id; a view with any other
     * id is ignored.
     */
    private class PhoneEmailClickListener implements View.OnClickListener
    {
        private String value;

        public PhoneEmailClickListener(String value)
        {
            this.value = value;
        }

        @Override
        public void onClick(View view)
        {
            int viewId = view.getId();
            switch (viewId)
            {
                case R.id.phone_button:
                    dialPhone(this.value);
                    break;
                case R.id.email_button:
                    composeEmail(this.value);
                    break;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Variables
    @UIOutlet(R.id.list_view)
    private ListView listView;
    private ProfileAdapter adapter;

    //----------------------------------------------------------------------------------------------
    // Private Methods
    private void dialPhone(String number)
    {
        // Empty numbers are ignored, and so is a null dial intent.
        if (!StringUtils.isNullOrEmpty(number))
        {
            Intent intent = IntentFactory.createDialIntent(getActivity(), number);
            if (intent != null) startActivity(intent);
        }
    }

    private void composeEmail(String address)
    {
        if (!StringUtils.isNullOrEmpty(address))
        {
            Intent intent = IntentFactory.createEmailIntent(address, null, null);
            startActivity(intent);
        }
    }

    private void openMap(Address address)
    {
        // A null origin is passed, and a null intent is skipped.
        Intent intent = IntentFactory.createDirectionsIntent(null, address);
        if (intent != null) startActivity(intent);
    }

    //----------------------------------------------------------------------------------------------
    // ApplicationPage Overrides
    @Override
    protected void configureToolbar(ToolbarConfig toolbar)
    {
        toolbar.setTitle(R.string.title_profile);
        // Only non-customers get the menu holding the change-customer action.
        if (!UserSessionManager.isCustomer())
            toolbar.setMenu(R.menu.profile_employee);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // load the sections, they may change
        this.adapter.loadSections();

        // restart the contact loader for non-customers
        if (!UserSessionManager.isCustomer())
            getLoaderManager().restartLoader(0, null, this);
    }

    //----------------------------------------------------------------------------------------------
    // Loader Callbacks
    @NonNull
    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle bundle)
    {
        // The content host shows loading until onLoadFinished or onLoaderReset switches it back.
        getContentHost().showLoading();
        return ContactLoader.loadContacts(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Contact>> loader, List<Contact> data)
    {
        // Errors are read from the loader rather than from data. On error a dialog is shown,
        // contacts are cleared and the host shows the error caption.
        Exception error = NovoLoader.getError(loader);
        if (error == null)
        {
            this.adapter.setContacts(data);
            getContentHost().showContent();
        }
        else
        {
            OptionDialog.showErrorMessage(getFragmentManager(),
                    -1, error);
            this.adapter.setContacts(null);
            getContentHost().showError();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Contact>> loader)
    {
        // Clearing contacts hides the section.
        getContentHost().showContent();
        this.adapter.setContacts(null);
    }

    //----------------------------------------------------------------------------------------------
    // Standard Lifecycle Methods
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Contacts are loaded only for non-customers, matching the restart in onResume.
        if (!UserSessionManager.isCustomer())
            getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflateViewWithContentHost(inflater, container,
                R.layout.simple_list_grouped, R.id.content_host);

        // inject and configure
        this.adapter = new ProfileAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setDivider(null);
        this.listView.setDividerHeight(0);
        this.listView.setBackgroundColor(UIUtils.getColor(getContext(), R.color.lt_gray_bg));

        // configure host
        getContentHost().setContentSource(this.adapter);
        getContentHost().setErrorCaption(R.string.msg_profile_error);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The row id decides the action; rows with id 0 or -1 fall through and do nothing.
        if (id == 1)
        {
            // choose a different ship-to
            getMainActivity().selectShipTo();
        }
        else if (id == 4)
        {
            // The flat position is mapped back to the row's value by SectionAdapter's getItem.
            Contact contact = (Contact) this.adapter.getItem(position);

            // navigate to details
            ContactDetailFragment fragment = new ContactDetailFragment();
            fragment.setContact(contact);
            getNavigator().pushPageFromCurrent(fragment);
        }
        else if (id == 2)
        {
            Contact contact = (Contact) this.adapter.getItem(position);
            // Only the first phone or email is used, matching what the card shows.
            if (CollectionUtils.hasItems(contact.getPhones()))
            {
                Phone phone = contact.getPhones().get(0);
                dialPhone(phone.getNumber());
            }
        }
        else if (id == 3)
        {
            Contact contact = (Contact) this.adapter.getItem(position);
            if (CollectionUtils.hasItems(contact.getEmails()))
            {
                Email email = contact.getEmails().get(0);
                composeEmail(email.getAddress());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // This item exists only in the employee menu set in configureToolbar; anything else is
            // reported as unhandled.
            case R.id.menu_change_cust:
                getMainActivity().changeCustomer(true);
                return true;
            default:
                return false;
        }
    }
}
