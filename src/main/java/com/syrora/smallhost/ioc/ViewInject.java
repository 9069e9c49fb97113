package com.syrora.smallhost.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that BaseActivity.initInjectedView fills by id. Each non-empty method name
 * binds that event of the view to the receiver's method of the same name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	/** Method taking (View). */
	String click() default "";

	/** Method taking (View), returning boolean or void. */
	String longClick() default "";

	/** Method taking (AdapterView, View, int, long). */
	String itemClick() default "";

	/** Method taking (AdapterView, View, int, long), returning boolean or void. */
	String itemLongClick() default "";

	Select select() default @Select(selected = "");
}
