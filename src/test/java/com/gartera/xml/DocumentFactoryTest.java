package com.gartera.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.namespace.QName;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;

public class DocumentFactoryTest {

	private static final String KML = "http://www.opengis.net/kml/2.2", ATOM = "http://www.w3.org/2005/Atom";

	private static final String XML = "<?xml version='1.0' encoding='UTF-8'?>\n"
			+ "<kml xmlns='" + KML + "' xmlns:atom='" + ATOM + "'><Document>"
			+ "<atom:link href='http://app.example/timesheet'/><!-- note -->"
			+ "<Placemark id='p1'><name>Office &amp; home</name><description><![CDATA[line 1\nline 2]]></description></Placemark>"
			+ "<Placemark id='p2'><name>Site</name></Placemark>"
			+ "</Document></kml>";

	private static Document parse(byte[] xml, boolean keepCdata) throws IOException {
		return new DocumentFactory().setKeepCdata(keepCdata).parse(new ByteArrayInputStream(xml), "UTF-8");
	}

	@Test
	public void parsesElementsAttributesAndText() throws IOException {
		Document doc = parse(XML.getBytes("UTF-8"), true);
		Element root = doc.rootElement();
		assertTrue(root.matches(new QName(KML, "kml")));
		Element document = root.childElement(new QName(KML, "Document"));
		Element link = document.childElement(new QName(ATOM, "link"));
		assertEquals("http://app.example/timesheet", link.attributeValueOrNull(new QName("", "href")).toString());
		assertEquals(NodeType.COMMENT, link.nextOfType(NodeType.COMMENT).nodeType());
		Element first = (Element)link.nextOfType(NodeType.ELEMENT);
		assertEquals("p1", first.attributeValueOrNull(new QName("", "id")).toString());
		assertEquals("Office & home", first.childText(new QName(KML, "name")).toString());
		Element description = first.childElement(new QName(KML, "description"));
		assertEquals(NodeType.CDATA, description.childOfType(NodeType.CDATA).nodeType());
		assertEquals("line 1\nline 2", description.text().toString());
		Element second = (Element)first.nextOfType(NodeType.ELEMENT);
		assertEquals("Site", second.text().toString());
		assertNull(second.nextOfType(NodeType.ELEMENT));
	}

	@Test
	public void cdataBecomesTextUnlessKept() throws IOException {
		Element description = parse(XML.getBytes("UTF-8"), false).rootElement()
				.childElement(new QName(KML, "Document")).childElement(new QName(KML, "Placemark"))
				.childElement(new QName(KML, "description"));
		assertNull(description.childOfType(NodeType.CDATA));
		assertEquals("line 1\nline 2", description.childOfType(NodeType.TEXT).text().toString());
	}

	@Test
	public void documentSourceWritesWhatParses() throws Exception {
		Document doc = parse(XML.getBytes("UTF-8"), true);
		Element added = new Element(new QName(KML, "Placemark"));
		added.addAttribute(new Attribute(new QName("", "id"), "p3"))
				.appendChild(new Element(new QName(KML, "name")).appendText("a < b"));
		doc.rootElement().childElement(new QName(KML, "Document")).appendChild(added);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DocumentSource(doc), new StreamResult(out));

		Element document = parse(out.toByteArray(), true).rootElement().childElement(new QName(KML, "Document"));
		Element link = document.childElement(new QName(ATOM, "link"));
		assertEquals("http://app.example/timesheet", link.attributeValueOrNull(new QName("", "href")).toString());
		Element first = (Element)link.nextOfType(NodeType.ELEMENT);
		assertEquals("line 1\nline 2", first.childElement(new QName(KML, "description")).childOfType(NodeType.CDATA).text().toString());
		Element third = (Element)first.nextOfType(NodeType.ELEMENT).nextOfType(NodeType.ELEMENT);
		assertEquals("p3", third.attributeValueOrNull(new QName("", "id")).toString());
		assertEquals("a < b", third.text().toString());
	}
}
