/*
 * Specializes NovoRestCall by taking its base URL from the configuration's platform URL and
 * replacing the account headers with platform ones. Without a key the header map is empty. With a
 * key it holds the app id and an HMAC of the method and resource path, made with the key's secret.
 * executeAsync is the entry point: it builds the call, attaches the key and runs it on its own
 * thread.
 */
package com.welviro.sdk.rest;

import android.content.Context;

import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.CryptUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A REST call against the SDK's platform server (accounts, sign-in, subscriptions,
 * installations, analytics) rather than the account's API. It carries no session token; with a
 * PlatformKey it is signed with that app's secret.
 */
public class PlatformCall<T> extends NovoRestCall<T> {

    public static class PlatformKey {
        private final String appId;
        private final String secret;

        public PlatformKey(String appId, String secret) {
            this.appId = appId;
            this.secret = secret;
        }
    }

    private final ObjectRequest<T> platformRequest;
    private PlatformKey platformKey;

    public PlatformCall(ObjectRequest<T> request) {
        super(request);
        this.platformRequest = request;
    }

    public static <T> void executeAsync(Context context, ObjectRequest<T> request, Completion<T, Exception> completion) {
        executeAsync(context, request, null, completion);
    }

    /**
     * Runs the call on a background thread and hands the outcome to the completion (if any) on the
     * main thread.
     */
    public static <T> void executeAsync(Context context, ObjectRequest<T> request, PlatformKey key, final Completion<T, Exception> completion) {
        // The application context is used so the background thread holds no reference to whatever
        // context was passed in.
        final Context appContext = context.getApplicationContext();
        final PlatformCall<T> call = new PlatformCall<T>(request);
        call.platformKey = key;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = call.execute(appContext);
                if (completion != null) {
                    NovoSdk.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            completion.onComplete(response.result, response.error);
                        }
                    });
                }
            }
        }, "PlatformCall").start();
    }

    @Override
    protected String getBaseUrl() {
        return NovoSdk.getConfiguration().getPlatformBaseUrl();
    }

    @Override
    protected Map<String, String> getHttpHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (this.platformKey != null) {
            try {
                headers.put("INNOVO-PLATFORM-APP-ID", this.platformKey.appId);
                // The signed text is the method name, one space, then the resource path, e.g.
                // 'POST /installations'. It includes neither the base URL nor the query.
                headers.put("INNOVO-PLATFORM-SIGNATURE", CryptUtils.genHMac(this.platformKey.secret,
                        this.platformRequest.getMethod().name() + " " + this.platformRequest.getResourceUri()));
            } catch (Exception e) {
                // A signing failure becomes an IllegalStateException, which execute catches into
                // Response.error.
                throw new IllegalStateException(e);
            }
        }
        return headers;
    }
}
