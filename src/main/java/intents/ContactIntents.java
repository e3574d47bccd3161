/*
 * Builds an Android INSERT intent that opens a new raw contact filled in from a Contact model.
 * buildInsertIntent sets the action and type, then adds the name, company and job title, one
 * postal address, and a "data" list of ContentValues rows for phones and emails. Phones and emails
 * whose number or address is empty produce no row. Their type strings are mapped to
 * ContactsContract type codes.
 */
package intents;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds;

import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.Contact;
import com.welviro.oetouch.model.Email;
import com.welviro.oetouch.model.Phone;
import com.welviro.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactIntents {
    /**
     * Puts a space between the names only when both are present, so first "Ann" with an empty last
     * name gives "Ann". When both are empty the extra is still put, as an empty string.
     */
    private static void putName(Contact contact, Intent intent) {
        String firstName = contact.getFirstName();
        String lastName = contact.getLastName();
        StringBuilder name = new StringBuilder();
        if (!StringUtils.isNullOrEmpty(firstName)) {
            name.append(firstName);
        }
        if (!StringUtils.isNullOrEmpty(lastName)) {
            if (name.length() > 0) {
                name.append(" ");
            }
            name.append(lastName);
        }
        intent.putExtra("name", name.toString());
    }

    /**
     * The company comes from getCustomerName. Each extra is added only when its value is
     * non-empty, so an absent value leaves the key unset.
     */
    private static void putCompanyInfo(Contact contact, Intent intent) {
        String company = contact.getCustomerName();
        String jobTitle = contact.getTitle();
        if (!StringUtils.isNullOrEmpty(company)) {
            intent.putExtra("company", company);
        }
        if (!StringUtils.isNullOrEmpty(jobTitle)) {
            intent.putExtra("job_title", jobTitle);
        }
    }

    private static void putPostalAddress(Address address, Intent intent) {
        if (address != null) {
            List<String> addrStrings = new ArrayList<>();
            if (!StringUtils.isNullOrEmpty(address.getAddressLine1())) {
                addrStrings.add(address.getAddressLine1());
            }
            if (!StringUtils.isNullOrEmpty(address.getAddressLine2())) {
                addrStrings.add(address.getAddressLine2());
            }
            addrStrings.add(String.format("%s, %s  %s", StringUtils.emptyIfNull(address.getLocality()), StringUtils.emptyIfNull(address.getRegion()), StringUtils.emptyIfNull(address.getPostalCode())));
            intent.putExtra("postal", StringUtils.makeString(addrStrings, "\n"));
            intent.putExtra("postal_type", CommonDataKinds.StructuredPostal.TYPE_WORK);
        }
    }

    /**
     * Phone rows are added before email rows. The "data" extra is put even when the list ends up
     * empty.
     */
    private static void putData(Contact contact, Intent intent) {
        ArrayList<ContentValues> data = new ArrayList<>();
        addPhoneValues(contact.getPhones(), data);
        addEmailValues(contact.getEmails(), data);
        intent.putParcelableArrayListExtra("data", data);
    }

    /**
     * A null list adds nothing. Entries for which phoneValues returns null are skipped.
     */
    private static void addPhoneValues(List<Phone> phones, List<ContentValues> contentValues) {
        ContentValues convertedPhone;
        if (phones != null) {
            for (Phone phone : phones) {
                if ((convertedPhone = phoneValues(phone)) != null) {
                    contentValues.add(convertedPhone);
                }
            }
        }
    }

    /**
     * Returns null for an empty number, which tells addPhoneValues to skip the entry. Otherwise it
     * builds a row with the mimetype, the number in data1 and the type code in data2.
     */
    private static ContentValues phoneValues(Phone phone) {
        if (StringUtils.isNullOrEmpty(phone.getNumber())) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("mimetype", "vnd.android.cursor.item/phone_v2");
        values.put("data1", phone.getNumber());
        values.put("data2", Integer.valueOf(phoneTypeCode(phone.getType())));
        return values;
    }

    private static int phoneTypeCode(String typeExpr) {
        if (StringUtils.isNullOrEmpty(typeExpr)) {
            return CommonDataKinds.Phone.TYPE_OTHER;
        }
        // Matching ignores case. MOBILE and CELL share a code, and any other text falls back to
        // the same code as empty (TYPE_OTHER).
        if ("HOME".equalsIgnoreCase(typeExpr)) {
            return CommonDataKinds.Phone.TYPE_HOME;
        }
        if ("MOBILE".equalsIgnoreCase(typeExpr)) {
            return CommonDataKinds.Phone.TYPE_MOBILE;
        }
        if ("CELL".equalsIgnoreCase(typeExpr)) {
            return CommonDataKinds.Phone.TYPE_MOBILE;
        }
        if ("WORK".equalsIgnoreCase(typeExpr)) {
            return CommonDataKinds.Phone.TYPE_WORK;
        }
        if ("FAX".equalsIgnoreCase(typeExpr)) {
            // FAX maps to the work fax code, not the home fax code.
            return CommonDataKinds.Phone.TYPE_FAX_WORK;
        }
        if ("MAIN".equalsIgnoreCase(typeExpr)) {
            return CommonDataKinds.Phone.TYPE_MAIN;
        }
        return CommonDataKinds.Phone.TYPE_OTHER;
    }

    private static void addEmailValues(List<Email> emails, List<ContentValues> contentValues) {
        ContentValues emailValue;
        if (emails != null) {
            for (Email email : emails) {
                if ((emailValue = emailValues(email)) != null) {
                    contentValues.add(emailValue);
                }
            }
        }
    }

    /**
     * Like phoneValues, this returns null for an empty address so the caller skips it. The type
     * code goes in data2 and the address in data1.
     */
    private static ContentValues emailValues(Email email) {
        if (StringUtils.isNullOrEmpty(email.getAddress())) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("mimetype", "vnd.android.cursor.item/email_v2");
        values.put("data2", Integer.valueOf(emailTypeCode(email.getType())));
        values.put("data1", email.getAddress());
        return values;
    }

    private static int emailTypeCode(String typeExpr) {
        if (StringUtils.isNullOrEmpty(typeExpr)) {
            return CommonDataKinds.Email.TYPE_OTHER;
        }
        // Matching ignores case. WORK and BUSINESS share a code, and unknown or empty types give
        // TYPE_OTHER.
        if ("HOME".equalsIgnoreCase(typeExpr)) {
            return CommonDataKinds.Email.TYPE_HOME;
        }
        // Unlike phoneTypeCode, CELL is not recognised here, so "CELL" yields TYPE_OTHER.
        if ("MOBILE".equalsIgnoreCase(typeExpr)) {
            return CommonDataKinds.Email.TYPE_MOBILE;
        }
        if ("WORK".equalsIgnoreCase(typeExpr)) {
            return CommonDataKinds.Email.TYPE_WORK;
        }
        if ("BUSINESS".equalsIgnoreCase(typeExpr)) {
            return CommonDataKinds.Email.TYPE_WORK;
        }
        return CommonDataKinds.Email.TYPE_OTHER;
    }

    /**
     * The contact must be non-null, because its getters are called directly. The steps only add
     * separate extras, so their order does not change the result.
     */
    public static Intent buildInsertIntent(Contact contact) {
        Intent contactIntent = new Intent("android.intent.action.INSERT");
        contactIntent.setType("vnd.android.cursor.dir/raw_contact");
        putName(contact, contactIntent);
        putCompanyInfo(contact, contactIntent);
        putPostalAddress(contact.getAddress(), contactIntent);
        putData(contact, contactIntent);
        return contactIntent;
    }
}
