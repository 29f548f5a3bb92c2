/*
 * Describes the page geometry for printed reports: the paper size, a second size and column count
 * that together shift the fixed areas vertically, the margins, and the header, address, date,
 * footer and content rectangles in page units. As a PdfStyle it gives a PDF writer the media box,
 * a text rectangle for each page and the fonts. A static table, built once, holds the named
 * presets, and forName returns one of these shared instances. Callers that want to change a layout
 * should clone it first.
 */
package com.gartera.timesheet.report;

import com.gartera.pdf.Bounds;
import com.gartera.pdf.FontMetrics;
import com.gartera.pdf.PageSize;
import com.gartera.timesheet.codec.pdf.PdfStyle;

import java.util.HashMap;
import java.util.Map;

public class PaperLayout implements Cloneable, PdfStyle
{
	/**
	 * Fields are public and mutable, and each preset object is shared by every caller of forName.
	 */
	public PageSize size;
	public PageSize origin;
	public int columns;
	public Bounds margins;
	public Bounds headerArea;
	public Bounds addressArea;
	public Bounds dateArea;
	public Bounds footerArea;
	public Bounds contentArea;

	/**
	 * Private, so the static initializer is the only place that creates layouts; any area may be
	 * null, and getPageLayout then skips it.
	 */
	private PaperLayout (PageSize size, PageSize origin, int columns,
			Bounds margins,
			Bounds headerArea, Bounds addressArea, Bounds dateArea,
			Bounds footerArea, Bounds contentArea)
	{
		this.size = size;
		this.origin = origin;
		this.columns = columns;

		this.margins = margins;

		this.headerArea = headerArea;
		this.addressArea = addressArea;
		this.dateArea = dateArea;
		this.footerArea = footerArea;
		this.contentArea = contentArea;
	}

	/* PdfStyle */

	@Override
	public PageSize getMediaBox ()
	{
		return size;
	}

	@Override
	public Bounds getPageLayout (int pageNumber)
	{
		// Starts from the whole page shrunk by the margins, then only the top edge is adjusted
		// below.
		Bounds rc = size.toRectangle().inset(margins);

		// Division binds first: with origin.height 300, size.height 900 and 3 columns the offset
		// is 300 - 900/3 = 0.
		final float offset = origin.height - size.height / columns;
		// Body text must stay below the fixed areas of the page
		if (1 == pageNumber) {
			if (null != headerArea)
				rc.top = Math.min(headerArea.bottom - offset, rc.top);
			if (null != addressArea)
				rc.top = Math.min(addressArea.bottom - offset, rc.top);
			if (null != dateArea)
				rc.top = Math.min(dateArea.bottom - offset, rc.top);
			if (null != contentArea)
				rc.top = Math.min(contentArea.bottom - offset, rc.top);
		} else {
			if (null != footerArea)
				rc.top = footerArea.bottom - offset;
		}
		return rc;
	}

	@Override
	public float getFontSize ()
	{
		// Fixed for every preset; no field of the layout affects it.
		return 9;
	}

	@Override
	public float getLeading ()
	{
		return 1.2f;
	}

	@Override
	public FontMetrics getBodyFont ()
	{
		return FontMetrics.load("Helvetica");
	}

	@Override
	public FontMetrics getFooterFont ()
	{
		return FontMetrics.load("Helvetica-Bold");
	}

	@Override
	public PaperLayout clone ()
	{
		try {
			// The copy is shallow, so it shares its Bounds and PageSize objects with the preset.
			// Replacing a field on the clone leaves the preset alone, but editing a shared Bounds
			// in place changes both.
			return (PaperLayout)super.clone();
		} catch (CloneNotSupportedException e) {
			// Should never happen.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Raw map from preset name to PaperLayout, filled only by the static block below.
	 */
	private static Map formats = new HashMap();
	static {
		// Local aliases used in the keys; each key joins the page alias, the second-size alias and
		// a variant letter.
		final PageSize DL = PageSize.B5_LANDSCAPE;
		final PageSize C5 = PageSize.B4_LANDSCAPE;
		final PageSize NO9 = PageSize.ENV_ALT_LANDSCAPE;
		final PageSize L = PageSize.LETTER;
		final PageSize A = PageSize.A4;
		formats.put("LETTER_NO9_A", new PaperLayout(
				L, NO9,
				3,
				new Bounds(63, 36, 63, 36),
				new Bounds(27.f, 712.8f, 261.0f, 756.0f),
				new Bounds(63.f, 577.8f, 297.0f, 630.0f),
				new Bounds(279.f, 712.8f, 549.f, 756.0f),
				new Bounds(63.f, 712.8f, 549.f, 756.0f),
				new Bounds(315.f, 577.8f, 549.f, 700.2f)));
		formats.put("LETTER_NO9_B", new PaperLayout(
				L, NO9,
				3,
				new Bounds(63, 36, 63, 36),
				new Bounds(72.f, 712.8f, 306.0f, 765.0f),
				new Bounds(72.f, 586.8f, 306.0f, 639.0f),
				new Bounds(324.f, 712.8f, 549.f, 765.0f),
				new Bounds(63.f, 712.8f, 549.f, 765.0f),
				new Bounds(324.f, 586.8f, 549.f, 694.8f)));
		formats.put("LETTER_NO9_C", new PaperLayout(
				L, NO9,
				3,
				new Bounds(63, 27, 63, 27),
				new Bounds(27.f, 676.8f, 252.0f, 742.5f),
				new Bounds(27.f, 568.8f, 288.0f, 621.0f),
				new Bounds(315.f, 721.8f, 549.f, 765.0f),
				new Bounds(63.f, 721.8f, 549.f, 765.0f),
				new Bounds(315.f, 568.8f, 549.f, 694.8f)));
		formats.put("A4_DL_A", new PaperLayout(
				A, DL,
				3,
				new Bounds(53.85827f, 39.68504f, 53.85827f, 39.68504f),
				new Bounds(53.85827f, 722.83466f, 289.13388f, 802.2048f),
				new Bounds(53.85827f, 612.2835f, 289.13388f, 691.65356f),
				new Bounds(317.48032f, 759.68506f, 541.41736f, 802.2048f),
				new Bounds(53.85827f, 759.68506f, 541.41736f, 802.2048f),
				new Bounds(317.48032f, 612.2835f, 541.41736f, 728.50397f)));
		// The A4_C5 presets divide by 2 columns in the offset, and the others by 3.
		formats.put("A4_C5_A", new PaperLayout(
				A, C5,
				2,
				new Bounds(56.692917f, 39.68504f, 56.692917f, 39.68504f),
				new Bounds(56.692917f, 718.5827f, 257.95276f, 796.53546f),
				new Bounds(56.692917f, 591.0236f, 257.95276f, 680.315f),
				new Bounds(311.81104f, 759.68506f, 538.5827f, 796.53546f),
				new Bounds(56.692917f, 759.68506f, 538.5827f, 796.53546f),
				new Bounds(311.81104f, 591.0236f, 538.5827f, 721.41736f)));
		formats.put("A4_C5_B", new PaperLayout(
				A, C5,
				2,
				new Bounds(56.692917f, 39.68504f, 56.692917f, 39.68504f),
				new Bounds(49.6063f, 754.01575f, 238.11024f, 802.2048f),
				new Bounds(344.40945f, 661.8898f, 558.42523f, 720.0f),
				new Bounds(291.9685f, 765.3544f, 538.5827f, 802.2048f),
				new Bounds(56.692917f, 765.3544f, 538.5827f, 802.2048f),
				new Bounds(56.692917f, 582.5197f, 290.55118f, 727.0866f)));
		formats.put("A4_C5_C", new PaperLayout(
				A, C5,
				2,
				new Bounds(56.692917f, 28.346458f, 56.692917f, 28.346458f),
				new Bounds(41.102364f, 772.441f, 255.11812f, 813.54333f),
				new Bounds(41.102364f, 656.2205f, 255.11812f, 717.16534f),
				new Bounds(308.97638f, 776.69293f, 538.5827f, 813.54333f),
				new Bounds(56.692917f, 776.69293f, 538.5827f, 813.54333f),
				new Bounds(308.97638f, 603.77954f, 538.5827f, 738.42523f)));
	}

	public static PaperLayout forName (String name)
	{
		// HashMap.get returns null for an unknown or null name, so both fall back to LETTER_NO9_A.
		PaperLayout rc = (PaperLayout)formats.get(name);
		return (null != rc ? rc : (PaperLayout)formats.get("LETTER_NO9_A"));
	}
}
