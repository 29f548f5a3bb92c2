/*
 * Builds elements, attributes and documents, and runs parsing through a SAX-based parser, while
 * sharing one text buffer and two intern tables across them. QNames are interned in a table of
 * starting size 256 and strings in one of 4096, so repeated names and values become shared
 * instances while the intern flags are on. During a parse, appendText and appendCharacters collect
 * character data into the buffer, takeText reads it back and resetText clears it.
 */
package com.gartera.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;

public class DocumentFactory {
	
	final TextBuffer textBuffer = new TextBuffer();
	
	private final QNameTable qnameTable = new InterningQNameTable(this, 256);
	
	final InternTable stringTable = new StringInterner(this, 4096);
	
	private boolean validating = false;
	
	private boolean namespaceAware = true;
	
	private boolean reportComments = true;
	
	boolean internStrings = true;
	
	private boolean internQNames = true;
	
	private boolean keepCdata = false;
	
	private final DocumentParser parser = new SaxDocumentParser(this);
	
	public Element newElement(String namespaceUri, String localName, String prefix) {
		// The interning branch returns the shared QName for these three parts and creates it only
		// on first use.
		return newElement(internQNames ?
				qnameTable.internQName(namespaceUri, localName, prefix) :
				new QName(namespaceUri, localName, prefix));
	}

	public Element newElement(QName name) {
		return new Element(name);
	}
	
	public Attribute newAttribute(String namespaceUri, String localName, String prefix, String value) {
		return newAttribute(internQNames ?
				qnameTable.internQName(namespaceUri, localName, prefix) :
				new QName(namespaceUri, localName, prefix),
				value);
	}
	
	public Attribute newAttribute(QName name, String value) {
		// Values go through intern, so a null value and an empty value both become "".
		return new Attribute(name, intern(value));
	}

	public Document newDocument() {
		return new Document();
	}
	
	public Document parse(InputStream in, String encoding) throws IOException {
		return parser.parse(in, encoding);
	}

	public DocumentFactory setKeepCdata(boolean keepCdata) {
		this.keepCdata = keepCdata;
		return this;
	}
	
	public DocumentFactory intern(QName... names) {
		if (!internQNames)
			return this;
		// Passing false stores the given QName objects as they are, without rebuilding their
		// parts.
		for (QName name : names)
			qnameTable.lookupOrInsert(name, false);
		return this;
	}
	
	public String intern(String s) {
		return (s==null || s.length()==0) ?
				"" :
				internStrings ?
						(String)stringTable.lookupOrInsert(s, true) :
						s;
	}
	
	protected void onElement(Element element) {
		// to be overridden...
	}
	
	void appendText(char[] ch, int start, int len) {
		textBuffer.appendText(ch, start, len);
	}

	public boolean isValidating() {
		return validating;
	}

	void appendCharacters(char[] ch, int start, int len) {
		// With keepCdata off, CDATA content joins the ordinary text run instead of being kept
		// apart.
		if (keepCdata)
			textBuffer.appendCharacters(ch, start, len);
		else
			textBuffer.appendText(ch, start, len);
	}

	public boolean isNamespaceAware() {
		return namespaceAware;
	}

	public boolean isReportComments() {
		return reportComments;
	}

	/**
	 * Returns null for an empty buffer and leaves the buffer filled; it inserts with false because
	 * StringInterner's canonicalize throws while the buffer holds text.
	 */
	String takeText() {
		return textBuffer.length()==0 ?
				null :
				internStrings ?
						(String)stringTable.lookupOrInsert(textBuffer.contents(), false)
						: textBuffer.contents();
	}

	void resetText() {
		textBuffer.reset();
	}
}
