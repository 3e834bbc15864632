package com.dm.codelib.utils;

import java.util.HashMap;

/**
 * A plain HashMap under the SDK's own name; the request parameters are kept in it.
 */
public class MyHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;
}
