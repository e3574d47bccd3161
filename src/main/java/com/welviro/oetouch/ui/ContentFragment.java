/*
 * A base fragment for pages. It creates an image displayer only when a page first asks for one,
 * and flushes that displayer's cache on pause. It gets the scanner manager from the hosting
 * activity. It inflates page layouts and fills the annotated outlet fields, which subclasses read
 * right after inflation. It can also pick out one content host view from the layout.
 */
package com.welviro.oetouch.ui;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.scanner.ScannerManager;
import image.cache.ImageDisplayer;
import app.task.SupportFragmentBase;

import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

public class ContentFragment extends SupportFragmentBase
{
    private ImageDisplayer presenter;
    private ContentHost contentHost;

    public ContentHost getContentHost()
    {
        return contentHost;
    }

    protected ScannerManager getScannerManager()
    {
        // This cast assumes the hosting activity is an OETActivity; any other host throws
        // ClassCastException.
        return ((OETActivity)getActivity()).getScannerManager();
    }

    /**
     * Made on first use; onPause flushes its disk cache but keeps the instance.
     */
    protected ImageDisplayer getPresenter()
    {
        if(presenter == null)
            presenter = new ImageDisplayer(getActivity());

        return presenter;
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutResource)
    {
        // A host ID of 0 skips the content host lookup, so contentHost keeps whatever value it
        // had.
        return inflateViewWithContentHost(inflater, container, layoutResource, 0);
    }

    protected View inflateViewWithContentHost(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutResource, @IdRes int hostId)
    {
        // The view is not attached here, because the fragment framework attaches the returned view
        // itself.
        View v = inflater.inflate(layoutResource, container, false);
        UIUtils.connectUIOutlets(v, this);

        if(hostId != 0)
        {
            View host = v.findViewById(hostId);
            // If the ID is absent from the layout, nothing happens; only a view of the wrong type
            // throws.
            if(host != null)
            {
                if(host instanceof ContentHost)
                    contentHost = (ContentHost)host;
                else
                    throw new IllegalArgumentException("Invalid ContentHost view resource ID");
            }
        }

        return v;
    }

    protected void showLoading()
    {
        setRetainedProgress(R.string.loading);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Null when no page asked for the displayer, so there is nothing to flush.
        if(presenter != null)
            presenter.flushCache();
    }
}
