/*
 * Tests the capture client against a local companion-service stub. The JSON-RPC formatter is
 * checked on its own by rendering a request and parsing a result, an error and non-JSON input. The
 * connection test queues a scan, connects, and opens the device from the listener once it reports
 * AVAILABLE. It then waits for the scan, reads the firmware version and disconnects. Blocking
 * queues carry events from the client's threads back to the test thread.
 */
package com.belvomex.capture.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;
import com.belvomex.capture.jrpc.BasicRpcFormatter;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.jrpc.RpcResponse;
import com.belvomex.helpers.JsonObjectWrapper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.capture.CompanionServiceStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaptureClientTest {

    /**
     * Holds three parts; the last test shows that connect refuses the key when the first part is
     * empty.
     */
    private static final AppKey APP_KEY =
        new AppKey("test-signature", "android:com.inlinelectric.oetouch", "test-developer");

    private CompanionServiceStub service;

    /**
     * Stops the stub after each test so its port is free for the next one. Tests that never start
     * it leave the field null.
     */
    @After
    public void stopService() {
        if (service != null) {
            service.stop();
        }
    }

    @Test
    public void formatterWritesAndReadsTheJsonRpcEnvelope() throws Exception {
        BasicRpcFormatter formatter = new BasicRpcFormatter();
        JSONObject request = new JSONObject(formatter.renderRpcRequest(new RpcRequest.Builder()
            .setId(7).setMethod("getproperty")
            .setParams(new JsonObjectWrapper(new JSONObject("{\"handle\":3}"))).build()));
        // The rendered request carries the "2.0" version tag along with the id, method and params
        // that were set.
        assertEquals("2.0", request.getString("jsonrpc"));
        assertEquals(7, request.getInt("id"));
        assertEquals("getproperty", request.getString("method"));
        assertEquals(3, request.getJSONObject("params").getInt("handle"));

        RpcResponse ok = formatter.parseRpcResponse(
            "{\"jsonrpc\":\"2.0\",\"id\":\"transport-open\",\"result\":{\"handle\":5}}");
        // The id keeps its JSON type: here it is the string "transport-open", and in the error
        // case below it is the number 8.
        assertEquals("transport-open", ok.getId());
        assertEquals(5, ok.getResult().getInt("handle"));
        assertNull(ok.getError());

        RpcResponse refused = formatter.parseRpcResponse(
            "{\"jsonrpc\":\"2.0\",\"id\":8,\"error\":{\"code\":-93,\"message\":\"bad key\"}}");
        assertEquals(8, refused.getId());
        assertEquals(-93, refused.getError().getCode());
        assertEquals("bad key", refused.getError().getMessage());

        // Input that is not JSON parses to an error with code -32700, the JSON-RPC parse error,
        // rather than throwing.
        assertEquals(-32700, formatter.parseRpcResponse("<html>").getError().getCode());
    }

    @Test
    public void clientOpensTheScannerAndReceivesItsScan() throws Exception {
        service = new CompanionServiceStub(CompanionServiceStub.DEFAULT_PORT, 500);
        service.addDevice("guid-1", "Scanner-1", "10.3.2.1 2024-05-06 12:30");
        // The scan is queued before the client connects and is only delivered after the listener
        // opens the device.
        service.queueScan("guid-1", 27, "Code 128", "ABC-123");

        final BlockingQueue<DataEvent> data = new LinkedBlockingQueue<>();
        final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        final BlockingQueue<Integer> deviceStates = new LinkedBlockingQueue<>();
        CaptureClient client = new CaptureClient(APP_KEY);
        client.setListener(new CaptureClient.Listener() {
            @Override
            public void onData(DataEvent dataEvent) {
                data.add(dataEvent);
            }

            @Override
            public void onDeviceStateEvent(DeviceStateEvent event) {
                deviceStates.add(event.getState().intValue());
                // Opening here is what makes the queued scan flow; without it no DataEvent arrives
                // and the poll below times out.
                if (event.getState().intValue() == DeviceState.AVAILABLE) {
                    event.getDevice().open();
                }
            }

            @Override
            public void onError(CaptureError error) {
                fail("service error " + error);
            }
        });
        client.connect(new ConnectionCallback() {
            @Override
            public void onConnectionStateChanged(ConnectionState state) {
                states.add(state.intValue());
            }
        });

        // poll returns null after 10 seconds without a scan, so a missing scan ends the test with
        // a NullPointerException.
        DataEvent scan = data.poll(10, TimeUnit.SECONDS);
        assertEquals("ABC-123", scan.getData().getString());
        assertTrue(states.contains(ConnectionState.CONNECTED));

        Integer deviceState;
        // Skips device states numerically below OPEN. A null means 10 seconds passed without
        // reaching OPEN.
        do {
            deviceState = deviceStates.poll(10, TimeUnit.SECONDS);
        } while (deviceState != null && deviceState < DeviceState.OPEN);
        assertTrue(deviceState != null);
        final BlockingQueue<Property> firmware = new LinkedBlockingQueue<>();
        // The version arrives through a callback on another thread, so it is handed over through a
        // queue.
        client.getDevices().iterator().next().getFirmwareVersion((error, property) -> firmware.add(property));
        assertEquals("10.3.2.1 2024-05-06 12:30",
            firmware.poll(10, TimeUnit.SECONDS).getVersion().toString());

        client.disconnect();
        Integer state;
        // Drains connection states until DISCONNECTED arrives or a 10-second poll comes back
        // empty.
        do {
            state = states.poll(10, TimeUnit.SECONDS);
        } while (state != null && state != ConnectionState.DISCONNECTED);
        assertEquals(Integer.valueOf(ConnectionState.DISCONNECTED), state);
    }

    @Test(expected = IllegalArgumentException.class)
    public void connectRefusesAnIncompleteAppKey() {
        new CaptureClient(new AppKey("", "android:com.inlinelectric.oetouch", "test-developer"))
            .connect(state -> { });
    }
}
