package com.syrora.smallhost.ioc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Item selection methods of a ViewInject field: selected takes (AdapterView, View, int, long),
 * noSelected takes (AdapterView).
 */
@Target({})
@Retention(RetentionPolicy.RUNTIME)
public @interface Select {
	String selected();

	String noSelected() default "";
}
