/*
 * Creates a Loader for a Drill list from /commerce/drills, narrowed to /commerce/drills/{parentId}
 * when a parent is given, and tags the request with the session's ship-to id as the cn query
 * parameter.
 */
package app.data;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Drill;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectListRequest;

import java.util.List;

public class DrillLoader {
    public static Loader<List<Drill>> loadDrills(Context context, Drill parent) {
        ObjectListRequest<Drill, Drill.DrillList> drillRequest = ObjectListRequest.GET("/commerce/drills",
                Drill.class, Drill.DrillList.class);

        // A null parent requests the base path with no id segment.
        if (parent != null) {
            drillRequest.appendPathComponent(parent.getId());
        }

        drillRequest.addQueryParam("cn", UserSessionManager.getShipToId());

        return NovoLoader.loaderFor(context, drillRequest);
    }
}
