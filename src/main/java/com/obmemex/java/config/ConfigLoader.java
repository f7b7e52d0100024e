/*
 * Loads key/value settings into one static Properties object when the class is first used. It
 * reads only the first file that exists, checking the jar-folder config.properties before
 * config.properties in the working directory. loadConfig can later load another file into the same
 * object, and the getters all read from it.
 */
package com.obmemex.java.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ConfigLoader {
	/**
	 * Returns config.properties in the folder of this class's jar or classes directory. Example:
	 * "/C:/app/lib/app.jar" gives "C:/app/lib/config.properties", and "/opt/app/app.jar" gives
	 * "/opt/app/config.properties".
	 */
	private static final String getDefaultPath() {
		String defaultPath = ConfigLoader.class.getProtectionDomain()
				.getCodeSource().getLocation().getPath();
		int index = defaultPath.lastIndexOf("/");
		// If the only slash is the leading one, the last backslash is used as the cut point
		// instead.
		if (index == 0)
			index = defaultPath.lastIndexOf("\\");
		if (index > 0)
			defaultPath = defaultPath.substring(0, index);
		if (defaultPath.matches("[/\\\\][A-Za-z]:.*")) {
			defaultPath = defaultPath.substring(1);
		}
		return defaultPath.replace("%20", " ") + "/config.properties";
	}

	private final static String[] paths = new String[] { getDefaultPath(),
			"config.properties" };

	public static void loadConfig(String configPath) {
		try (FileInputStream in = new FileInputStream(configPath)) {
			mainProperties.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This must be declared above the static block, because static initializers run in textual
	 * order.
	 */
	private static Properties mainProperties = new Properties();
	static {
		try {
			for (int i = 0; i < paths.length; i++) {
				if (new File(paths[i]).exists()) {
					System.out.println(paths[i]);
					try (FileInputStream in = new FileInputStream(paths[i])) {
						mainProperties.load(in);
					}
					// Stops at the first file found, so a working-directory file is ignored
					// whenever the jar-folder file exists.
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Properties getAllProperties() {
		return mainProperties;
	}

	public static String getString(String key) {
		return mainProperties.getProperty(key, null);
	}

	public static boolean getBoolean(String key) {
		// A missing key reads as "" and returns false; only y, yes or true, in any case, count as
		// true.
		String boolStr = mainProperties.getProperty(key, "").toLowerCase();
		if (boolStr.equals("y") || boolStr.equals("yes")
				|| boolStr.equals("true"))
			return true;
		return false;
	}

	public static int getInt(String key) {
		int result = 0;
		try {
			// A missing key parses "0"; a value that is not a number is printed and 0 is returned.
			result = Integer.parseInt(mainProperties.getProperty(key, "0"));
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return result;
	}
}
