/*
 * Checks that ArrayUtil.concat joins arrays in order and skips a null array among them.
 */
package com.obmemex.java.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ArrayUtilTest {

	@Test
	public void concatSkipsNullArray() {
		String[] result = ArrayUtil.concat(new String[] { "a" }, null, new String[] { "b", "c" });
		assertArrayEquals(new String[] { "a", "b", "c" }, result);
	}
}
