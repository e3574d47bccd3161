/*
 * Declares a menu shown as a list: show, dismiss, report whether showing, and expose its ListView.
 */
package support.menu;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.support.annotation.RestrictTo;
import android.widget.ListView;

@RestrictTo(LIBRARY_GROUP)
public interface ShowableListMenu {
    public void show();

    public void dismiss();

    public boolean isShowing();

    public ListView getListView();
}
