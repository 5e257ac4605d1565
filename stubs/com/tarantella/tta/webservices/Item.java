/*
 * Stand-in for the SGD web-services client (no registry serves it): a key with a String or
 * String[] value.
 */
package com.tarantella.tta.webservices;

import java.util.Arrays;

public class Item {
	private String key;
	private Object value;

	public Item() {
	}

	public Item(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return key + "=" + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
	}
}
