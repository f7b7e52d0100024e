/*
 * Parses a small XML document and checks XmlHelper's typed readers of a child element's text, the
 * overloads that take a default, and null for a missing element.
 */
package com.obmemex.java.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

public class XmlHelperTest {

	@Test
	public void readsTypedValuesAndDefaults() throws Exception {
		String xml = "<root><count>42</count><rate>2.5</rate><active>yes</active><name>box</name><bad>x1</bad></root>";
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();

		assertEquals(42, XmlHelper.getXmlNodeValueInt(root, "count"));
		assertEquals(2.5, XmlHelper.getXmlNodeValueDouble(root, "rate"));
		// The text "yes" is expected to read as true.
		assertTrue(XmlHelper.getXmlNodeValueBoolean(root, "active"));
		assertEquals("box", XmlHelper.getXmlNodeValueString(root, "name"));

		assertEquals(7, XmlHelper.getXmlNodeValue(root, "missing", 7));
		// Text that is no number, like "x1", falls back to the default, just as a missing element
		// does.
		assertEquals(9, XmlHelper.getXmlNodeValue(root, "bad", 9));
		assertTrue(XmlHelper.getXmlNodeValue(root, "missing", true));
		assertNull(XmlHelper.getXmlNodeValueString(root, "missing"));
	}
}
