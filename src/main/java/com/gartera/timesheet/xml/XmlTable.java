/*
 * Shared base for XML row streams, holding the root element name, the row element name and the
 * column list. These are set through chained setters, which all throw once started is set, and
 * getColumns then returns a read-only view.
 */
package com.gartera.timesheet.xml;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.RowStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

public abstract class XmlTable implements RowStream
{
	boolean started;
	/**
	 * No defaults are assigned, so both names must be set before the first row is read or written.
	 */
	QName rootName;
	QName rowName;

	final List columns;

	protected XmlTable ()
	{
		this (new ArrayList (8));
	}

	protected XmlTable (List columns)
	{
		this.columns = columns;
	}

	public XmlTable setRootName (QName rootName)
	{
		if (started)
			throw new IllegalStateException ("started");
		this.rootName = rootName;
		return this;
	}

	public XmlTable setRowName (QName rowName)
	{
		if (started)
			throw new IllegalStateException ("started");
		this.rowName = rowName;
		return this;
	}

	public XmlTable addColumn (QName name, Codec codec)
	{
		if (started)
			throw new IllegalStateException ("started");
		if (null == name)
			throw new NullPointerException ("name");
		// The name is checked here because readers and writers look it up for every row; the codec
		// is not checked.
		columns.add (new XmlColumn (name, codec));
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List <XmlColumn> getColumns ()
	{
		// Before start, callers get the live list and may change it directly; after start, any
		// change attempt throws.
		return started ? Collections.unmodifiableList (columns) : columns;
	}
}
