/*
 * Parses a stream with a JAXP SAX parser, acting itself as the content and lexical handler, and
 * returns the Document the handler built. The SAXParser is kept between calls and rebuilt only
 * when the factory's validating setting differs from it. SAX and configuration errors are rethrown
 * as XmlParseException, so callers see only IOException.
 */
package com.gartera.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

class SaxDocumentParser extends XmlHandlerBase
		implements DocumentParser {

	private SAXParser parser;
	
	public SaxDocumentParser(DocumentFactory factory) {
		super(factory);
	}

	public Document parse(InputStream in, String encoding)
			throws IOException {
		try {
			if (parser==null || parser.isValidating()!=factory.isValidating())
				parser = createParser();
			InputSource source = new InputSource(in);
			// The encoding is set on the InputSource as given.
			source.setEncoding(encoding);
			parser.parse(source, this);
			return document;
		} catch (SAXException e) {
			throw new XmlParseException(e);
		} catch (ParserConfigurationException e) {
			throw new XmlParseException(e);
		}
	}

	protected SAXParser createParser() throws ParserConfigurationException, SAXException {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setValidating(factory.isValidating());
		// Namespace awareness is set in every case, independent of the factory's namespaceAware
		// flag.
		parserFactory.setNamespaceAware(true);
		SAXParser saxParser = parserFactory.newSAXParser();
		try {
			// A rejection under this name is ignored; the standard property name below is tried
			// next and prints its failures.
			saxParser.setProperty("http://xml.org/sax/handlers/LexicalHandler", this);
		} catch (SAXNotRecognizedException e) {
		} catch (SAXNotSupportedException e) {
		}
		try {
			saxParser.setProperty("http://xml.org/sax/properties/lexical-handler", this);
		} catch (SAXNotRecognizedException e) {
			e.printStackTrace();
		} catch (SAXNotSupportedException e) {
			e.printStackTrace();
		}
		// external entities are left unresolved where the reader allows it
		try {
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
		}
		try {
			saxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		return saxParser;
	}
}
