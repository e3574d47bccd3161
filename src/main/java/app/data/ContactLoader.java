/*
 * Creates a Loader that GETs /contacts filtered by the session's ship-to customer id, sends
 * maxresults as -1, and decodes the reply into a Contact list.
 */
package app.data;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Contact;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectListRequest;

import java.util.List;

public class ContactLoader {
    public static Loader<List<Contact>> loadContacts(Context pContext) {
            // The customer id is read when the request is built, not when the loader later runs.
            ObjectListRequest<Contact, Contact.ContactList> iloContactsReq = ObjectListRequest.GET("/contacts",
                    Contact.class, Contact.ContactList.class)
                .addQueryParam("customerId", UserSessionManager.getShipToId())
                .addQueryParam("maxresults", "-1");

            return NovoLoader.loaderFor(pContext, iloContactsReq);
    }
}
