/*
 * Maps JSON objects and cursor rows onto plain objects by reflection, and turns objects back into
 * JSON. Both directions use one field list: the non-static, non-final, non-synthetic fields of the
 * class and its superclasses. Reading JSON runs toBean, which creates the object through
 * newInstance and passes each matching value to toValue, which recurses into toBean for nested
 * objects and list elements. The outers list is a stack of the objects being filled, shared by
 * these calls.
 */
package com.lanrilor.util;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON and cursor rows to beans with public fields, and beans to JSON. Non-static inner bean
 * classes get the nearest enclosing instance being filled (or a new one).
 */
public class ZDevBeanUtils {

	/**
	 * The bean read from json, or null when json is empty or not a JSON object.
	 */
	public static <T> T json2Bean(String json, Class<T> cls) {
		try {
			// Each call starts a fresh outers stack. Any failure returns null rather than a
			// partial bean, including text that is not a JSON object or a field type toValue
			// cannot build.
			return cls.cast(toBean(new JSONObject(json), cls, new ArrayList<Object>()));
		} catch (Exception e) {
			return null;
		}
	}

	public static String bean2Json(Object bean) {
		try {
			// toJson returns a JSONObject only for a bean. A null, String, Number, Boolean or
			// Collection argument fails the cast or the toString call and yields null.
			return ((JSONObject) toJson(bean)).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * One bean per cursor row; columns are matched to fields by name.
	 */
	public static <T> List<T> cursor2BeanList(Cursor c, Class<T> cls)
			throws IllegalAccessException, InstantiationException {
		List<T> list = new ArrayList<T>();
		// Reading starts at the cursor's current position, so rows already moved past are not
		// included.
		while (c.moveToNext()) {
			T bean = cls.newInstance();
			for (Field f : fields(cls)) {
				int i = c.getColumnIndex(f.getName());
				// A missing column or SQL NULL leaves the field as the no-argument constructor set
				// it. Fields of any other type, boolean included, are never filled.
				if (i < 0 || c.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == int.class || t == Integer.class) {
					f.set(bean, c.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(bean, c.getLong(i));
				} else if (t == double.class || t == Double.class) {
					f.set(bean, c.getDouble(i));
				} else if (t == float.class || t == Float.class) {
					f.set(bean, c.getFloat(i));
				} else if (t == String.class) {
					f.set(bean, c.getString(i));
				}
			}
			list.add(bean);
		}
		return list;
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Synthetic fields include the hidden reference an inner class holds to its
				// enclosing instance; newInstance supplies that reference instead.
				if (Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/** outers: the beans being filled, innermost last. */
	private static Object toBean(JSONObject json, Class<?> cls, List<Object> outers) throws Exception {
		Object bean = newInstance(cls, outers);
		// The bean is pushed before its fields are filled, so inner-class values nested inside it
		// find it as their enclosing instance. It is popped once this level is done.
		outers.add(bean);
		for (Field f : fields(cls)) {
			if (json.has(f.getName())) {
				f.set(bean, toValue(json.get(f.getName()), f.getType(), f.getGenericType(), outers));
			}
		}
		outers.remove(outers.size() - 1);
		return bean;
	}

	private static Object newInstance(Class<?> cls, List<Object> outers) throws Exception {
		Class<?> outer = cls.getEnclosingClass();
		if (outer == null || Modifier.isStatic(cls.getModifiers())) {
			Constructor<?> c = cls.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		}
		Object o = null;
		// The search runs from the innermost bean outward, so the nearest match wins. Example: for
		// an Outer holding a List<Outer.Inner>, each Inner is built with the Outer being filled.
		for (int i = outers.size() - 1; i >= 0 && o == null; i--) {
			if (outer.isInstance(outers.get(i))) {
				o = outers.get(i);
			}
		}
		if (o == null) {
			// When no enclosing bean is in progress, for example json2Bean called on an inner
			// class directly, a new enclosing object is built. It is not pushed on outers, so its
			// own fields stay at their defaults.
			o = newInstance(outer, outers);
		}
		Constructor<?> c = cls.getDeclaredConstructor(outer);
		c.setAccessible(true);
		return c.newInstance(o);
	}

	private static Object toValue(Object v, Class<?> t, Type gt, List<Object> outers) throws Exception {
		if (v == null || v == JSONObject.NULL) {
			// For a primitive field, a JSON null becomes that type's zero by converting the
			// Integer 0: int gives 0, double gives 0.0, and boolean gives false because
			// Boolean.valueOf("0") is false.
			return t.isPrimitive() ? toValue(0, t, gt, outers) : null;
		}
		if (t == String.class) {
			return v.toString();
		}
		if (t == int.class || t == Integer.class) {
			// Numbers are narrowed by intValue, so 3.9 gives 3. Text is trimmed and parsed, so "
			// 12" gives 12, and non-numeric text throws.
			return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
		}
		if (t == long.class || t == Long.class) {
			return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
		}
		if (t == double.class || t == Double.class) {
			return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(v.toString().trim());
		}
		if (t == float.class || t == Float.class) {
			return v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(v.toString().trim());
		}
		if (t == boolean.class || t == Boolean.class) {
			return v instanceof Boolean ? v : Boolean.valueOf(v.toString().trim());
		}
		if (Collection.class.isAssignableFrom(t)) {
			// The element type comes from the field's generic signature, so a raw collection type
			// makes this cast throw. The result is always an ArrayList, so the field must accept
			// one.
			Type et = ((ParameterizedType) gt).getActualTypeArguments()[0];
			Class<?> ec = et instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) et).getRawType() : (Class<?>) et;
			JSONArray a = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				list.add(toValue(a.get(i), ec, et, outers));
			}
			return list;
		}
		// Anything else is read as a nested bean, so the value must be a JSON object.
		return toBean((JSONObject) v, t, outers);
	}

	private static Object toJson(Object v) throws Exception {
		if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) {
			return v;
		}
		if (v instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object o : (Collection<?>) v) {
				a.put(o == null ? JSONObject.NULL : toJson(o));
			}
			return a;
		}
		JSONObject json = new JSONObject();
		for (Field f : fields(v.getClass())) {
			// A null field is left out, because JSONObject.put with a null value removes the key.
			json.put(f.getName(), toJson(f.get(v)));
		}
		return json;
	}
}
