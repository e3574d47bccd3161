/*
 * Declares one callback that builds a Bundle on demand, which ToolbarConfig.getMenuBundle calls.
 */
package menu;

import android.os.Bundle;

/**
 * Gives the extras that go with a search started from the toolbar's action menu; asked each time
 * a search starts, so it reads the page's state of that moment.
 */
public interface MenuBundleProvider
{
    Bundle provide();
}
