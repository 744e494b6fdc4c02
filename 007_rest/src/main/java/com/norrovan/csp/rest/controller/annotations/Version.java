/*
 * Declares a string-valued annotation for packages that is kept in class files but not visible
 * through reflection at runtime.
 */
package com.norrovan.csp.rest.controller.annotations;

import com.norrovan.csp.common.base.util.ValidateAccess;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PACKAGE)
@ValidateAccess
public @interface Version
{
	String value() default "";
}
