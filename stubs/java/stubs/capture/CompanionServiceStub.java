/*
 * Stand-in for the scanner companion service: the app on the device that owns the Bluetooth
 * barcode scanners and serves the Capture JSON-RPC 2.0 API over HTTP POST at
 * http://localhost:18481/capture/v1/api (the SDK under com/belvomex/capture talks to it).
 * It answers openclient, waitforcaptureevent (long-poll), opendevice, getproperty, setproperty
 * and close from its own small state: the scanners present and the scans queued for them, both
 * set by the test (or by lines on stdin when run with main).
 */
package stubs.capture;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public final class CompanionServiceStub {

    public static final int DEFAULT_PORT = 18481;
    public static final String PATH = "/capture/v1/api";

    /** Event ids and value types of the Capture API. */
    private static final int EVENT_DEVICE_ARRIVAL = 1;
    private static final int EVENT_DEVICE_REMOVAL = 2;
    private static final int EVENT_DATA_DECODED = 5;
    private static final int EVENT_LISTENER_START = 9;
    private static final int EVENT_DEVICE_OWNERSHIP = 10;
    private static final int TYPE_NONE = 0;
    private static final int TYPE_STRING = 4;
    private static final int TYPE_DECODED_DATA = 5;
    private static final int TYPE_DEVICE = 6;

    /** Property ids and value types answered from the device's own fields. */
    private static final int PROPERTY_FIRMWARE_VERSION = 0x00010000;
    private static final int PROPERTY_FRIENDLY_NAME = 0x00050100;
    private static final int PROPERTY_TYPE_STRING = 5;
    private static final int PROPERTY_TYPE_VERSION = 6;

    /** Error codes: "nothing happened" for an idle wait, a refused app key, JSON-RPC's own. */
    private static final int ERR_NO_EVENT = 1;
    private static final int ERR_BAD_APPKEY = -93;
    private static final int ERR_PARSE = -32700;
    private static final int ERR_INVALID_REQUEST = -32600;
    private static final int ERR_METHOD_NOT_FOUND = -32601;
    private static final int ERR_INVALID_PARAMS = -32602;

    private static final Pattern FIRMWARE =
        Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+) (\\d+)-(\\d+)-(\\d+) (\\d+):(\\d+)");

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final long waitMillis;
    private volatile boolean running = true;

    /** The scanners present, by guid, and the scans waiting for a client to open them. */
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** Open clients and open devices, by handle. */
    private final Map<Integer, Client> clients = new HashMap<>();
    private final Map<Integer, OpenDevice> openDevices = new HashMap<>();
    private int lastHandle;

    private static final class Device {
        final String guid;
        final String name;
        final String firmware;
        final List<ObjectNode> pendingScans = new ArrayList<>();
        final Map<Integer, JsonNode> setProperties = new HashMap<>();

        Device(String guid, String name, String firmware) {
            this.guid = guid;
            this.name = name;
            this.firmware = firmware;
        }
    }

    private static final class Client {
        final int handle;
        final String ownership = UUID.randomUUID().toString();
        final LinkedBlockingQueue<ObjectNode> events = new LinkedBlockingQueue<>();

        Client(int handle) {
            this.handle = handle;
        }
    }

    private static final class OpenDevice {
        final int handle;
        final Client client;
        final Device device;

        OpenDevice(int handle, Client client, Device device) {
            this.handle = handle;
            this.client = client;
            this.device = device;
        }
    }

    /**
     * Serves on localhost:port; an idle waitforcaptureevent is answered after waitMillis.
     */
    public CompanionServiceStub(int port, long waitMillis) throws IOException {
        this.waitMillis = waitMillis;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        running = false;
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /**
     * A scanner comes in range ("major.middle.minor.build yyyy-MM-dd HH:mm" firmware); open
     * clients hear of its arrival.
     */
    public synchronized void addDevice(String guid, String name, String firmware) {
        if (!FIRMWARE.matcher(firmware).matches()) {
            throw new IllegalArgumentException("firmware must read like 1.2.3.4 2020-01-31 12:00");
        }
        Device device = new Device(guid, name, firmware);
        devices.put(guid, device);
        for (Client client : clients.values()) {
            client.events.add(notification(client.handle, deviceEvent(EVENT_DEVICE_ARRIVAL, device)));
        }
    }

    /** A scanner goes away; open clients hear of its removal and its open handles close. */
    public synchronized void removeDevice(String guid) {
        Device device = devices.remove(guid);
        if (device == null) {
            return;
        }
        openDevices.values().removeIf(open -> open.device == device);
        for (Client client : clients.values()) {
            client.events.add(notification(client.handle, deviceEvent(EVENT_DEVICE_REMOVAL, device)));
        }
    }

    /**
     * The scanner reads a barcode: the text is delivered as decoded data to each client that has
     * the scanner open, or kept until one opens it.
     */
    public synchronized void queueScan(String guid, int dataSourceId, String dataSourceName, String text) {
        Device device = devices.get(guid);
        if (device == null) {
            throw new IllegalArgumentException("no scanner " + guid);
        }
        ObjectNode value = mapper.createObjectNode();
        value.put("id", dataSourceId);
        value.put("name", dataSourceName);
        ArrayNode data = value.putArray("data");
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            data.add(b & 0xff);
        }
        ObjectNode event = event(EVENT_DATA_DECODED, TYPE_DECODED_DATA);
        event.put("value", value);
        boolean delivered = false;
        for (OpenDevice open : openDevices.values()) {
            if (open.device == device) {
                open.client.events.add(notification(open.handle, event));
                delivered = true;
            }
        }
        if (!delivered) {
            device.pendingScans.add(event);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        ObjectNode reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = error(null, ERR_INVALID_REQUEST, "Invalid Request: POST a JSON-RPC message");
        } else {
            reply = answer(readBody(exchange.getRequestBody()));
        }
        byte[] body = mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private ObjectNode answer(String body) {
        JsonNode request;
        try {
            request = mapper.readTree(body);
        } catch (IOException e) {
            return error(null, ERR_PARSE, "Parse error");
        }
        // Any JSON that is not an object, a batch array included, gets a parse error here, whereas
        // JSON-RPC 2.0 answers a batch with an array of responses and other non-object values with
        // -32600 Invalid Request.
        if (request == null || !request.isObject()) {
            return error(null, ERR_PARSE, "Parse error");
        }
        // A request with no id is still answered here, while JSON-RPC 2.0 treats it as a
        // notification that gets no reply.
        JsonNode id = request.get("id");
        if (!"2.0".equals(request.path("jsonrpc").getTextValue()) || !request.path("method").isTextual()) {
            return error(id, ERR_INVALID_REQUEST, "Invalid Request");
        }
        JsonNode params = request.path("params");
        switch (request.get("method").getTextValue()) {
            case "openclient":
                return openClient(id, params);
            case "waitforcaptureevent":
                return waitForEvent(id, params);
            case "opendevice":
                return openDevice(id, params);
            case "getproperty":
                return getProperty(id, params);
            case "setproperty":
                return setProperty(id, params);
            case "close":
                return close(id, params);
            default:
                return error(id, ERR_METHOD_NOT_FOUND, "Method not found");
        }
    }

    /**
     * The app key is the app's registration: all three fields present and the appId carrying its
     * platform prefix ("android:<package>").
     */
    private synchronized ObjectNode openClient(JsonNode id, JsonNode params) {
        String appKey = params.path("appkey").getTextValue();
        String appId = params.path("appId").getTextValue();
        String developerId = params.path("developerId").getTextValue();
        if (isEmpty(appKey) || isEmpty(developerId) || isEmpty(appId) || !appId.startsWith("android:")) {
            return error(id, ERR_BAD_APPKEY, "Invalid application key");
        }
        Client client = new Client(++lastHandle);
        clients.put(client.handle, client);
        client.events.add(notification(client.handle, event(EVENT_LISTENER_START, TYPE_NONE)));
        for (Device device : devices.values()) {
            client.events.add(notification(client.handle, deviceEvent(EVENT_DEVICE_ARRIVAL, device)));
        }
        ObjectNode result = mapper.createObjectNode();
        result.put("handle", client.handle);
        return result(id, result);
    }

    /** Holds the request until an event is queued for the client or waitMillis pass. */
    private ObjectNode waitForEvent(JsonNode id, JsonNode params) {
        Client client;
        synchronized (this) {
            client = clients.get(params.path("handle").getIntValue());
        }
        if (client == null) {
            return error(id, ERR_INVALID_PARAMS, "Invalid params: no open client with this handle");
        }
        long deadline = System.currentTimeMillis() + waitMillis;
        try {
            while (running) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                ObjectNode event = client.events.poll(Math.min(left, 200), TimeUnit.MILLISECONDS);
                if (event != null) {
                    return result(id, event);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return error(id, ERR_NO_EVENT, "No event");
    }

    /** Opens the scanner for the client; its ownership and any waiting scans follow as events. */
    private synchronized ObjectNode openDevice(JsonNode id, JsonNode params) {
        Client client = clients.get(params.path("handle").getIntValue());
        Device device = devices.get(params.path("guid").getTextValue());
        if (client == null || device == null) {
            return error(id, ERR_INVALID_PARAMS, "Invalid params: unknown client handle or device guid");
        }
        OpenDevice open = new OpenDevice(++lastHandle, client, device);
        openDevices.put(open.handle, open);
        ObjectNode ownership = event(EVENT_DEVICE_OWNERSHIP, TYPE_STRING);
        ownership.put("value", client.ownership);
        client.events.add(notification(open.handle, ownership));
        for (ObjectNode scan : device.pendingScans) {
            client.events.add(notification(open.handle, scan));
        }
        device.pendingScans.clear();
        ObjectNode result = mapper.createObjectNode();
        result.put("handle", open.handle);
        return result(id, result);
    }

    private synchronized ObjectNode getProperty(JsonNode id, JsonNode params) {
        OpenDevice open = openDevices.get(params.path("handle").getIntValue());
        int propertyId = params.path("property").path("id").getIntValue();
        if (open == null) {
            return error(id, ERR_INVALID_PARAMS, "Invalid params: no open device with this handle");
        }
        ObjectNode property = mapper.createObjectNode();
        property.put("id", propertyId);
        JsonNode set = open.device.setProperties.get(propertyId);
        if (set != null) {
            property.put("type", set.path("type").getIntValue());
            property.put("value", set.get("value"));
        } else if (propertyId == PROPERTY_FIRMWARE_VERSION) {
            property.put("type", PROPERTY_TYPE_VERSION);
            property.put("value", version(open.device.firmware));
        } else if (propertyId == PROPERTY_FRIENDLY_NAME) {
            property.put("type", PROPERTY_TYPE_STRING);
            property.put("value", open.device.name);
        } else {
            return error(id, ERR_INVALID_PARAMS, "Invalid params: property " + propertyId + " not supported");
        }
        ObjectNode result = mapper.createObjectNode();
        result.put("property", property);
        return result(id, result);
    }

    /** Keeps the value set, so a later getproperty of the same id returns it. */
    private synchronized ObjectNode setProperty(JsonNode id, JsonNode params) {
        OpenDevice open = openDevices.get(params.path("handle").getIntValue());
        JsonNode property = params.get("property");
        if (open == null || property == null || !property.path("id").isInt()) {
            return error(id, ERR_INVALID_PARAMS, "Invalid params: open device handle and property needed");
        }
        open.device.setProperties.put(property.get("id").getIntValue(), property);
        ObjectNode result = mapper.createObjectNode();
        ObjectNode echoed = result.putObject("property");
        echoed.put("id", property.get("id").getIntValue());
        echoed.put("type", TYPE_NONE);
        return result(id, result);
    }

    /** Closes a client (with the devices it opened) or one open device. */
    private synchronized ObjectNode close(JsonNode id, JsonNode params) {
        int handle = params.path("handle").getIntValue();
        Client client = clients.remove(handle);
        if (client != null) {
            openDevices.values().removeIf(open -> open.client == client);
        } else if (openDevices.remove(handle) == null) {
            return error(id, ERR_INVALID_PARAMS, "Invalid params: no client or device with this handle");
        }
        return result(id, mapper.createObjectNode());
    }

    private ObjectNode version(String firmware) {
        Matcher m = FIRMWARE.matcher(firmware);
        m.matches();
        String[] keys = {"major", "middle", "minor", "build", "year", "month", "day", "hour", "minute"};
        ObjectNode value = mapper.createObjectNode();
        for (int i = 0; i < keys.length; i++) {
            value.put(keys[i], Integer.parseInt(m.group(i + 1)));
        }
        return value;
    }

    private ObjectNode event(int eventId, int type) {
        ObjectNode event = mapper.createObjectNode();
        event.put("id", eventId);
        event.put("type", type);
        return event;
    }

    private ObjectNode deviceEvent(int eventId, Device device) {
        ObjectNode event = event(eventId, TYPE_DEVICE);
        ObjectNode value = event.putObject("value");
        value.put("type", 0);
        value.put("guid", device.guid);
        value.put("name", device.name);
        return event;
    }

    private ObjectNode notification(int handle, ObjectNode event) {
        ObjectNode result = mapper.createObjectNode();
        result.put("handle", handle);
        result.put("event", event);
        return result;
    }

    private ObjectNode result(JsonNode id, ObjectNode result) {
        ObjectNode reply = envelope(id);
        reply.put("result", result);
        return reply;
    }

    private ObjectNode error(JsonNode id, int code, String message) {
        ObjectNode reply = envelope(id);
        ObjectNode error = reply.putObject("error");
        error.put("code", code);
        error.put("message", message);
        return reply;
    }

    private ObjectNode envelope(JsonNode id) {
        ObjectNode reply = mapper.createObjectNode();
        reply.put("jsonrpc", "2.0");
        reply.put("id", id);
        return reply;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Runs the stand-in on port 18481. Lines on stdin change its state:
     * "device GUID NAME 1.2.3.4 2020-01-31 12:00" (firmware version, date, time), "remove GUID",
     * "scan GUID DATA-SOURCE-ID DATA-SOURCE-NAME TEXT".
     */
    public static void main(String[] args) throws IOException {
        CompanionServiceStub stub = new CompanionServiceStub(DEFAULT_PORT, 30_000);
        System.out.println("Companion service stand-in on http://localhost:" + DEFAULT_PORT + PATH);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 5);
            try {
                if (w[0].equals("device") && w.length == 5) {
                    stub.addDevice(w[1], w[2], w[3] + " " + w[4]);
                } else if (w[0].equals("remove") && w.length == 2) {
                    stub.removeDevice(w[1]);
                } else if (w[0].equals("scan") && w.length == 5) {
                    stub.queueScan(w[1], Integer.parseInt(w[2]), w[3], w[4]);
                } else {
                    System.out.println("?");
                }
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
        stub.stop();
    }
}
