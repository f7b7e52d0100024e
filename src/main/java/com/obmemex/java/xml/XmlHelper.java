package com.obmemex.java.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class contains static utility methods operating Java XML
 */
public class XmlHelper {

	public static short getXmlNodeValueShort(Node nodes, String elementName) {
		return getXmlNodeValue(nodes, elementName, (short) 0);
	}

	public static short getXmlNodeValue(Node nodes, String elementName, short initVal) {
		try {
			short targetValue = Short.parseShort(getXmlNodeText(nodes, elementName, 0));
			return targetValue;
		} catch (Exception e) {
			return initVal;
		}
	}

	public static byte getXmlNodeValueByte(Node nodes, String elementName) {
		return getXmlNodeValue(nodes, elementName, (byte) 0);
	}

	public static byte getXmlNodeValue(Node nodes, String elementName, byte initVal) {
		try {
			byte targetValue = Byte.parseByte(getXmlNodeText(nodes, elementName, 0));
			return targetValue;
		} catch (Exception e) {
			return initVal;
		}
	}

	public static char getXmlNodeValueChar(Node nodes, String elementName) {
		return getXmlNodeValue(nodes, elementName, '\0');
	}

	public static char getXmlNodeValue(Node nodes, String elementName, char initVal) {
		try {
			char targetValue = getXmlNodeText(nodes, elementName, 0).charAt(0);
			return targetValue;
		} catch (Exception e) {
			return initVal;
		}
	}

	public static int getXmlNodeValueInt(Node node, String elementName) {
		return getXmlNodeValue(node, elementName, 0);
	}

	public static int getXmlNodeValue(Node node, String elementName, int initVal) {
		try {
			int targetValue = Integer.parseInt(getXmlNodeText(node, elementName, 0));
			return targetValue;
		} catch (Exception e) {
			return initVal;
		}
	}

	public static float getXmlNodeValueFloat(Node nodes, String elementName) {
		return getXmlNodeValue(nodes, elementName, 0.0f);
	}

	public static float getXmlNodeValue(Node nodes, String elementName, float initVal) {
		try {
			float targetValue = Float.parseFloat(getXmlNodeText(nodes, elementName, 0));
			return targetValue;
		} catch (Exception e) {
			return initVal;
		}
	}

	public static double getXmlNodeValueDouble(Node nodes, String elementName) {
		return getXmlNodeValue(nodes, elementName, 0.0d);
	}

	public static double getXmlNodeValue(Node nodes, String elementName, double initVal) {
		try {
			double targetValue = Double.parseDouble(getXmlNodeText(nodes, elementName, 0));
			return targetValue;
		} catch (Exception e) {
			return initVal;
		}
	}

	public static long getXmlNodeValueLong(Node node, String elementName) {
		return getXmlNodeValue(node, elementName, 0l);
	}

	public static long getXmlNodeValue(Node node, String elementName, long initVal) {
		try {
			long targetValue = Long.parseLong(getXmlNodeText(node, elementName, 0));
			return targetValue;
		} catch (Exception e) {
			return initVal;
		}
	}

	public static String getXmlNodeValueString(Node nodes, String elementName) {
		return getXmlNodeValue(nodes, elementName, null);
	}

	public static String getXmlNodeValue(Node nodes, String elementName, String initVal) {
		try {
			String targetValue = getXmlNodeText(nodes, elementName, 0);
			return targetValue;
		} catch (Exception e) {
			return initVal;
		}
	}

	public static boolean getXmlNodeValueBoolean(Node nodes, String elementName) {
		return getXmlNodeValue(nodes, elementName, false);
	}

	public static boolean getXmlNodeValue(Node nodes, String elementName, boolean initVal) {
		try {
			String booleanStr = getXmlNodeText(nodes, elementName, 0).toLowerCase();
			return parseBoolean(booleanStr);
		} catch (Exception e) {
			return initVal;
		}
	}

	public static boolean parseBoolean(Object obj) {
		String booleanStr = obj.toString();
		if (booleanStr.equals("true") || booleanStr.equals("y") || booleanStr.equals("yes") || booleanStr.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	private static String getXmlNodeText(Node node, String elementName, int index) {
		try {
			try {
				NodeList nodes = ((Element) node).getElementsByTagName(elementName);
				return (nodes.item(index) == null) ? null : nodes.item(index).getTextContent();
			} catch (Exception e) {
				// Fall back to reading the first child's value
				NodeList nodes = ((Element) node).getElementsByTagName(elementName);
				return (nodes.item(index).getFirstChild() == null) ? null : nodes.item(index).getFirstChild().getNodeValue();
			}
		} catch (Exception e) {
			return null;
		}
	}

}
