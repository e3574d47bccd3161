/*
 * Adapts an ExtendedMenuItem to the platform MenuItem on API 16 and up by overriding the hook that
 * builds action-provider wrappers. The inner wrapper forwards visibility queries and action-view
 * creation to the framework ActionProvider, and relays the framework visibility callback to a
 * support-library listener.
 */
package support.menu;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

import app.menu.ExtendedMenuItem;

/**
 * Wrapped MenuItem implementation for API 16+.
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
@RestrictTo(LIBRARY_GROUP)
class MenuItemWrapperJB extends MenuItemWrapperBase {

    MenuItemWrapperJB(Context context, ExtendedMenuItem menuItem) {
        super(context, menuItem);
    }

    /**
     * Overrides the base hook so action providers get the visibility-aware wrapper defined below.
     */
    @Override
    MenuItemWrapperBase.ActionProviderWrapperBase createActionProviderWrapper(ActionProvider provider) {
        return new ActionProviderWrapperJB(context, provider);
    }

    class ActionProviderWrapperJB extends MenuItemWrapperBase.ActionProviderWrapperBase
            implements ActionProvider.VisibilityListener {
        /**
         * Support-library listener that framework visibility changes are relayed to; null when
         * none is set.
         */
        android.support.v4.view.ActionProvider.VisibilityListener visibilityListener;

        public ActionProviderWrapperJB(Context context, ActionProvider provider) {
            super(context, provider);
        }

        @Override
        public boolean isVisible() {
            return inner.isVisible();
        }

        @Override
        public View onCreateActionView(MenuItem forItem) {
            return inner.onCreateActionView(forItem);
        }

        @Override
        public boolean overridesItemVisibility() {
            return inner.overridesItemVisibility();
        }

        @Override
        public void setVisibilityListener(android.support.v4.view.ActionProvider.VisibilityListener listener) {
            visibilityListener = listener;
            // This wrapper registers itself with the framework provider only while a listener
            // exists, so clearing the listener also detaches it from the inner provider; events
            // then reach the stored listener through onActionProviderVisibilityChanged.
            inner.setVisibilityListener(listener != null ? this : null);
        }

        // Listener method merely calls support library listener implementation
        @Override
        public void onActionProviderVisibilityChanged(boolean visible) {
            if (visibilityListener != null) visibilityListener.onActionProviderVisibilityChanged(visible);
        }
    }
}
