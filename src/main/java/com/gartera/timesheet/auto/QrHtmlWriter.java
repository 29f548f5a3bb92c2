/*
 * Encodes a URI as a QR code and writes it to an app-private HTML file. The page inlines a
 * stylesheet from a raw resource, embeds the code as a base64 PNG data URI, and ends with a byline
 * linking to the app's market page. The context is held weakly, so getContext throws once it has
 * been collected, and writeHtml returns null when encoding or writing fails.
 */
package com.gartera.timesheet.auto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.gartera.android.util.FileUtils;
import com.gartera.timesheet.RawResourceIds;
import com.gartera.timesheet.ResourceIds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.zip.Deflater;

public class QrHtmlWriter {

	public final WeakReference contextRef;

	public QrHtmlWriter(Context context) {
		contextRef = new WeakReference(context);
	}

	private void writeStylesheet(Writer out) throws IOException {
		final Resources res = getContext().getResources();
		final Reader in = new InputStreamReader(res.openRawResource(RawResourceIds.stylesheet), "UTF-8");
		try {
			FileUtils.copyText(in, out);
		}
		finally {
			in.close();
		}
	}

	private void writeQrImage(Writer out, QRCode qrCode) throws IOException {
		ByteMatrix matrix = qrCode.getMatrix();
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Each QR module becomes an 8x8 block of a 1-bit greyscale image; for example, a 21x21
		// matrix gives a 168x168 PNG.
		PngEncoder png = new PngEncoder(width * 8, height * 8, 1, 0);
		png.strategy = Deflater.DEFAULT_STRATEGY;
		for (int y = height - 1; y >= 0; y--) {
			for (int x = width - 1; x >= 0; x--) {
				// Only modules with value 0 are set to 1, which is white in 1-bit greyscale; set
				// modules keep the zero bytes the pixel buffer starts with, so they stay black.
				if (matrix.get(x, y) == 0) {
					for (int py = y * 8 + 8 - 1; py >= y * 8; py--) {
						for (int px = x * 8 + 8 - 1; px >= x * 8; px--) {
							png.setPixel(px, py, 0x01);
						}
					}
				}
			}
		}
		ByteArrayOutputStream pngOut = new ByteArrayOutputStream();
		// The PNG is base64-encoded as it is written, and closing it (close=true) flushes the
		// encoder's final bytes into pngOut before it is read.
		png.writeTo(new Base64OutputStream(pngOut, Base64.NO_WRAP), true);
		// The padding is 6 modules of 8 pixels, 48px, between the border and the code.
		out.append("<img style=\"border:1px solid #000;padding:").append(Integer.toString(6 * 8))
				.append("px;\" src=\"data:image/png;base64,")
				.append(pngOut.toString("US-ASCII")).append("\"/>");
	}

	@SuppressLint("WorldReadableFiles")
	public File writeHtml(String backupUri) {
		final Context context = getContext();
		try {
			QRCode qrCode = Encoder.encode(backupUri, ErrorCorrectionLevel.L);
			String filename = context.getString(ResourceIds.filename_qrcode_html);
			Writer out = new OutputStreamWriter(context.openFileOutput(filename,
					Context.MODE_PRIVATE));
			try {
				out.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><style type=\"text/css\">\n");
				writeStylesheet(out);
				out.append("</style></head><body class=\"center\">\n");
				writeQrImage(out, qrCode);
				String appName = "<a href=\""
						+ context.getString(ResourceIds.market_web_uri, context.getPackageName())
						+ "\">" + context.getText(ResourceIds.application_name) + "</a>";
				out.append("<p><small>")
						.append(context.getString(ResourceIds.report_byline, appName))
						.append("</small></p>\n</body></html>\n");
			}
			finally {
				// Closing in finally releases the file even if writing fails; the IOException
				// still reaches the catch below, and null is returned.
				out.close();
			}
			return new File(context.getFilesDir(), filename);
		}
		catch (IOException e) {
			Log.d("QRCodeWriter", "Failed to write QR Code", e);
		}
		catch (WriterException e) {
			Log.d("QRCodeWriter", "Failed to encode QR Code", e);
		}
		return null;
	}

	public String getContentType() {
		return "text/html";
	}

	public Context getContext() {
		Context context = (Context) contextRef.get();
		if (null == context)
			throw new IllegalStateException("Context lost");
		return context;
	}

}
