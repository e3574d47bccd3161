/*
 * Carries JSON-RPC text to one HTTP endpoint with OkHttp, in two ways. send() posts a single
 * request asynchronously and hands either a non-empty successful body or an error to its callback.
 * subscribe() starts a Consumer, which repeatedly runs a blocking POST of a fixed wait request on
 * its own scheduled thread. The Consumer turns each reply into a notification and each failure
 * into a connection-failure call on the listener, until unsubscribe() cancels the in-flight call
 * and stops the thread. The two paths use separate OkHttp clients that share only the endpoint and
 * the timeouts.
 */
package com.belvomex.capture.rpc.http;

import com.belvomex.capture.rpc.RpcTransport;
import com.belvomex.utils.LogExceptionRunnable;
import com.belvomex.utils.StringUtils;
import com.belvomex.utils.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

final public class HttpRpcTransport implements RpcTransport {

    private static final Logger log = Logger.getLogger(HttpRpcTransport.class.getName());

    /**
     * Used only to build the static default endpoint, so a malformed string fails class
     * initialization with an unchecked exception rather than forcing callers to handle
     * MalformedURLException.
     */
    private static URL makeUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Invalid DEFAULT_API_ENDPOINT");
        }
    }

    private static final URL DEFAULT_API_ENDPOINT =
            makeUrl("http://localhost:18481/capture/v1/api");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A short connect timeout makes an absent local service fail within 0.6 s. The 60 s read
     * timeout bounds how long a request, including a blocking wait request, may go without reply
     * bytes.
     */
    private static final int CONNECTION_TIMEOUT_MS = 600;
    private static final int READ_TIMEOUT_MS = 60 * 1000;

    private final URL apiEndpoint;

    private final OkHttpClient okClient;

    private final Consumer consumer;

    static public class Builder {

        private URL endpoint;

        public Builder setEndpoint(URL endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        /**
         * When no endpoint is set, the transport falls back to the built-in default endpoint.
         */
        public HttpRpcTransport build() {
            if (endpoint == null) {
                endpoint = DEFAULT_API_ENDPOINT;
            }
            return new HttpRpcTransport(endpoint);
        }

    }

    @Override
    public void send(@Nonnull String requestBody, @Nonnull final Callback callback) {
        log.finer(StringUtils.format("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd REQ: %s", requestBody));
        Call call = okClient.newCall(
                new Request.Builder()
                        .url(apiEndpoint)
                        .post(RequestBody.create(JSON, requestBody))
                        .build()
        );
        call.enqueue(
                new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call okHttpCall, IOException e) {
                        // Network failures, timeouts and cancellations all arrive here as
                        // IOException and are reduced to a bare error with no detail.
                        callback.onError();
                    }

                    @Override
                    public void onResponse(Call okHttpCall, Response response) throws IOException {
                        // A non-2xx reply is reported to the callback as an error.
                        if (!response.isSuccessful()) {
                            // Closing the unsuccessful response releases its connection, since its
                            // body is never read.
                            response.close();
                            callback.onError();
                            return;
                        }
                        // readResponseBody returns an empty string when the body is missing or
                        // cannot be read, so such replies fall into the empty case below.
                        String json = Bodies.readResponseBody(response);
                        log.finer(StringUtils.format("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd RES: %s", json));
                        // Empty bodies, including ones that could not be read, are dropped silently.
                        if (!TextUtils.isEmpty(json)) {
                            callback.onResponse(json);
                        }
                    }

                }
        );
    }

    /**
     * A second subscribe while the Consumer is running is ignored, including its new listener;
     * call unsubscribe() first to replace the listener or the wait request.
     */
    @Override
    public void subscribe(@Nonnull String waitRequestBody, @Nonnull RpcTransport.Listener listener) {
        log.finer("subscribe() called with: waitRequestBody = [" + waitRequestBody + "], listener = [" + listener + "]");
        if (consumer.isRunning()) {
            return;
        }
        consumer.start(waitRequestBody, listener);
    }

    @Override
    public void unsubscribe() {
        log.finer("unsubscribe() called");
        consumer.stop();
    }

    private HttpRpcTransport(URL apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
        // Client for send(). It uses OkHttp's default dispatcher and disables retries on
        // connection failure, so a failed request is reported once instead of being silently
        // repeated.
        okClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();

        // Separate client for the wait loop. Its own dispatcher lets Consumer.stop() call
        // cancelAll() on wait calls without cancelling send() requests, which run on okClient.
        OkHttpClient c = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(Executors.newSingleThreadExecutor()))
                .connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
        consumer = new Consumer(apiEndpoint, c);
    }

    private static class Bodies {

        /**
         * Copies the request body into a buffer to get its text. A missing body or a write failure
         * yields an empty string instead of an exception.
         */
        static String readRequestBody(Call call) {
            Buffer buffer = new Buffer();
            try {
                RequestBody reqBody = call.request().body();
                if (reqBody == null) {
                    return "";
                }
                reqBody.writeTo(buffer);
                return buffer.readUtf8();
            } catch (IOException e) {
                return "";
            }
        }

        /**
         * body.string() reads the whole body as text and closes it, so the connection is released
         * on this path too; a missing body or a read failure yields an empty string.
         */
        static String readResponseBody(Response response) {
            ResponseBody body = response.body();
            if (body == null) {
                return "";
            }
            try {
                return body.string();
            } catch (IOException e) {
                return "";
            }
        }

    }

    private static class Wait implements Runnable {

        interface Listener {
            void onResponse(String body);
            void onError();
        }

        private final Listener listener;
        private final Call okHttpCall;
        private final String requestBody;

        Wait(Call okHttpCall, Listener listener) {
            this.okHttpCall = okHttpCall;
            this.listener = listener;
            // The body text is read once here, only so that run() can log it on each repetition
            // without re-reading the request.
            this.requestBody = Bodies.readRequestBody(okHttpCall);
        }

        @Override
        public void run() {
            try {
                log.finest(StringUtils.format("\ufffd\ufffd\ufffd REQ: %s", requestBody));
                // An OkHttp Call can be executed only once, so each run executes a fresh clone of
                // the template call built in Consumer.start().
                Call call = okHttpCall.clone();
                Response response = call.execute();
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onError();
                    return;
                }
                String responseBody = Bodies.readResponseBody(response);
                log.finest(StringUtils.format("\ufffd\ufffd\ufffd RES: %s", responseBody));
                // Unlike send(), an empty wait reply counts as a failure and is reported through
                // onError.
                if (TextUtils.isEmpty(responseBody)) {
                    listener.onError();
                    return;
                }
                listener.onResponse(responseBody);
            } catch (IOException e) {
                listener.onError();
            }
        }

    }

    private static class Consumer implements Wait.Listener {

        private final URL endpoint;
        private final OkHttpClient okClient;
        private ScheduledFuture<?> thread;
        private ScheduledExecutorService executor;
        private RpcTransport.Listener listener;

        Consumer(URL endpoint, OkHttpClient okClient) {
            this.endpoint = endpoint;
            this.okClient = okClient;
        }

        /**
         * thread is non-null only between start() and stop(), so it doubles as the running flag.
         */
        boolean isRunning() {
            return thread != null;
        }

        @Override
        public void onError() {
            // The field is copied to a local first, because stop() may null it from another thread
            // between the check and the call. Assigning an RpcTransport.Listener to this type
            // compiles only because it is a ConnectionFailureListener.
            final RpcTransport.ConnectionFailureListener listener = this.listener;
            if (listener != null) {
                listener.transportConnectionFailure();
            }
        }

        @Override
        public void onResponse(String body) {
            final RpcTransport.Listener listener = this.listener;
            if (listener != null) {
                listener.transportReceivedNotification(body);
            }
        }

        void start(String waitRequestBody, RpcTransport.Listener listener) {
            if (isRunning()) {
                return;
            }
            this.listener = listener;
            // The call is built once from the wait request and used only as a template that Wait
            // clones on each run.
            Call call = okClient.newCall(
                    new Request.Builder()
                            .url(endpoint)
                            .post(RequestBody.create(JSON, waitRequestBody))
                            .build()
            );
            executor = Executors.newSingleThreadScheduledExecutor();
            // Runs the wait immediately, then again 50 ms after each run ends, so at most one wait
            // request is in flight. Each run blocks until a reply, an error or the read timeout.
            thread = executor
                    .scheduleWithFixedDelay(new LogExceptionRunnable(new Wait(call, this)),
                            0, 50, TimeUnit.MILLISECONDS);
        }

        void stop() {
            // The listener is cleared before cancelling, so the IOException raised in the
            // cancelled wait call reaches onError with no listener and is not reported as a
            // connection failure. cancelAll() runs even when the Consumer is not running.
            listener = null;
            okClient.dispatcher().cancelAll();
            if (!isRunning()) {
                return;
            }
            // Interrupting the task and then shutting down the executor ends the loop; resetting
            // both fields lets a later start() create a new executor.
            thread.cancel(true);
            executor.shutdownNow();
            executor = null;
            thread = null;
        }

    }

}
