/*
 * Loads a KML document from the URI and MIME type passed to execute, then hands it to the
 * MapBaseActivity that created the task. A failure or a cancellation finishes that activity
 * instead.
 */
package com.gartera.timesheet.map;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.gartera.android.util.DialogAsyncTask;
import com.gartera.timesheet.ResourceIds;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

class MapLoadTask extends DialogAsyncTask {
  public MapLoadTask (final Context context) {
    super(context, ResourceIds.dialog_loading, true);
  }

  @Override
  protected Object tryInBackground (final Object... params)
    throws IOException {
    return loadDocument(params);
  }

  @Override
  protected void onResult (final Object result) {
    onDocumentLoaded((KmlDocument) result);
  }

  protected void onDocumentLoaded (final KmlDocument document) {
    super.onResult(document);
    // The task's context must be a MapBaseActivity. A finishing activity is left untouched.
    final MapBaseActivity activity = (MapBaseActivity) getContext();
    if (!activity.isFinishing()) {
      activity.setDocument(document);
    }
  }

  protected KmlDocument loadDocument (final Object... params)
    throws IOException {
    final ContentResolver contentResolver = getContext().getContentResolver();
    InputStream input = contentResolver.openInputStream((Uri) params[0]);
    try {
      if ("application/vnd.google-earth.kmz".equals(params[1])) {
        // For KMZ, entries are skipped until doc.kml, which leaves the zip stream positioned at
        // that entry's data. An archive without it fails with ZipException.
        input = new ZipInputStream(input);
        for (boolean isKmlFound = false; !isKmlFound;) {
          final ZipEntry entry = ((ZipInputStream) input).getNextEntry();
          if (entry == null) {
            throw new ZipException("Missing doc.kml");
          }
          isKmlFound = "doc.kml".equals(entry.getName());
        }
      }
      final KmlDocument document = (KmlDocument) new KmlElementFactory().setKeepCdata(
          true).parse(input, null);
      // The document is measured here, before it is returned.
      document.measure();
      return document;
    }
    finally {
      // Closing the zip wrapper also closes the stream it wraps.
      input.close();
    }
  }

  @Override
  protected void onFailure (final Throwable t) {
    super.onFailure(t);
    final MapBaseActivity activity = (MapBaseActivity) getContext();
    activity.finish();
  }

  @Override
  protected void onCancelled () {
    super.onCancelled();
    final MapBaseActivity activity = (MapBaseActivity) getContext();
    activity.finish();
  }
}
