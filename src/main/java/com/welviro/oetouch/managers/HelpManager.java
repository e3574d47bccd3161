/*
 * Supplies a loader for the list of custom help pages, fetched by GET and read through a wrapper
 * type whose pages list the request unwraps via the items-provider interface.
 */
package com.welviro.oetouch.managers;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectListRequest;

import app.paging.ItemsProvider;

import java.util.List;

public class HelpManager {

/*****************************************
 * Helper Loader APIs
 *****************************************/
  public static Loader<List<String>> helpPagesLoader(Context context) {
    return NovoLoader.loaderFor(context
      , ObjectListRequest.GET("/oetouch/customhelppages", String.class, HtmlPagesList.class));
  }

/*****************************************
 * SDK Model Classes
 *****************************************/
  public static class HtmlPagesList implements ItemsProvider<String> {
    private List<String> pages;
    /**
     * Returns the same list as getPages, so the loader's items are whatever was set through
     * setPages, or null if nothing was.
     */
    @Override
    public List<String> getItems() { return pages; }
    public List<String> getPages() { return pages; }
    public void setPages(List<String> pages) { this.pages = pages; }
  }

}
