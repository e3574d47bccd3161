/*
 * Pairs a request with a wrapper type that provides the items. It keeps the item class beside the
 * wrapper class the answer maps to, and re-declares the builder methods so that chained calls keep
 * the ObjectListRequest type.
 */
package com.welviro.sdk.rest;

import app.paging.ItemsProvider;

/**
 * A request whose answer is a wrapper object holding a list of items (and, for paged lists, its
 * paging information).
 * @param <I> The type of the items.
 * @param <W> The wrapper type the answer maps to.
 */
public class ObjectListRequest<I, W extends ItemsProvider<I>> extends ObjectRequest<W> {

    /**
     * The answer is mapped to the wrapper class alone, and this class is only exposed through
     * getItemClass.
     */
    private final Class<I> itemClass;

    public ObjectListRequest(HttpMethod method, String path, Class<I> itemClass, Class<W> wrapperClass) {
        super(method, path, wrapperClass);
        this.itemClass = itemClass;
    }

    public static <I, W extends ItemsProvider<I>> ObjectListRequest<I, W> GET(String path, Class<I> itemClass, Class<W> wrapperClass) {
        return new ObjectListRequest<I, W>(HttpMethod.GET, path, itemClass, wrapperClass);
    }

    public static <I, W extends ItemsProvider<I>> ObjectListRequest<I, W> DELETE(String path, Class<I> itemClass, Class<W> wrapperClass) {
        return new ObjectListRequest<I, W>(HttpMethod.DELETE, path, itemClass, wrapperClass);
    }

    public Class<I> getItemClass() {
        return this.itemClass;
    }

    /**
     * Overridden only to return the narrower type, so a call such as
     * appendPathComponent(...).getItemClass() still compiles.
     */
    @Override
    public ObjectListRequest<I, W> appendPathComponent(String component) {
        super.appendPathComponent(component);
        return this;
    }

    @Override
    public ObjectListRequest<I, W> addQueryParam(String name, String value) {
        super.addQueryParam(name, value);
        return this;
    }
}
