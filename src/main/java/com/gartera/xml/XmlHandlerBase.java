/*
 * Character data is only buffered in the factory and becomes a node when another event flushes it,
 * so adjacent characters calls merge into one node. current tracks the open container:
 * startElement descends into the new element and endElement climbs back through its userData.
 */
package com.gartera.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

// Builds a Document from SAX events, making every node through the factory.
public class XmlHandlerBase extends DefaultHandler implements LexicalHandler {
	
	protected final DocumentFactory factory;
	
	protected Document document;
	
	private Container current;
	
	private boolean inCdata;
	
	public XmlHandlerBase(DocumentFactory factory) {
		this.factory = factory;
	}
	
	// Turns the collected characters into a text or CDATA node of the current container.
	private void flushText() {
		String text = factory.takeText();
		if (text!=null)
			current.add2(factory.textBuffer.cdata ? new CdataNode(text) : new TextNode(text));
		factory.resetText();
	}
	
	private static String prefixOf(String qName) {
		int colon = qName.indexOf(':');
		// For example x:item gives x, and item gives an empty prefix.
		return colon<0 ? "" : qName.substring(0, colon);
	}

	@Override
	public void startDocument() {
		document = factory.newDocument();
		current = document;
		factory.resetText();
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
		// The first URI seen for a prefix wins; a later redeclaration of the same prefix anywhere
		// in the document is dropped.
		if (document.namespaces==null || !document.namespaces.declares(prefix))
			document.namespaces = new NamespaceScope(prefix, uri, document.namespaces);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Pending text goes to the parent before the element is added, keeping document order.
		flushText();
		boolean namespaceAware = factory.isNamespaceAware();
		Element element = namespaceAware ?
				factory.newElement(uri, localName, prefixOf(qName)) :
				factory.newElement("", qName, "");
		for (int i = 0, n = attributes.getLength(); i<n; ++i) {
			String name = attributes.getQName(i);
			element.addAttribute(namespaceAware ?
					factory.newAttribute(attributes.getURI(i), attributes.getLocalName(i), prefixOf(name), attributes.getValue(i)) :
					factory.newAttribute("", name, "", attributes.getValue(i)));
		}
		current.add2(element);
		current = element;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		flushText();
		Element element = (Element)current;
		// userData must hold the container the element was added to, or the walk back up breaks.
		current = (Container)element.userData;
		factory.onElement(element);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Nothing is added here; the text waits in the factory until the next flush.
		if (inCdata)
			factory.appendCharacters(ch, start, length);
		else
			factory.appendText(ch, start, length);
	}

	@Override
	public void processingInstruction(String target, String data) {
		flushText();
		current.add2(new ProcessingInstruction(factory.intern(target), factory.intern(data)));
	}

	@Override
	public void skippedEntity(String name) {
		flushText();
		current.add2(new EntityReference(factory.intern(name)));
	}

	public void startCDATA() {
		// Flushing on both edges keeps a CDATA section apart from the text around it.
		flushText();
		inCdata = true;
	}

	public void endCDATA() {
		inCdata = false;
		flushText();
	}

	public void comment(char[] ch, int start, int length) {
		// When comments are not reported nothing is flushed, so the text on both sides joins into
		// one node.
		if (factory.isReportComments()) {
			flushText();
			current.add2(new CommentNode(new String(ch, start, length)));
		}
	}

	public void startDTD(String name, String publicId, String systemId) {
	}

	public void endDTD() {
	}

	public void startEntity(String name) {
	}

	public void endEntity(String name) {
	}
}
