/*
 * Reads typed values out of a DOM tree. Each typed getter fetches the text of the first descendant
 * element with the given tag name through getXmlNodeText, parses it, and returns the caller's
 * default when the element is missing, the node is not an Element, or parsing fails. The
 * getXmlNodeValueX methods fill in a zero, false or null default.
 */
package com.obmemex.java.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class contains static utility methods operating Java XML
 */
public class XmlHelper {

	public static short getXmlNodeValueShort(Node node, String elementName) {
		// The cast picks the short overload; a bare 0 would resolve to the int overload instead.
		return getXmlNodeValue(node, elementName, (short) 0);
	}

	public static short getXmlNodeValue(Node node, String elementName, short initVal) {
		try {
			return Short.parseShort(getXmlNodeText(node, elementName, 0));
		} catch (Exception e) {
			return initVal;
		}
	}

	public static byte getXmlNodeValueByte(Node node, String elementName) {
		return getXmlNodeValue(node, elementName, (byte) 0);
	}

	public static byte getXmlNodeValue(Node node, String elementName, byte initVal) {
		try {
			return Byte.parseByte(getXmlNodeText(node, elementName, 0));
		} catch (Exception e) {
			return initVal;
		}
	}

	public static char getXmlNodeValueChar(Node node, String elementName) {
		return getXmlNodeValue(node, elementName, '\0');
	}

	public static char getXmlNodeValue(Node node, String elementName, char initVal) {
		try {
			// Missing text arrives as null and empty text has no first character; both throw, so
			// the default is returned.
			return getXmlNodeText(node, elementName, 0).charAt(0);
		} catch (Exception e) {
			return initVal;
		}
	}

	public static int getXmlNodeValueInt(Node node, String elementName) {
		return getXmlNodeValue(node, elementName, 0);
	}

	public static int getXmlNodeValue(Node node, String elementName, int initVal) {
		try {
			// Integer.parseInt rejects surrounding whitespace, so " 5 " yields initVal, while the
			// float and double parsers trim it and accept it.
			return Integer.parseInt(getXmlNodeText(node, elementName, 0));
		} catch (Exception e) {
			return initVal;
		}
	}

	public static float getXmlNodeValueFloat(Node node, String elementName) {
		return getXmlNodeValue(node, elementName, 0.0f);
	}

	public static float getXmlNodeValue(Node node, String elementName, float initVal) {
		try {
			return Float.parseFloat(getXmlNodeText(node, elementName, 0));
		} catch (Exception e) {
			return initVal;
		}
	}

	public static double getXmlNodeValueDouble(Node node, String elementName) {
		return getXmlNodeValue(node, elementName, 0.0d);
	}

	public static double getXmlNodeValue(Node node, String elementName, double initVal) {
		try {
			return Double.parseDouble(getXmlNodeText(node, elementName, 0));
		} catch (Exception e) {
			return initVal;
		}
	}

	public static long getXmlNodeValueLong(Node node, String elementName) {
		return getXmlNodeValue(node, elementName, 0l);
	}

	public static long getXmlNodeValue(Node node, String elementName, long initVal) {
		try {
			return Long.parseLong(getXmlNodeText(node, elementName, 0));
		} catch (Exception e) {
			return initVal;
		}
	}

	public static String getXmlNodeValueString(Node node, String elementName) {
		// A null literal matches only the String overload among these.
		return getXmlNodeValue(node, elementName, null);
	}

	public static String getXmlNodeValue(Node node, String elementName, String initVal) {
		try {
			// getXmlNodeText returns null rather than throwing for a missing element, so this
			// yields null, not initVal, in that case.
			return getXmlNodeText(node, elementName, 0);
		} catch (Exception e) {
			return initVal;
		}
	}

	public static boolean getXmlNodeValueBoolean(Node node, String elementName) {
		return getXmlNodeValue(node, elementName, false);
	}

	public static boolean getXmlNodeValue(Node node, String elementName, boolean initVal) {
		try {
			// Lowercasing first lets "TRUE" or "Yes" count as true; null text throws here and
			// falls back to initVal.
			return parseBoolean(getXmlNodeText(node, elementName, 0).toLowerCase());
		} catch (Exception e) {
			return initVal;
		}
	}

	public static boolean parseBoolean(Object obj) {
		String booleanStr = obj.toString();
		// Only "true", "y", "yes" and "1" give true, compared case-sensitively; any other text,
		// such as "no", gives false, and a null argument throws.
		if (booleanStr.equals("true") || booleanStr.equals("y") || booleanStr.equals("yes") || booleanStr.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	private static String getXmlNodeText(Node node, String elementName, int index) {
		try {
			try {
				// getElementsByTagName searches all descendants in document order, so index 0 is
				// the first match at any depth, and getTextContent joins the text of all of that
				// element's descendants.
				NodeList nodes = ((Element) node).getElementsByTagName(elementName);
				return (nodes.item(index) == null) ? null : nodes.item(index).getTextContent();
			} catch (Exception e) {
				// Fall back to reading the first child's value
				NodeList nodes = ((Element) node).getElementsByTagName(elementName);
				return (nodes.item(index).getFirstChild() == null) ? null : nodes.item(index).getFirstChild().getNodeValue();
			}
		} catch (Exception e) {
			// Any failure, including a node that is not an Element, ends here with null.
			return null;
		}
	}

}
