/*
 * Builds a loader for a receivables summary of the current session's ship-to customer. It is
 * fetched by GET under the customers path, with the customer type and as-of date sent as query
 * parameters.
 */
package com.welviro.oetouch.managers;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.oetouch.model.ARSummary;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectRequest;

import app.util.NumberFormats;

import java.util.Date;

public class ARManager {

  /**
   * Customer type should be used by makers of the call to disambiguate
   * between BillTo ID and ShipTo ID.
   */
  public enum CustomerType {
    /**
     * Each constant's code is sent as a decimal string, so ShipTo becomes "1" and BillTo "2".
     */
    ShipTo(1),
    BillTo(2);

    private int code;
    private CustomerType(int code) {
      this.code = code;
    }

    public String toQueryValue() {
      return Integer.toString(this.code);
    }
  }

  public static Loader<ARSummary> arSummaryLoader(Context context
    , CustomerType type, Date asOfDate)
  {
    ObjectRequest<ARSummary> request = ObjectRequest.GET("/ar/customers"
      , ARSummary.class)
      .appendPathComponent(UserSessionManager.getShipToId())
      .appendPathComponent("summary")
      .addQueryParam("customerType", type.toQueryValue())
      .addQueryParam("asOfDate", NumberFormats.formatDate(asOfDate));
    return NovoLoader.loaderFor(context, request);
  }

}
