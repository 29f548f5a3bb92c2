package com.gartera.timesheet.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.gartera.timesheet.codec.DecimalCodec;
import com.gartera.timesheet.codec.EnumCodec;
import com.gartera.timesheet.codec.RowException;
import com.gartera.timesheet.codec.StringCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import javax.xml.namespace.QName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlRecordTest
{
	private static final String NS = "http://timesheet.example/schemas/2013";

	// The columns HourlyRatesSheet.handleXml gives its table, in part
	private static <T extends XmlTable> T hourlyRates (T table)
	{
		table.setRootName (new QName (NS, "HourlyRates", "")).setRowName (new QName (NS, "HourlyRate", ""))
			.addColumn (new QName ("", "name", ""), StringCodec.getInstance ())
			.addColumn (new QName ("", "type", ""), new EnumCodec (new String[] { "time-of-day", "amount-of-time" }))
			.addColumn (new QName ("", "startTime", ""), XmlDateConverter.time ("utc"))
			.addColumn (new QName ("", "minTime", ""), XmlDurationConverter.getInstance ())
			.addColumn (new QName ("", "amount", ""), DecimalCodec.getPlain ());
		return table;
	}

	@Test
	public void rowsWrittenAreReadBack () throws IOException
	{
		final Object[][] rows = {
			{ "Night & \"late\"", 0, 79200000L, null, new BigDecimal ("12.5") },
			{ "Overtime", 1, null, 5415250L, null } };
		final ByteArrayOutputStream out = new ByteArrayOutputStream ();
		final XmlRecordWriter writer = hourlyRates (new XmlRecordWriter (out));
		for (Object[] row : rows)
			writer.writeRow (row);
		writer.close ();

		final XmlRecordReader reader = hourlyRates (new XmlRecordReader (new ByteArrayInputStream (out.toByteArray ())));
		for (Object[] row : rows)
			assertArrayEquals (row, reader.readRow (null));
		assertNull (reader.readRow (null));
		reader.close ();
	}

	@Test
	public void illegalValueFailsWithRowException () throws IOException
	{
		final String xml = "<HourlyRates xmlns='" + NS + "'><HourlyRate name='x' minTime='1 hour'/></HourlyRates>";
		final XmlRecordReader reader = hourlyRates (new XmlRecordReader (new ByteArrayInputStream (xml.getBytes ("UTF-8"))));
		try
		{
			reader.readRow (null);
			fail ();
		}
		catch (RowException expected)
		{
		}
	}
}
