/*
 * Fills a holder's view fields from a layout by reflection, walking its class chain and setting
 * each field that carries the binding annotation.
 */
package com.lanrilor.util;

import android.view.View;

import com.lanrilor.annotation.BindID;

import java.lang.reflect.Field;

public class ZDevInjectUtils {

	/**
	 * Sets every @BindID field of holder (and of its superclasses) to root.findViewById(id).
	 */
	public static void injectView(Object holder, View root) {
		for (Class<?> c = holder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				BindID bind = f.getAnnotation(BindID.class);
				if (bind == null) {
					continue;
				}
				f.setAccessible(true);
				try {
					// An id absent from root gives null, which is stored as is.
					f.set(holder, root.findViewById(bind.id()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
