/*
 * Marker annotation with no members, retained at runtime so reflection can see it.
 */
package com.welviro.sdk.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonModel {}
