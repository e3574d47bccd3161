/*
 * Builds shipping note text and, when the session user is a customer, puts that user's name,
 * customer name and phone, followed by a blank line, ahead of it.
 */
package app.util;

import android.text.Editable;

import com.welviro.oetouch.model.User;
import com.welviro.sdk.NovoUser;

public class ShippingNoteBuilder {
	public static String buildContactText(User user, Editable s) {
		String text = (s != null ? s.toString() : "");

		return prependContactInfo(user, text);
	}

	@SuppressWarnings("MagicNumber")
	public static String prependContactInfo(User user, String existingText) {
		// User info prefix for customer
		StringBuilder bld = new StringBuilder();
		// The prefix depends on the session user's type, but its fields come from the passed user.
		// A null Editable yields only the prefix.
		NovoUser novoUser = NovoUser.getCurrentUser();
		if (novoUser != null
				&& novoUser.getUserType() == NovoUser.UserType.Customer) {
			bld.append(user.getContactFirstName());
			bld.append(' ');
			bld.append(user.getContactLastName());
			bld.append('\n');
			bld.append(user.getCustomerName());
			bld.append('\n');
			bld.append(user.getPhone());
			bld.append("\n\n");
		}
		bld.append(existingText);
		return bld.toString();
	}
}
