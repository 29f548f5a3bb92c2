/*
 * Exposes a Document as a SAXSource by pairing a DocumentXmlReader over it with an empty
 * InputSource; a null document is rejected.
 */
package com.gartera.xml;

import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

public class DocumentSource extends SAXSource {

	public DocumentSource(Document document) {
		if (document == null) 
			throw new NullPointerException("document");
		setXMLReader(new DocumentXmlReader(document));
		setInputSource(new InputSource());
	}
}
