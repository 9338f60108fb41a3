/*
 * Stand-in (stubs/): eframe's @ViewInject: the view id that ViewInjectUtils puts into a field.
 */
package com.taltetec.eframe.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int value();
}
