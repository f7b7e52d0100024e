/*
 * Checks that PropertiesFormatter replaces each ${key}, repeated ones each time, with the value
 * from a map or from the object's field of that name, private fields included, and throws a
 * RuntimeException when the object has no such field.
 */
package com.obmemex.java.string;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class PropertiesFormatterTest {

	static class User {
		private int id = 7;
		private String name = "ann";
	}

	@Test
	public void formatsFromMapAndFromFields() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", 3);
		map.put("name", "bob");
		assertEquals("3:bob:3", PropertiesFormatter.format("${id}:${name}:${id}", map));
		assertEquals("user 7 is ann", PropertiesFormatter.format("user ${id} is ${name}", new User()));
		assertThrows(RuntimeException.class, () -> PropertiesFormatter.format("${age}", new User()));
	}
}
