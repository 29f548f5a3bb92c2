package com.gartera.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * PdfDocument is a high level wrapper for PdfFile that handles writing of PDFs, simple
 * font selection and page creation.
 */
public class PdfDocument
{
	private final PdfFile file;
	private IndirectObject catalog;
	private PdfDictionary currentPage;

	/**
	 * Creates a new empty PDF.
	 */
	public PdfDocument()
	{
		this(PdfFile.createDocument());
	}

	/**
	 * Creates a PDF object based on the given PDF file.
	 *
	 * @param file the underlying PDF file
	 */
	public PdfDocument(PdfFile file)
	{
		this.file = file;
		// The object referenced by the root's Pages entry is kept as catalog, and the page and
		// resource methods below all work on that dictionary. The cast fails if the entry is
		// missing or not a reference. Any existing Resources entry on it is replaced by an empty
		// dictionary.
		PdfDictionary tmp_rootdict = file.getRoot();
		IndirectReference tmp_rootref = (IndirectReference)tmp_rootdict.get(PdfName.PAGES);
		IndirectObject tmp_rootobj = tmp_rootref.target;
		catalog = tmp_rootobj;
		((PdfDictionary)catalog.value).put(PdfName.RESOURCES, new PdfDictionary());
	}

	/**
	 * Returns this PDF's page list, which is an array of page references.
	 */
	public PdfArray pageList()
	{
		PdfDictionary resources = (PdfDictionary)catalog.value;
		return (PdfArray)((PdfValue)resources.get(PdfName.KIDS)).getDirect();
	}

	/**
	 * Add a new page to the document with given dimensions.
	 *
	 * @param width the page width
	 * @param height the page height
	 * @param flags the generation number of the new page object
	 * @return this document
	 */
	public PdfDocument addPage(float width, float height, int flags)
	{
		IndirectObject new_page = file.objectWriter.addObject(new PdfDictionary(PdfName.PAGE), flags);
		((PdfDictionary)new_page.value).putIndirect(PdfName.PARENT, catalog);
		((PdfDictionary)new_page.value).put(PdfName.MEDIA_BOX, PdfArray.ofRectangle(0, 0, width, height));

		PdfArray kids;
		{ // hide temp variables
			// Kids is resolved through getDirect, so the array may be stored in place or behind a
			// reference.
			PdfValue tmp_kids = (PdfValue)((PdfDictionary)catalog.value).get(PdfName.KIDS);
			kids = (PdfArray)tmp_kids.getDirect();
		}
		kids.addReference(new_page);
		currentPage = (PdfDictionary)new_page.value;
		{ // hide catalog temp
			PdfDictionary tempCatalog = (PdfDictionary)catalog.value;
			// This climbs through each parent and adds one to Count at every level, so all
			// ancestors include the new page. Every level must already hold a numeric Count. The
			// loop stops when getParent returns null.
			while (tempCatalog != null)
			{
				PdfValue tmp_count = (PdfValue)tempCatalog.get(PdfName.COUNT);
				PdfNumber countRef = (PdfNumber)tmp_count.getDirect();
				tempCatalog.put(PdfName.COUNT, PdfInteger.valueOf(countRef.intValue() + 1));
				tempCatalog = tempCatalog.getParent();
			}
		}
		return this;
	}

	/**
	 * Add a new page to the document with the given PageSize.
	 *
	 * @param ps a PageSize
	 * @return this document
	 */
	public PdfDocument addPage(PageSize ps)
	{
		// The new page object always gets generation number 0.
		return addPage(ps.width, ps.height, 0);
	}

	/**
	 * Save the PDF document to the given stream.
	 *
	 * @param to the stream to write to
	 * @return this document
	 * @throws IOException
	 */
	public PdfDocument save(OutputStream to)
		throws IOException
	{
		PdfOutput pout = new PdfOutput(to);
		file.writeTo(pout);
		// The stream is flushed so buffered output reaches it. The caller's stream is not closed
		// here.
		pout.flush();
		return this;
	}

	/**
	 * Returns the catalog's resource sub-dictionary with the given name, creating it if it doesn't exist.
	 * @param name the resource type, such as Font or graphicsState
	 * @return the subdictionary found under name
	 */
	public PdfDictionary getOrCreateDictionary(PdfName name)
	{
		return getOrCreateDictionary(name, (PdfDictionary)catalog.value);
	}

	/**
	 * Returns this dictionary's resource sub-dictionary with the given name, creating it if it doesn't exist.

	 * @param name the resource type, such as Font or graphicsState
	 * @return the subdictionary found under name
	 */
	public PdfDictionary getOrCreateDictionary(PdfName name, PdfDictionary parent)
	{
		// A missing subdictionary is put directly into Resources, not as an indirect object.
		PdfDictionary resources = (PdfDictionary)parent.lookup(PdfName.RESOURCES).getDirect();
		PdfDictionary subdict = (PdfDictionary)resources.get(name);
		if (null == subdict)
		{
			subdict = new PdfDictionary();
			resources.put(name, subdict);
		}
		return subdict;
	}

	/**
	 * Add to the font resources a reference to a new font object.
	 *
	 * @param resname The name used by this PDF to refer to the new font.
	 * @param simpleFont The font whose font metrics will be used when generating the new font's dictionary.
	 */
	public FontDictionary addFont(PdfName resname, FontMetrics simpleFont, Charset textEncoding)
	{
		// The font object is created at generation 0 and registered under resname in the Font
		// resources.
		IndirectObject font_obj = simpleFont.createFontObject(file.objectWriter, 0, textEncoding);
		((FontDictionary)font_obj.value).fontName = resname;
		PdfDictionary fontdict = getOrCreateDictionary(PdfName.FONT);
		fontdict.putIndirect(resname, font_obj);
		return (FontDictionary)font_obj.value;
	}

	/**
	 * Returns the content stream of the current page, creating it when missing.
	 *
	 * @param autoCreate whether a newly created stream gets the FlateDecode filter
	 */
	public ContentStream getOrCreateContentStream(boolean autoCreate)
	{
		ContentStream currentContent;
		// addPage must have run first, since currentPage is null before that. Contents is expected
		// to be a reference to a single stream.
		IndirectReference contentRef = (IndirectReference)currentPage.get(PdfName.CONTENTS);
		if (contentRef != null)
		{
			PdfStream currentContents = (PdfStream)contentRef.getDirect();
			currentContent = (ContentStream)currentContents.content;
		}
		else
		{
			PdfStream newcstream = new PdfStream(new ContentStream());
			// The filter is applied only to a newly created stream. An existing stream keeps
			// whatever filter it already has.
			if (autoCreate)
				newcstream.filter(PdfName.FLATE_DECODE);
			IndirectObject contentObj = file.objectWriter.addObject(newcstream, 0);
			currentPage.putIndirect(PdfName.CONTENTS, contentObj);
			PdfStream currentContents = (PdfStream)contentObj.value;
			currentContent = (ContentStream)currentContents.content;
		}
		return currentContent;
	}
}
