/*
 * Reads an XML stream in a given encoding into a Document.
 */
package com.gartera.xml;

import java.io.IOException;
import java.io.InputStream;

interface DocumentParser {
	
	Document parse(InputStream in, String encoding) throws IOException;
}
