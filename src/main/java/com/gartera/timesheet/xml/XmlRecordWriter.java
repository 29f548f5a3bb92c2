/*
 * Writes table rows through an XmlSerializer as empty row elements inside a root element, with
 * each column's codec formatting its value into one attribute. startRoot opens the document and
 * the root lazily, on the first row or on close, so closing a writer that wrote nothing still
 * yields an empty root. The writer keeps its own row and column counters, which codecs read
 * through getRowNumber and getColumnNumber while formatting.
 */
package com.gartera.timesheet.xml;

import android.util.Xml;

import com.gartera.timesheet.codec.RowWriter;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.namespace.QName;

import org.xmlpull.v1.XmlSerializer;

public class XmlRecordWriter extends XmlTable implements RowWriter
{
	private final OutputStream stream;
	private final XmlSerializer serializer;
	private final String encoding;

	private int row = -1;
	private int column = -1;

	public XmlRecordWriter (OutputStream stream) throws IOException
	{
		this (stream, "UTF-8");
	}

	public XmlRecordWriter (OutputStream stream, String encoding) throws IOException
	{
		this (stream, Xml.newSerializer (), encoding);
		// Output is bound after the delegating constructor call, because that call creates the
		// serializer.
		serializer.setOutput (stream, encoding);
		try
		{
			// Indentation is an optional XmlPull feature, and a serializer that does not support
			// it may throw.
			serializer.setFeature ("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		}
		catch (final Exception ignored)
		{
			// Output is then simply not indented.
		}
	}

	protected XmlRecordWriter (OutputStream stream, XmlSerializer serializer, String encoding)
	{
		this.stream = stream;
		this.serializer = serializer;
		this.encoding = encoding;
	}

	private void startRoot () throws IOException
	{
		if (!started)
		{
			started = true;
			// Rows count from 0 once started; before that getRowNumber reports -1.
			row = 0;
			// Without its own stream, the writer writes into a serializer set up by the caller, so
			// no XML declaration is emitted.
			if (null != stream)
				serializer.startDocument (encoding, null);

			// <root>
			serializer.setPrefix (rootName.getPrefix (), rootName.getNamespaceURI ());
			serializer.startTag (rootName.getNamespaceURI (), rootName.getLocalPart ());
		}
	}

	@Override
	public RowWriter writeRow (Object... values) throws IOException
	{
		return writeRecord (values);
	}

	public XmlRecordWriter writeRecord (Object... values) throws IOException
	{
		startRoot ();

		// <row>
		serializer.startTag (rowName.getNamespaceURI (), rowName.getLocalPart ());
		final int n = columns.size ();
		// The column field is the loop counter so codecs calling getColumnNumber see the column
		// being formatted; the local variable named column shadows it, hence this.column.
		for (column = 0; column < n; ++column)
		{
			final XmlColumn column = (XmlColumn)columns.get (this.column);
			// values needs at least one entry per column, or indexing fails; any extra entries are
			// ignored.
			final CharSequence value = (CharSequence)column.getCodec ().format (this, values[this.column]);
			// A null formatted value omits the attribute, which the reader later sees as null.
			if (null == value)
				continue;
			final QName name = column.getName ();
			serializer.attribute (name.getNamespaceURI (), name.getLocalPart (), value.toString ());
		}
		// </row>
		serializer.endTag (rowName.getNamespaceURI (), rowName.getLocalPart ());
		// The increment comes after the element, so during formatting getRowNumber gives the
		// zero-based index of the row being written.
		++row;
		return this;
	}

	@Override
	public int getRowNumber ()
	{
		return row;
	}

	@Override
	public void close () throws IOException
	{
		if (null != stream)
		{
			try
			{
				// The finally block closes the stream even if ending the root or the document
				// throws.
				startRoot ();
				serializer.endTag (rootName.getNamespaceURI (), rootName.getLocalPart ());
				serializer.endDocument ();
				serializer.flush ();
			}
			finally
			{
				stream.close ();
			}
		}
		else
		{
			// Without its own stream, only the root is closed; ending the document and flushing
			// are left to the caller.
			startRoot ();
			// </root>
			serializer.endTag (rootName.getNamespaceURI (), rootName.getLocalPart ());
		}
	}

	@Override
	public int getColumnNumber ()
	{
		// After a row, this equals the column count; before any row it is -1.
		return column;
	}
}
