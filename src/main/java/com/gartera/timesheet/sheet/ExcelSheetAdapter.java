/*
 * Presents one sheet of a jxl workbook as a grid model, turning each cell's font, alignment,
 * colours and number format into a shared CellStyle. The whole workbook is read in the constructor
 * and stays open until invalidate. setSheet picks the sheet that getColumnCount, getRowCount and
 * getCell read, so it must run before any of them. Dates are printed in UTC, and elapsed-time
 * cells use the duration format from the app preferences.
 */
package com.gartera.timesheet.sheet;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.gartera.android.util.DateTimeFormat;
import com.gartera.android.widget.CellStyle;
import com.gartera.android.widget.GridModel;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.TimesheetFormats;
import com.gartera.timesheet.excel.DateCellFormat;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.TimeZone;

import jxl.Cell;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.biff.XFRecord;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.Font;
import jxl.format.RGB;
import jxl.format.UnderlineStyle;
import jxl.read.biff.BiffException;

public class ExcelSheetAdapter implements GridModel {
	
	/**
	 * This single instance is refilled and returned by every getCell call, so a caller must finish
	 * with one cell before asking for the next.
	 */
	private final CellStyle cell = new CellStyle ();
	private final DateFormat dateFormat;
	/**
	 * Written by setSheet, which SheetSelectTask calls from its tryInBackground step, and read by
	 * the grid methods. It becomes null after invalidate.
	 */
	private volatile Sheet sheet = null;
	private Workbook workbook;
	private int sheetIndex = -1;
	private Context context;
	private int dateStyle;
	
	public ExcelSheetAdapter (final Context context, final InputStream is)
			throws IOException, BiffException {
		this.context = context;
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences (context);
		workbook = Workbook.getWorkbook (is);
		dateFormat = new DateTimeFormat (context);
		// Formatting in UTC keeps date cells from shifting by the device's time zone offset.
		dateFormat.setTimeZone (TimeZone.getTimeZone ("UTC"));
		dateStyle = Preferences.getDurationFormat (prefs);
	}
	
	private static int toArgb (final Colour colour) {
		final RGB rgb = colour.getDefaultRGB ();
		// Packs the colour's default palette RGB into an opaque ARGB int; red 255, green 128 and
		// blue 0 give 0xffff8000.
		return 0xff000000
				| (((int)rgb.getRed ()) << 16)
				| (((int)rgb.getGreen ()) << 8)
				| ((int)rgb.getBlue ());
	}
	
	@Override
	public int getColumnCount () {
		return sheet.getColumns ();
	}
	
	@Override
	public CellStyle getCell (final int column, final int row) {
		final Cell sourceCell = sheet.getCell (column, row);
		if (null == sourceCell)
			return null;
		
		// Resets the reused style so alignment and flags from the previous cell do not carry over.
		cell.align = CellStyle.ALIGN_LEFT;
		cell.textStyle = 0;
		cell.paintFlags = 0;
		
		final XFRecord format = (XFRecord)sourceCell.getCellFormat ();
		if (null != format) {
			final Font font = format.getFont ();
			final Alignment alignment = format.getAlignment ();
			// bold
			if (font.getBoldWeight () > 400)
				cell.textStyle |= 1;
			// italic
			if (font.isItalic ())
				cell.textStyle |= 2;
			if (alignment == Alignment.RIGHT)
				cell.align = CellStyle.ALIGN_RIGHT;
			else if (alignment == Alignment.CENTRE)
				cell.align = CellStyle.ALIGN_CENTER;
			// strike-through
			if (font.isStruckout ())
				cell.paintFlags |= 0x10;
			// underline
			if (font.getUnderlineStyle () != UnderlineStyle.NO_UNDERLINE)
				cell.paintFlags |= 8;
			cell.textColor = toArgb (font.getColour ());
			cell.backgroundColor = toArgb (format.getBackgroundColour ());
			// Format indices 0x0e and 0x0f get date text, 0x2d to 0x2f get duration text, and any
			// other index gets jxl's own contents string.
			switch (format.getFormatRecord ()) {
			// built-in date formats
			case 0x0e:
			case 0x0f:
				if (sourceCell instanceof DateCell)
					cell.text = dateFormat.format (((DateCell)sourceCell).getDate ());
				else
					cell.text = sourceCell.getContents ();
				break;
			// built-in elapsed time formats
			case 0x2d:
			case 0x2e:
			case 0x2f:
				// A DateCell is decoded to a millisecond duration; a plain number counts days, so
				// 0.5 becomes 0.5 × 86,400,000 = 43,200,000 ms before formatting.
				if (sourceCell instanceof DateCell)
					cell.text = TimesheetFormats.formatDuration (context,
							DateCellFormat.ofDuration ().decode (null, sourceCell).longValue (), dateStyle);
				else if (sourceCell instanceof NumberCell)
					cell.text = TimesheetFormats.formatDuration (context,
							(long)(DateUtils.DAY_IN_MILLIS * ((NumberCell)sourceCell).getValue ()), dateStyle);
				else
					cell.text = sourceCell.getContents ();
				break;
			default:
				cell.text = sourceCell.getContents ();
			}
		}
		else {
			// Cells without a format record are drawn black on white.
			cell.textColor = 0xff000000;
			cell.backgroundColor = 0xffffffff;
			cell.text = sourceCell.getContents ();
		}
		// The visible span ends at the end of the cell's text.
		cell.textEnd = cell.text.length ();
		return cell;
	}
	
	public void setSheet (int sheetIndex) {
		this.sheetIndex = sheetIndex;
		final Sheet next = workbook.getSheet (sheetIndex);
		sheet = next;
	}
	
	@Override
	public int getRowCount () {
		return sheet.getRows ();
	}
	
	@Override
	public void invalidate () {
		// Drops the context and sheet and closes the workbook. A second call finds the workbook
		// null and closes nothing. The grid methods cannot be used afterwards.
		context = null;
		sheet = null;
		if (null != workbook) {
			workbook.close ();
			workbook = null;
		}
	}
	
	public String[] getSheetNames () {
		// ExcelLoadTask uses these names for the action bar list.
		return workbook.getSheetNames ();
	}
	
	public int getSheetIndex () {
		return sheetIndex;
	}
}
