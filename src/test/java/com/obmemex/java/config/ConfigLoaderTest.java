/*
 * Checks that ConfigLoader reads a config.properties placed beside its compiled class, that a file
 * given to loadConfig overrides only the keys it holds, and what the getters return for missing or
 * mistyped keys.
 */
package com.obmemex.java.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigLoaderTest {

	/**
	 * Writes with the platform default charset, replacing any earlier content, and returns the
	 * same file so a call can be used inline.
	 */
	private static File write(File file, String text) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	@Test
	public void readsDefaultFileThenLoadedFileOverridesOneKey(@TempDir Path dir) throws Exception {
		// the class literal does not run the static loader, so this file is there when it runs
		File classesDir = new File(ConfigLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File defaultFile = write(new File(classesDir, "config.properties"), "port=8080\nflag=Yes\nname=first\n");
		try {
			assertEquals("first", ConfigLoader.getString("name"));

			ConfigLoader.loadConfig(write(dir.resolve("second.properties").toFile(), "name=second\n").getPath());
			assertEquals("second", ConfigLoader.getString("name"));
			assertEquals(8080, ConfigLoader.getInt("port"));
			assertTrue(ConfigLoader.getBoolean("flag"));

			assertNull(ConfigLoader.getString("missing"));
			assertEquals(0, ConfigLoader.getInt("missing"));
			// "name" now holds "second", which is no number, so getInt falls back to 0 just as for
			// a missing key.
			assertEquals(0, ConfigLoader.getInt("name"));
			assertFalse(ConfigLoader.getBoolean("missing"));
			assertFalse(ConfigLoader.getBoolean("name"));
		} finally {
			defaultFile.delete();
		}
	}
}
