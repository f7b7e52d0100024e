package com.obmemex.java.string;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The <code>PropertiesFormatter</code> class is designed for formatting string with parsing variables from a Java object such as POJO. 
 */
public class PropertiesFormatter {
	private ArrayList<String> properties;
	private static final Pattern PROPERTIES_PATTERN = Pattern.compile("\\$\\{(\\w+)\\}", Pattern.MULTILINE);
	private String template;

	/**
	 * Constructs a <code>PropertiesFormatter</code> with the specific template
	 * @param template to be parsed with variables
	 */
	public PropertiesFormatter(String template) {
		properties = new ArrayList<String>();
		this.template = template;

		Matcher m = PROPERTIES_PATTERN.matcher(template);

		while (m.find()) {
			properties.add(m.group(1));
		}
	}

	/**
	 * Parsing the template and returns the formatted string by replacing variable i.e. ${id} with the value from obj
	 * @param obj Object contained required values
	 * @return formatted string
	 */
	public String format(Object obj) {
		try {
			String result = template;
			if (obj instanceof Map) {
				Map map = (Map)obj;
				for (int i=0; i<properties.size(); i++) {
					String pName = properties.get(i);
					if (!map.containsKey(pName)) {
						throw new Exception("Property ["+pName+"] not found.");
					}

					result = result.replace("${"+pName+"}", map.get(pName).toString());
				}
			} else {
				Class c = obj.getClass();
				for (int i=0; i<properties.size(); i++) {
					String pName = properties.get(i);
					Field f = c.getDeclaredField(pName);
					if (f == null) {
						throw new Exception("Property ["+pName+"] not found.");
					}

					boolean accessible = f.isAccessible();
					f.setAccessible(true);
					result = result.replace("${"+pName+"}", f.get(obj).toString());
					f.setAccessible(accessible);
				}
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Parsing the template and returns the formatted string by replacing variable i.e. ${id} with the value from obj
	 * @param template to be parsed with variables
	 * @param obj Object contained required values
	 * @return formatted string
	 */
	public static String format(String template, Object obj) {
		return new PropertiesFormatter(template).format(obj);
	}

}
