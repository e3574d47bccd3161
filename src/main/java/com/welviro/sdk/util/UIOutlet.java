/*
 * Runtime-retained field annotation giving the view id that UIUtils.connectUIOutlets binds.
 */
package com.welviro.sdk.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UIOutlet {
    int value();

    boolean required() default true;
}
