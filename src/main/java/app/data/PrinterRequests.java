/*
 * Static factories for REST tasks that fetch printer data. One fetches the list of ERP printer
 * locations; the other fetches the printers at one location, narrowed by the form and apptype
 * query parameters. Each call builds a fresh request and wraps it in a NovoRestTask for the caller
 * to run.
 */
package app.data;

import com.welviro.oetouch.model.PrinterLocation;
import com.welviro.oetouch.model.SystemPrinter;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.tasks.NovoTask;

public abstract class PrinterRequests {

    public static NovoTask printerLocationsTask() {
        ObjectRequest<PrinterLocation.PrinterLocationList> request = ObjectRequest.GET(
                "/environment/systems/erp/printerLocations", PrinterLocation.PrinterLocationList.class);

        return new NovoRestTask<>(request);
    }


    public static NovoTask printersTask(String locationId) {
        // Yields environment/systems/erp/printerLocations/{locationId}/printers with
        // form=SALES.ORDER and apptype=com.welviro.oetouch.
        ObjectRequest<SystemPrinter.SystemPrinterList> request = ObjectRequest.GET(
                "environment/systems/erp/printerLocations",
                SystemPrinter.SystemPrinterList.class)
                .appendPathComponent(locationId)
                .appendPathComponent("printers")
                .addQueryParam("form", "SALES.ORDER")
                .addQueryParam("apptype","com.welviro.oetouch");

            return new NovoRestTask<>(request);
    }
}
