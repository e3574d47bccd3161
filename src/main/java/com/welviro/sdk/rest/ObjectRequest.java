/*
 * Holds the parts of one REST request and builds them through chained setters that return this.
 * NovoRestCall later reads the method, the resource path from getResourceUri, the encoded query
 * string, the request object and the optional base URL to build the HTTP call. Path pieces are
 * combined through joinPath, which always leaves exactly one slash between them.
 */
package com.welviro.sdk.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes one REST request: method, resource path, query parameters, request object, how the
 * answer is mapped, and optionally a base URL of its own.
 * @param <T> The type of object the answer maps to.
 */
public class ObjectRequest<T> {

    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    private final HttpMethod method;
    private String path;
    private final RestResultType resultType;
    /**
     * Name/value pairs kept in insertion order. A name may appear more than once.
     */
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private Object requestObject;
    /**
     * When null, NovoRestCall falls back to its own base URL.
     */
    private String baseUrl;

    public ObjectRequest(HttpMethod method, String path, Class<T> resultClass) {
        this(method, path, RestResultType.objectMapping(resultClass));
    }

    public ObjectRequest(HttpMethod method, String path, RestResultType resultType) {
        this.method = method;
        this.path = path;
        this.resultType = resultType;
    }

    public static <T> ObjectRequest<T> GET(String path, Class<T> resultClass) {
        return new ObjectRequest<T>(HttpMethod.GET, path, resultClass);
    }

    public static <T> ObjectRequest<T> POST(String path, Class<T> resultClass) {
        return new ObjectRequest<T>(HttpMethod.POST, path, resultClass);
    }

    public static <T> ObjectRequest<T> PUT(String path, Class<T> resultClass) {
        return new ObjectRequest<T>(HttpMethod.PUT, path, resultClass);
    }

    public static ObjectRequest<Void> DELETE(String path) {
        return new ObjectRequest<Void>(HttpMethod.DELETE, path, Void.class);
    }

    /**
     * Joins with exactly one '/'; the component is taken as given (not encoded), so it may hold
     * '/' of its own.
     */
    public ObjectRequest<T> appendPathComponent(String component) {
        this.path = joinPath(this.path, component);
        return this;
    }

    /**
     * Adds a parameter after those already given; a null value is left out.
     */
    public ObjectRequest<T> addQueryParam(String name, String value) {
        if (value != null) {
            this.queryParams.add(new String[]{name, value});
        }
        return this;
    }

    /**
     * Sets the value of the parameters of that name, or adds it when there is none.
     */
    public ObjectRequest<T> replaceQueryParam(String name, String value) {
        boolean found = false;
        for (String[] param : this.queryParams) {
            // Every parameter with that name is changed, not only the first one.
            if (param[0].equals(name)) {
                param[1] = value;
                found = true;
            }
        }
        if (!found) {
            // When no parameter has that name, this falls back to addQueryParam, which adds
            // nothing for a null value.
            addQueryParam(name, value);
        }
        return this;
    }

    public ObjectRequest<T> setRequestObject(Object requestObject) {
        this.requestObject = requestObject;
        return this;
    }

    /**
     * A base URL of this request's own, used instead of the account's API base.
     */
    public ObjectRequest<T> setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * The resource path with a leading '/' and without the query, e.g.
     * /commerce/customers/{id}/productgroups; loaders turn it into a content URI.
     */
    public String getResourceUri() {
        // Joining onto an empty string forces exactly one leading slash: 'orders' and '//orders'
        // both give '/orders'. A null or empty path gives an empty string.
        return joinPath("", this.path);
    }

    public HttpMethod getMethod() {
        return this.method;
    }

    public RestResultType getResultType() {
        return this.resultType;
    }

    public Object getRequestObject() {
        return this.requestObject;
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * The encoded query, without '?', or an empty string when there are no parameters.
     */
    public String getQueryString() {
        StringBuilder query = new StringBuilder();
        try {
            for (String[] param : this.queryParams) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Names and values are form-encoded, so a space becomes '+'. For example, name 'q'
                // with value 'a b' gives 'q=a+b'.
                query.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * Drops all trailing slashes from the first part and all leading slashes from the second, then
     * joins them with one slash, so 'api//' and '/x' give 'api/x'. A null first part counts as
     * empty, and a null or empty second part returns the first part unchanged, trailing slashes
     * included.
     */
    static String joinPath(String first, String second) {
        if (first == null) {
            first = "";
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        while (first.endsWith("/")) {
            first = first.substring(0, first.length() - 1);
        }
        while (second.startsWith("/")) {
            second = second.substring(1);
        }
        return first + "/" + second;
    }
}
