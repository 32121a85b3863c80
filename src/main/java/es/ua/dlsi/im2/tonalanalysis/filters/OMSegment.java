package es.ua.dlsi.im2.tonalanalysis.filters;

import java.util.HashMap;

/**
 * A segment handed to OpenMusic: named values such as "t1" (onset), "t2" (end) and
 * "segment-data" (what the analysis says of the segment).
 */
public class OMSegment {
	HashMap<String, Object> data;

	public OMSegment() {
		data = new HashMap<>();
	}

	/**
	 * Sets a value, replacing any previous one with the same name.
	 */
	public void put(String name, Object value) {
		data.put(name, value);
	}

	/**
	 * @return the value with that name, null if none was put
	 */
	public Object get(String name) {
		return data.get(name);
	}
}
