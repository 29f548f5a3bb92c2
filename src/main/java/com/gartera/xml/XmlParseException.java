/*
 * An IOException subtype carrying a parse failure as its cause.
 */
package com.gartera.xml;

import java.io.IOException;

public class XmlParseException extends IOException {
	
	public XmlParseException() {
		super();
	}
	
	public XmlParseException(Throwable cause) {
		initCause(cause);
	}

}
