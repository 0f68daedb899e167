// Stand-in backend: one stored record, written out as a JSON object (keys starting with _ stay internal).
package com.belvirix.stubserver;

import java.util.LinkedHashMap;
import java.util.List;

class Row extends LinkedHashMap<String, Object> {
	static Row of(Object... kv) {
		Row r = new Row();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	String s(String k) {
		Object v = get(k);
		return v == null ? "" : v.toString();
	}

	boolean is(String k, String v) {
		return s(k).equals(v);
	}

	Row copy() {
		Row r = new Row();
		r.putAll(this);
		return r;
	}

	@SuppressWarnings("unchecked")
	List<Row> list(String k) {
		return (List<Row>) get(k);
	}
}
