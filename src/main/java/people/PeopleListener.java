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
   * @param name The contact's name.
   * @param key The contact's key.
   * @param picture The contact's picture. May be <tt>null</tt>.
   */
  void onContactDetails(String name, String key, @Nullable String picture);
}
