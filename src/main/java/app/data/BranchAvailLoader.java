/*
 * Builds REST requests scoped to the session's ship-to customer. One is branch availability for a
 * contract, offered either as a Loader or as a NovoTask from the same builder; the other is the
 * customer's branch list as a Loader. The ship-to id is read from UserSessionManager each time a
 * request is built, so every request follows whichever customer the session holds at that moment.
 */
package app.data;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Branch;
import com.welviro.oetouch.model.BranchAvail;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectListRequest;
import com.welviro.sdk.tasks.NovoTask;

import java.util.List;

public class BranchAvailLoader {
    /**
     * Produces GET /sales/customers/{shipToId}/products/{contractId}/branchavail, decoded as a
     * BranchAvail list; both availability methods share it, so their URLs stay identical.
     */
    private static ObjectListRequest<BranchAvail, BranchAvail.BranchAvailList> buildBranchAvailRequest(Context context, String contractId) {
        String shipToId = UserSessionManager.getShipToId();

        return ObjectListRequest.GET("/sales/customers",
                BranchAvail.class, BranchAvail.BranchAvailList.class)
                .appendPathComponent(shipToId)
                .appendPathComponent("products")
                .appendPathComponent(contractId)
                .appendPathComponent("branchavail");

    }

    public static Loader<List<BranchAvail>> loadBranchAvail(Context context, String contractId) {
        ObjectListRequest<BranchAvail, BranchAvail.BranchAvailList> branchAvailRequest = buildBranchAvailRequest(context, contractId);
        return NovoLoader.loaderFor(context, branchAvailRequest);
    }

    public static NovoTask createBranchAvailTask(Context context, String contractId) {
        ObjectListRequest<BranchAvail, BranchAvail.BranchAvailList> branchAvailRequest = buildBranchAvailRequest(context, contractId);
        return new NovoRestTask<>(branchAvailRequest);
    }

    public static Loader<List<Branch>> loadBranches(Context context) {
        // The path is /sales/customers/{shipToId}/branches.
        ObjectListRequest<Branch, Branch.BranchList> branchesRequest = ObjectListRequest.GET("/sales/customers",
                Branch.class, Branch.BranchList.class)
                .appendPathComponent(UserSessionManager.getShipToId())
                .appendPathComponent("branches");

        return NovoLoader.loaderFor(context, branchesRequest);
    }

}
