/*
 * Checks that TextFileReader decodes with the charset it is given, and that readAll returns what
 * readLine left with a newline after every line, the last included: "second\nthird" comes back as
 * "second\nthird\n".
 */
package com.obmemex.java.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TextFileReaderTest {

	@Test
	public void readsLineThenRestInGivenCharset(@TempDir Path dir) throws Exception {
		File file = dir.resolve("latin1.txt").toFile();
		Files.write(file.toPath(), "caf\u00e9\nsecond\nthird".getBytes("ISO-8859-1"));

		TextFileReader reader = new TextFileReader(file.getPath(), "ISO-8859-1");
		assertEquals("caf\u00e9", reader.readLine());
		assertEquals("second\nthird\n", reader.readAll());
		reader.close();
	}
}
