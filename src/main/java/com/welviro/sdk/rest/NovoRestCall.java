/*
 * Builds and runs one synchronous HTTP request and turns the reply into a Response. The URL comes
 * from getUrl, the headers from getHttpHeaders, and the body from raw bytes or the request object
 * serialized as JSON; subclasses such as PlatformCall swap in their own base URL and headers. A
 * 2xx reply is mapped by the RestResultType, then announced to content observers through
 * sendContentChanges. Any other status becomes a ResourceErrorException built from the error body.
 * execute blocks on the network, so callers such as NovoRestTask and PlatformCall run it on a
 * background thread.
 */
package com.welviro.sdk.rest;

import android.content.Context;
import android.net.Uri;

import com.welviro.sdk.NovoAccount;
import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.NovoSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Runs one blocking REST call against the account's API (or the request's own base URL) and maps
 * the answer. execute never throws: failures come back in Response.error.
 * @param <T> The type of object the answer maps to.
 */
public class NovoRestCall<T> {

    /**
     * error is set on every failure and left null on success. result is only assigned on a 2xx
     * reply.
     */
    public static class Response<T> {
        public T result;
        public Exception error;
    }

    /**
     * Null when the call was built from a result class alone. getUrl, hasContent and writeBody
     * then rely only on resourcePath and requestData.
     */
    private ObjectRequest<T> request;
    private RestResultType resultType;
    private String requestMethod;
    private String requestContentType;
    private String resourcePath;
    /**
     * Raw body bytes. When set they take precedence over the request object and are sent with
     * requestContentType.
     */
    private byte[] requestData;
    private NovoAccount requestAccount;
    /**
     * When true, a successful call also notifies observers of resourcePath itself, ahead of the
     * additional paths.
     */
    private boolean notifyThisResource;
    private final List<String> addlChangedPaths = new ArrayList<String>();

    /**
     * Copies the method, path and mapping from the request now. The query, request object and base
     * URL are read from it later, when execute builds the call.
     */
    public NovoRestCall(ObjectRequest<T> request) {
        this.request = request;
        this.resultType = request.getResultType();
        this.requestMethod = request.getMethod().name();
        this.resourcePath = request.getResourceUri();
    }

    /**
     * Without a request the call is a GET with no path and no query until setResourcePath and the
     * other setters fill them in.
     */
    public NovoRestCall(Class<T> resultClass) {
        this.resultType = RestResultType.objectMapping(resultClass);
        this.requestMethod = "GET";
    }

    public void setRequestMethod(String method) {
        this.requestMethod = method;
    }

    public void setRequestContentType(String contentType) {
        this.requestContentType = contentType;
    }

    public void setResourcePath(String path) {
        this.resourcePath = path;
    }

    public void setRequestData(byte[] data) {
        this.requestData = data;
    }

    public void setRequestAccount(NovoAccount account) {
        this.requestAccount = account;
    }

    public void sendContentChangedToThisResource(boolean notify) {
        this.notifyThisResource = notify;
    }

    /**
     * Paths accumulate across calls, and duplicates are kept, so each copy is notified.
     */
    public void sendContentChangeToAddlPaths(String... paths) {
        for (String path : paths) {
            this.addlChangedPaths.add(path);
        }
    }

    /**
     * The account whose base URL and headers the call uses: the one set on the call, else the
     * session's.
     */
    protected NovoAccount getAccount() {
        // When neither the call nor the session has an account, this throws IllegalStateException,
        // which execute catches into Response.error.
        if (this.requestAccount != null) {
            return this.requestAccount;
        }
        NovoSession session = NovoSession.getInstance();
        if (session == null || session.getAccount() == null) {
            throw new IllegalStateException("No account to call");
        }
        return session.getAccount();
    }

    protected String getBaseUrl() {
        // A configured debug base URL overrides every account's URL.
        String debugBaseUrl = NovoSdk.getConfiguration().getDebugBaseUrl();
        if (debugBaseUrl != null) {
            return debugBaseUrl;
        }
        return getAccount().getActiveBaseURL();
    }

    protected Map<String, String> getHttpHeaders() {
        return getAccount().getHttpHeaders();
    }

    /**
     * The full URL: the request's base URL, or else the API base, then the path and the query.
     */
    public String getUrl() {
        // For example, base 'api/' and path '/orders' give 'api/orders', and '?' plus the query is
        // appended only when the query is non-empty. A call built without a request never has a
        // query.
        String base = (this.request != null && this.request.getBaseUrl() != null) ? this.request.getBaseUrl() : getBaseUrl();
        String url = ObjectRequest.joinPath(base, this.resourcePath);
        String query = (this.request != null) ? this.request.getQueryString() : "";
        return query.length() > 0 ? url + "?" + query : url;
    }

    protected boolean hasContent() {
        // True when there are raw bytes or a request object to send. execute opens an output
        // stream only in that case, so a GET without a body sends none.
        return this.requestData != null || (this.request != null && this.request.getRequestObject() != null);
    }

    protected void writeBody(OutputStream os, Context context) throws IOException {
        if (this.requestData != null) {
            os.write(this.requestData);
        } else {
            // This branch is reached only when hasContent is true and requestData is null, so the
            // request and its object are both non-null.
            os.write(NovoSdk.getObjectMapper().writeValueAsBytes(this.request.getRequestObject()));
        }
        os.flush();
    }

    @SuppressWarnings("unchecked")
    public Response<T> execute(Context context) {
        Response<T> response = new Response<T>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            // Only HTTPS connections get the configured socket factory and hostname verifier, and
            // each one only when it is configured.
            if (connection instanceof HttpsURLConnection) {
                RestConfiguration config = NovoSdk.getConfiguration();
                if (config.getNovoSocketFactory() != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(config.getNovoSocketFactory());
                }
                if (config.getNovoHostNameVerifier() != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(config.getNovoHostNameVerifier());
                }
            }
            connection.setRequestMethod(this.requestMethod);
            // Account headers are set first, so the Accept header set after them overrides any
            // Accept the account supplied.
            Map<String, String> headers = getHttpHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setRequestProperty("Accept", "application/json");

            if (hasContent()) {
                // The JSON content type is used only when the body is the serialized request
                // object. Raw bytes are sent with requestContentType instead.
                boolean jsonBody = this.requestData == null && this.request != null && this.request.getRequestObject() != null;
                connection.setRequestProperty("Content-Type", jsonBody ? "application/json" : this.requestContentType);
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                try {
                    writeBody(os, context);
                } finally {
                    os.close();
                }
            }

            // getResponseCode sends the request and waits for the status line.
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                byte[] body = readAll(connection.getInputStream());
                response.result = (T) this.resultType.map(NovoSdk.getObjectMapper(), body);
                // Observers are notified only after a 2xx reply, never after an error status.
                sendContentChanges(context);
            } else {
                // getErrorStream can return null when the server sent no body. readAll then
                // returns null, and toResourceError falls back to the HTTP reason.
                byte[] body = readAll(connection.getErrorStream());
                response.error = new ResourceErrorException(toResourceError(status, body, connection.getResponseMessage()));
            }
        } catch (Exception e) {
            response.error = e;
        } finally {
            // The connection is released on every path, success or failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * The status always comes from HTTP; the message from the JSON body's errorMessage (or
     * message), else the plain body text, else the HTTP reason.
     */
    static ResourceError toResourceError(int status, byte[] body, String reason) {
        // For example, a 404 with body {"errorMessage":"Not found"} gives 'Not found', and a
        // plain-text body 'Bad id' gives 'Bad id'. An object with neither field, or with a null
        // field, gives null, so the HTTP reason is used.
        String message = null;
        if (body != null && body.length > 0) {
            String text = new String(body, java.nio.charset.Charset.forName("UTF-8")).trim();
            try {
                JsonNode json = new ObjectMapper().readTree(text);
                if (json != null && json.isObject()) {
                    JsonNode field = json.has("errorMessage") ? json.get("errorMessage") : json.get("message");
                    message = (field != null && !field.isNull()) ? field.asText() : null;
                } else {
                    message = text;
                }
            } catch (IOException notJson) {
                message = text;
            }
        }
        if (message == null || message.isEmpty()) {
            message = reason;
        }
        return new ResourceError(status, message);
    }

    private void sendContentChanges(Context context) {
        // The stored list is copied so that adding resourcePath does not change it. The call's own
        // path is notified first.
        List<String> paths = new ArrayList<String>(this.addlChangedPaths);
        if (this.notifyThisResource) {
            paths.add(0, this.resourcePath);
        }
        for (String path : paths) {
            Uri uri = NovoLoader.createContentUri(path);
            // Paths that NovoLoader cannot turn into a content URI are skipped.
            if (uri != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * Returns null for a null stream, as getErrorStream can give. Otherwise it reads to the end in
     * 4096-byte chunks and always closes the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
