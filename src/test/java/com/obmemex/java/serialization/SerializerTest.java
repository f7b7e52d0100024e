/*
 * Round-trips a Box through XML, JSON and binary files with Serializer and checks what JsonName
 * and JsonIgnore change. It also checks how loadJson treats keys the JSON lacks, and that an
 * encrypted file reads back only with the key it was written with.
 */
package com.obmemex.java.serialization;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obmemex.java.serialization.annotation.JsonIgnore;
import com.obmemex.java.serialization.annotation.JsonName;

public class SerializerTest {

	/**
	 * Serializable so the binary file methods can write it; the fields cover a renamed, an
	 * ignored, a boxed number and a list field.
	 */
	static class Box implements Serializable {
		private static final long serialVersionUID = 1L;
		@JsonName("box_name")
		String name;
		Integer count;
		@JsonIgnore
		String secret;
		List<String> items;
	}

	private static Box box() {
		Box box = new Box();
		box.name = "crate";
		box.count = 3;
		box.secret = "hidden-text";
		box.items = new ArrayList<String>(Arrays.asList("bolt", "nut"));
		return box;
	}

	private static void assertSameBox(Box expected, Box actual) {
		assertEquals(expected.name, actual.name);
		assertEquals(expected.count, actual.count);
		assertEquals(expected.secret, actual.secret);
		assertEquals(expected.items, actual.items);
	}

	@Test
	public void xmlRoundTrip() {
		Box box = box();
		// XML keeps every field, secret included, since JsonIgnore is not expected to apply there.
		assertSameBox(box, Serializer.deserializeXml(Serializer.serializeToXml(box), Box.class));
	}

	@Test
	public void jsonUsesGivenNameAndLeavesIgnoredFieldOut() {
		String json = Serializer.serializeToJson(box());
		assertTrue(json.contains("\"box_name\":\"crate\""), json);
		assertFalse(json.contains("\"name\""), json);
		assertFalse(json.contains("hidden-text"), json);

		// The "secret" key in the input is skipped on reading too, so that field stays null.
		Box read = Serializer.deserializeJson("{\"box_name\":\"bin\",\"secret\":\"s\",\"count\":2}", Box.class);
		assertEquals("bin", read.name);
		assertEquals(Integer.valueOf(2), read.count);
		assertNull(read.secret);
	}

	@Test
	public void loadJsonKeepsOrClearsMissingValues() {
		Box target = box();
		// With true as third argument, fields the JSON lacks keep their values, so name stays
		// "crate".
		assertTrue(Serializer.loadJson("{\"count\":9}", target, true));
		assertEquals("crate", target.name);
		assertEquals(Integer.valueOf(9), target.count);

		// Without the flag, name, absent from the JSON, is cleared to null, while the ignored
		// secret is left as it was.
		assertTrue(Serializer.loadJson("{\"count\":5}", target));
		assertNull(target.name);
		assertEquals(Integer.valueOf(5), target.count);
		assertEquals("hidden-text", target.secret);
	}

	@Test
	public void encryptedFileNeedsSameKey(@TempDir Path dir) throws Exception {
		Box box = box();
		File file = dir.resolve("box.enc").toFile();
		Serializer.serializeToFile(file, box, "right key");
		// Read as ISO-8859-1 so every byte maps to one char; the name must not show in plain form
		// in the encrypted file.
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("crate"));

		assertSameBox(box, Serializer.deserializeFile(file, Box.class, "right key"));
		Box target = new Box();
		assertTrue(Serializer.loadFile(file, target, "right key"));
		assertEquals(box.items, target.items);

		// The wrong key makes deserializeFile throw, while loadFile reports the failure as false;
		// loadFile without a key fails on the encrypted file too.
		assertThrows(Exception.class, () -> Serializer.deserializeFile(file, Box.class, "wrong key"));
		assertFalse(Serializer.loadFile(file, new Box(), "wrong key"));
		assertFalse(Serializer.loadFile(file, new Box()));

		File plain = dir.resolve("box.bin").toFile();
		Serializer.serializeToFile(plain, box);
		assertTrue(new String(Files.readAllBytes(plain.toPath()), "ISO-8859-1").contains("crate"));
		target = new Box();
		assertTrue(Serializer.loadFile(plain, target));
		assertEquals(box.items, target.items);
	}
}
