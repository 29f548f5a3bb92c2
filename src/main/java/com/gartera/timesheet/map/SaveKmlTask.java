/*
 * Background task that serializes a KML document to a content URI, zipped as KMZ when asked, then
 * reports success and closes the activity with the saved URI as its result.
 */
package com.gartera.timesheet.map;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.gartera.android.util.DialogAsyncTask;
import com.gartera.timesheet.ResourceIds;
import com.gartera.xml.Document;
import com.gartera.xml.DocumentSource;

import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

class SaveKmlTask extends DialogAsyncTask
{
	final KmlEditActivity activity;
	private boolean compressed;

	public SaveKmlTask (KmlEditActivity context, boolean compressed)
	{
		super (context, ResourceIds.dialog_saving, true);
		this.activity = context;
		this.compressed = compressed;
	}

	@Override
	protected Object tryInBackground (Object... parameters) throws Exception
	{
		return save (parameters);
	}

	/**
	 * Shows a toast, hands the saved URI back with RESULT_OK, and finishes the activity.
	 */
	protected void onSaved (Uri result)
	{
		super.onResult (result);
		Toast.makeText (activity, ResourceIds.toast_map_saved, Toast.LENGTH_SHORT).show ();

		activity.setResult (Activity.RESULT_OK, new Intent (null, result));
		activity.finish ();
	}

	@Override
	protected void onResult (Object result)
	{
		// The result is the Uri that save returns.
		onSaved ((Uri)result);
	}

	/**
	 * The parameters are the target URI, then the ContentValues for a new row or null to overwrite
	 * the URI itself, then the document.
	 */
	protected Uri save (Object... parameters) throws Exception
	{
		Uri uri = (Uri)parameters[0];
		ContentResolver resolver = activity.getContentResolver ();
		if (parameters[1] != null)
			uri = resolver.insert (uri, (ContentValues)parameters[1]);
		OutputStream os = resolver.openOutputStream (uri, "w");
		try
		{
			if (compressed)
			{
				// KMZ is a zip archive whose single entry, doc.kml, holds the KML text.
				os = new ZipOutputStream (os);
				((ZipOutputStream)os).putNextEntry (new ZipEntry ("doc.kml"));
			}

			Transformer tf = TransformerFactory.newInstance ().newTransformer ();
			tf.setOutputProperty (OutputKeys.METHOD, "xml");
			tf.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION, "no");
			tf.setOutputProperty (OutputKeys.INDENT, "yes");
			tf.transform (new DocumentSource ((Document)parameters[2]), new StreamResult (os));

			os.flush ();
		}
		catch (Throwable t)
		{
			// drop the half written entry that was inserted above
			os.close ();
			// Only a row inserted by this call is deleted; an existing URI that was being
			// overwritten is left in place.
			if (parameters[1] != null)
				resolver.delete (uri, null, null);
			throw t;
		}
		finally
		{
			os.close ();
		}
		return uri;
	}
}
