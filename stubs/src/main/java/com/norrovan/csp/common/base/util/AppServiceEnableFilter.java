// Stand-in for the platform: marks app service classes or methods whose calls go through the app's filter.
package com.norrovan.csp.common.base.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AppServiceEnableFilter {
}
