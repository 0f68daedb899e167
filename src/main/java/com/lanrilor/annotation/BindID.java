package com.lanrilor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a view field to the view with this id; ZDevInjectUtils fills it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindID {
	/**
	 * Runtime retention lets ZDevInjectUtils read the id by reflection.
	 */
	int id();
}
