/*
 * Reads table rows from an XML pull parser, where a root element holds row elements and each
 * column is one attribute of a row. On its first call, readRow checks for the root start tag. Each
 * call then consumes one row element, decodes every column's attribute with that column's codec,
 * and returns null at the root end tag. Row numbers are the parser's line numbers, so error
 * messages point into the source text.
 */
package com.gartera.timesheet.xml;

import android.util.Xml;

import com.gartera.android.util.XmlParserUtils;
import com.gartera.timesheet.codec.RowException;
import com.gartera.timesheet.codec.RowReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlRecordReader extends XmlTable implements RowReader
{
	private final InputStream stream;
	private final XmlPullParser parser;

	public XmlRecordReader (InputStream stream) throws IOException
	{
		// This constructor owns the stream. The protected one accepts a null stream, so reading
		// can continue on a parser the caller already positioned.
		this (stream, Xml.newPullParser ());
		try
		{
			// A null encoding leaves the parser to determine the document's encoding itself.
			parser.setInput (stream, null);
		}
		catch (final XmlPullParserException e)
		{
			throw (IOException)new IOException ("Failed to set XML input").initCause (e);
		}
	}

	protected XmlRecordReader (InputStream stream, XmlPullParser parser)
	{
		this.stream = stream;
		this.parser = parser;
	}

	@Override
	public Object[] readRow (Object[] values) throws IOException
	{
		try
		{
			if (!started)
			{
				// Setting started also freezes the column list and names in XmlTable.
				started = true;

				// A parser fed from its own stream starts before the document and must advance to
				// the root; a caller's parser must already sit on the root start tag, or no rows
				// are read.
				if (null != stream)
				{
					parser.nextTag ();
					// <root>
					XmlParserUtils.requireElement (parser, XmlPullParser.START_TAG, rootName);
				}
				else if (!XmlParserUtils.matchesEvent (parser, XmlPullParser.START_TAG, rootName))
				{
					// Make sure we are actually inside the root element
					return null;
				}
			}

			// inside <root>...</root>

			parser.nextTag ();
			if (XmlParserUtils.matchesEvent (parser, XmlPullParser.END_TAG, rootName))
			{
				// </root>
				return null;
			}

			// <row>
			XmlParserUtils.requireElement (parser, XmlPullParser.START_TAG, rowName);
			final int n = columns.size ();
			// A caller-supplied array is reused and overwritten in place; it needs at least one
			// slot per column, or indexing fails.
			if (null == values)
				values = new Object[n];
			for (int c = 0; c < n; ++c)
			{
				final XmlColumn column = (XmlColumn)columns.get (c);
				final QName name = column.getName ();
				try
				{
					// A missing attribute passes null to the codec, which the duration converter
					// turns into null.
					values[c] = column.getCodec ().parse (this, parser.getAttributeValue (name.getNamespaceURI (),
							name.getLocalPart ()));
				}
				catch (final RuntimeException e)
				{
					// Codec failures such as malformed durations are rewrapped with the column
					// name and the parser's current line.
					throw new RowException ("Illegal " + column.getName () + " on line " + getRowNumber (), e);
				}
			}
			// </row>
			parser.nextTag ();
			XmlParserUtils.requireElement (parser, XmlPullParser.END_TAG, rowName);
			return values;
		}
		catch (final XmlPullParserException e)
		{
			// Pull-parser errors from malformed XML are rethrown as a RowException.
			throw new RowException (e);
		}
	}

	@Override
	public int getRowNumber ()
	{
		return parser.getLineNumber ();
	}

	@Override
	public void close () throws IOException
	{
		// Only a stream given to this reader is closed; a caller's parser and its input are left
		// alone.
		if (null != stream)
			stream.close ();
	}

	@Override
	public int getColumnNumber ()
	{
		return parser.getColumnNumber ();
	}
}
