/*
 * Hosts a single page inside NavigationActivity's navigator and builds that page by reflection
 * from a class name in the launching intent. onSetupContent sets the layout and toolbar and points
 * the navigator at the content frame. On first creation only, it also instantiates the page and
 * passes it the intent's extras as arguments. refreshMenu and onOptionsItemSelected keep the up
 * arrow shown and send it through back navigation.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.inlinelectric.oetouch.R;

/**
 * Shows one ApplicationPage on its own, over the activity that started it; the page's class name
 * comes in the extra root_page (IntentFactory.createModalIntent). The up button and back leave
 * it.
 */
public class BasicModalActivity extends NavigationActivity
{
    @Override
    protected void onSetupContent(Bundle savedInstanceState)
    {
        super.onSetupContent(savedInstanceState);
        setContentView(R.layout.activity_modal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        getNavigator().setContainerId(R.id.content_frame);

        // After recreation the fragment manager brings the page back by itself.
        if (savedInstanceState == null)
        {
            String pageClass = getIntent().getStringExtra("root_page");
            ApplicationPage page;
            try
            {
                // The class must be an ApplicationPage with a public no-argument constructor; a
                // null name, an unknown class or a failed cast all end in the exception below.
                page = (ApplicationPage) Class.forName(pageClass).newInstance();
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("Cannot create the modal page " + pageClass, e);
            }
            // All of the intent's extras, root_page included, become the page's arguments.
            page.setArguments(getIntent().getExtras());
            getNavigator().setRootPage(page);
        }
    }

    /**
     * The up button stays: it leaves the page, or the activity when the page is the first one.
     */
    @Override
    public void refreshMenu(boolean refresh)
    {
        // Runs after the superclass's own refresh, so the up button ends up enabled whatever that
        // refresh set.
        super.refreshMenu(refresh);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Consumed here, so the superclass does not handle home itself.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
