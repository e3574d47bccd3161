/*
 * Creates a Loader that GETs /sales/promos and decodes the reply into a PromoInfo list; the
 * request carries no customer or session id.
 */
package app.data;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.oetouch.model.PromoInfo;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectListRequest;

import java.util.List;

public class PromoLoader {
    public static Loader<List<PromoInfo>> loadPromos(Context context) {
        ObjectListRequest<PromoInfo, PromoInfo.PromosList> promosRequest = ObjectListRequest.GET("/sales/promos",
                PromoInfo.class, PromoInfo.PromosList.class);

        return NovoLoader.loaderFor(context, promosRequest);
    }
}
