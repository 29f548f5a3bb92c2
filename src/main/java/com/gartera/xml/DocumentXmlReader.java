/*
 * Replays an in-memory Document to a SAX ContentHandler. parse walks the document's children,
 * recursing through writeElement and writeChildren, and turns text into characters calls, CDATA
 * and comments into LexicalHandler calls when one is set, and entity references into
 * skippedEntity. Handlers and the namespace-prefixes flag are kept in fields and read during
 * parse, so they must be set before calling it.
 */
package com.gartera.xml;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

// Reports a Document as SAX events; the input source given to parse is ignored.
public class DocumentXmlReader implements XMLReader {
	
	private static final String NAMESPACES = "http://xml.org/sax/features/namespaces";
	
	private static final String NAMESPACE_PREFIXES = "http://xml.org/sax/features/namespace-prefixes";
	
	private static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";
	
	private final Document document;
	
	private boolean namespacePrefixes;
	
	private ContentHandler contentHandler;
	
	private LexicalHandler lexicalHandler;
	
	private DTDHandler dtdHandler;
	
	private EntityResolver entityResolver;
	
	private ErrorHandler errorHandler;
	
	public DocumentXmlReader(Document document) {
		this.document = document;
	}

	/**
	 * Namespace processing is always reported on; only namespace-prefixes can change, and any
	 * other name is refused.
	 */
	public boolean getFeature(String name) throws SAXNotRecognizedException {
		if (NAMESPACES.equals(name))
			return true;
		if (NAMESPACE_PREFIXES.equals(name))
			return namespacePrefixes;
		throw new SAXNotRecognizedException(name);
	}

	/**
	 * Setting the namespaces feature is accepted but has no effect, whatever the value.
	 */
	public void setFeature(String name, boolean value) throws SAXNotRecognizedException {
		if (NAMESPACE_PREFIXES.equals(name))
			namespacePrefixes = value;
		else if (!NAMESPACES.equals(name))
			throw new SAXNotRecognizedException(name);
	}

	public Object getProperty(String name) throws SAXNotRecognizedException {
		if (LEXICAL_HANDLER.equals(name))
			return lexicalHandler;
		throw new SAXNotRecognizedException(name);
	}

	/**
	 * A value that is not a LexicalHandler fails the cast with ClassCastException.
	 */
	public void setProperty(String name, Object value) throws SAXNotRecognizedException {
		if (LEXICAL_HANDLER.equals(name))
			lexicalHandler = (LexicalHandler)value;
		else
			throw new SAXNotRecognizedException(name);
	}

	public void setEntityResolver(EntityResolver resolver) {
		entityResolver = resolver;
	}

	public EntityResolver getEntityResolver() {
		return entityResolver;
	}

	public void setDTDHandler(DTDHandler handler) {
		dtdHandler = handler;
	}

	public DTDHandler getDTDHandler() {
		return dtdHandler;
	}

	public void setContentHandler(ContentHandler handler) {
		contentHandler = handler;
	}

	public ContentHandler getContentHandler() {
		return contentHandler;
	}

	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/**
	 * A content handler must have been set, since it is called without a check.
	 */
	public void parse(InputSource input) throws IOException, SAXException {
		contentHandler.startDocument();
		writeChildren(document.lastChild, document.namespaces);
		contentHandler.endDocument();
	}

	/**
	 * The system id is ignored just like the input source.
	 */
	public void parse(String systemId) throws IOException, SAXException {
		parse((InputSource)null);
	}
	
	/**
	 * An empty prefix gives the bare local part; prefix x with local part item gives x:item.
	 */
	private static String qualifiedName(QName name) {
		String prefix = name.getPrefix();
		return prefix.length()==0 ? name.getLocalPart() : prefix + ':' + name.getLocalPart();
	}
	
	/**
	 * Each text node is delivered in one characters call covering its whole content.
	 */
	private void characters(CharSequence text) throws SAXException {
		char[] ch = text.toString().toCharArray();
		contentHandler.characters(ch, 0, ch.length);
	}
	
	// The document's prefix mappings are declared on its root element.
	private void writeChildren(ContainerNode lastChild, NamespaceScope namespaces) throws SAXException {
		// Children form a ring whose last node links to the first: the walk starts at
		// lastChild.next and stops after lastChild itself, and a null lastChild means no children.
		ContainerNode n = lastChild;
		if (n!=null)
			do {
				n = (ContainerNode)n.next;
				switch (n.nodeType()) {
				case ELEMENT:
					writeElement((Element)n, namespaces);
					break;
				case TEXT:
					characters(n.text());
					break;
				case CDATA:
					// Without a lexical handler, CDATA arrives as plain characters and comments
					// are dropped.
					if (lexicalHandler!=null)
						lexicalHandler.startCDATA();
					characters(n.text());
					if (lexicalHandler!=null)
						lexicalHandler.endCDATA();
					break;
				case COMMENT:
					if (lexicalHandler!=null) {
						char[] ch = ((CommentNode)n).content.toString().toCharArray();
						lexicalHandler.comment(ch, 0, ch.length);
					}
					break;
				case PROCESSING_INSTRUCTION:
					ProcessingInstruction pi = (ProcessingInstruction)n;
					// A missing data part is reported as an empty string.
					contentHandler.processingInstruction(pi.target, pi.data==null ? "" : pi.data.toString());
					break;
				case ENTITY_REFERENCE:
					contentHandler.skippedEntity(((EntityReference)n).name);
					break;
				}
			} while (n != lastChild);
	}
	
	private void writeElement(Element element, NamespaceScope namespaces) throws SAXException {
		AttributesImpl attributes = new AttributesImpl();
		// Only top-level children receive the scope, since writeElement passes null below; each
		// mapping is opened here and, with namespace-prefixes on, also listed as an xmlns or
		// xmlns:prefix attribute.
		for (NamespaceScope s = namespaces; s!=null; s = s.next) {
			contentHandler.startPrefixMapping(s.prefix, s.namespaceUri);
			if (namespacePrefixes)
				attributes.addAttribute("", "", s.prefix.length()==0 ? "xmlns" : "xmlns:" + s.prefix, "CDATA", s.namespaceUri);
		}
		// Every attribute is reported with type CDATA.
		for (Attribute attr : (Iterable<Attribute>)element.attributes())
			attributes.addAttribute(attr.name.getNamespaceURI(), attr.name.getLocalPart(),
					qualifiedName(attr.name), "CDATA", attr.text().toString());
		QName name = element.name2;
		contentHandler.startElement(name.getNamespaceURI(), name.getLocalPart(), qualifiedName(name), attributes);
		writeChildren(element.lastChild, null);
		contentHandler.endElement(name.getNamespaceURI(), name.getLocalPart(), qualifiedName(name));
		// The mappings are closed after the element ends, walked in the same order they were
		// opened.
		for (NamespaceScope s = namespaces; s!=null; s = s.next)
			contentHandler.endPrefixMapping(s.prefix);
	}
}
