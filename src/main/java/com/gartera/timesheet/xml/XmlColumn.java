/*
 * Pairs a column's XML attribute name with the codec that converts its values; toString shows only
 * the local part, without namespace or prefix.
 */
package com.gartera.timesheet.xml;

import com.gartera.timesheet.codec.Codec;
import com.gartera.timesheet.codec.CodecHolder;

import javax.xml.namespace.QName;

public class XmlColumn extends CodecHolder
{
	private final QName name;

	public XmlColumn (QName name, Codec codec)
	{
		super (codec);
		this.name = name;
	}

	public QName getName ()
	{
		return name;
	}

	@Override
	public String toString ()
	{
		return name.getLocalPart ();
	}
}
