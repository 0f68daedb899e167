// Stand-in backend: a list of records with generated ids.
package com.belvirix.stubserver;

import java.util.ArrayList;
import java.util.List;

class Table extends ArrayList<Row> {
	final String key;
	private int next = 1;

	Table(String key) {
		this.key = key;
	}

	Row insert(Row r) {
		r.put(key, String.valueOf(next++));
		add(r);
		return r;
	}

	Row find(String id) {
		for (Row r : this)
			if (r.is(key, id))
				return r;
		return null;
	}

	Row must(String id, String what) {
		Row r = find(id);
		if (r == null)
			throw new StubServer.Fail("0002", what + "不存在: " + id);
		return r;
	}

	List<Row> where(String... kv) {
		List<Row> out = new ArrayList<Row>();
		for (Row r : this) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2)
				ok &= r.is(kv[i], kv[i + 1]);
			if (ok)
				out.add(r);
		}
		return out;
	}
}
