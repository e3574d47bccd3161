/*
 * Builds loaders that request geocoding for a free-text address. The structured overload assembles
 * its parts into one newline-separated string and passes it to the free-text overload. That
 * overload turns newlines into commas and issues a GET with the address and a sensor flag as query
 * parameters.
 */
package com.welviro.sdk.util.geocode;

import android.content.Context;
import android.support.v4.content.Loader;

import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GeocodeLoader {

    public static Loader<GeocodeInfo.GeocodeLoadResponse> getLoaderForAddress(Context context, String addressString) {
        ObjectRequest<GeocodeInfo.GeocodeLoadResponse> request =
                ObjectRequest.<GeocodeInfo.GeocodeLoadResponse>GET("maps/api/geocode/json",
                        GeocodeInfo.GeocodeLoadResponse.class)
                        .setBaseUrl("http://maps.googleapis.com/")
                        .addQueryParam("address", addressString.replace('\n', ','))
                        .addQueryParam("sensor", "false");

        return NovoLoader.loaderFor(context, request);
    }

    public static Loader<GeocodeInfo.GeocodeLoadResponse> getLoaderForAddress(Context context,
                                                                              String addr1,
                                                                              String addr2,
                                                                              String streetNumber,
                                                                              String streetName,
                                                                              String city,
                                                                              String countryCode) {
        // Null parts become empty strings, so this line is always present: with all three null it
        // is just two spaces, and with streetNumber "5", streetName "Elm" and city null it is "5
        // Elm ".
        String addrThird = String.format("%s %s %s",
                null == streetNumber ? "" : streetNumber,
                null == streetName ? "" : streetName,
                null == city ? "" : city);
        // Only a non-empty addr1, addr2 or countryCode is kept, in the order addr1, addr2, street
        // line, country code.
        List<String> nonNullAddresses = new ArrayList<String>();
        if (!StringUtils.isNullOrEmpty(addr1)) {
            nonNullAddresses.add(addr1);
        }

        if (!StringUtils.isNullOrEmpty(addr2)) {
            nonNullAddresses.add(addr2);
        }

        nonNullAddresses.add(addrThird);
        if (!StringUtils.isNullOrEmpty(countryCode)) {
            nonNullAddresses.add(countryCode);
        }

        // The "\n" separator is what the other overload later replaces with commas.
        return getLoaderForAddress(context, StringUtils.makeString(nonNullAddresses, "\n"));
    }
}
