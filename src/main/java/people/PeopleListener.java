package people;

import android.support.annotation.Nullable;

/**
 * Defines the callback methods of the people fragments.
 */
public interface PeopleListener
{
  /**
   * Invoked when an entry is selected.
   * @param value The selected entry.
   */
  void onEntrySelected(String value);

  /**
   * Invoked to pass contact info.
   * @param value The contact's key.
   * @param name The contact's name.
   * @param picture The contact's picture. May be <tt>null</tt>.
   */
  void onContactDetails(String value, String name, @Nullable String picture);
}
