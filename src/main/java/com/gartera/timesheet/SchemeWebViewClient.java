/*
 * Intercepts link navigation in a WebView and dispatches each link by its URL scheme. activity:
 * links start an activity named by class. intent: links are parsed into an Intent and started.
 * file: links stay in the WebView, and any other scheme is handed to ACTION_VIEW. Every
 * intercepted case returns true, so the WebView does not load that URL itself.
 */
package com.gartera.timesheet;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class SchemeWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading (WebView view, String url) {
        final Context context = view.getContext();
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        if (SCHEME_ACTIVITY.equals(scheme)) {
            try {
                String className = uri.getSchemeSpecificPart();
                // A leading dot means a class in the app's own package; for example, activity:.Foo
                // becomes the package name followed by .Foo.
                if (className.startsWith("."))
                    className = view.getContext().getPackageName() + className;
                context.startActivity(new Intent(context, Class.forName(className)));
            }
            catch (final Exception ex) {
                Log.e("AssetsWebViewClient", "shouldOverrideUrlLoading: "+url, ex);
            }
            return true;
        }

        if (SCHEME_INTENT.equals(scheme)) {
            try {
                // URI_INTENT_SCHEME parses the intent: URI format; only a bad URI or a missing
                // target activity is caught.
                context.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
            }
            catch (final ActivityNotFoundException ex) {
                Log.e("AssetsWebViewClient", "shouldOverrideUrlLoading: "+url, ex);
            }
            catch (final URISyntaxException ex) {
                Log.e("AssetsWebViewClient", "shouldOverrideUrlLoading: "+url, ex);
            }
            return true;
        }

        // A URL with no scheme gives null, which also differs from "file", so it goes to
        // ACTION_VIEW as well.
        if (!SCHEME_FILE.equals(scheme)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }

        // Only file URLs reach here and get the WebView's default handling.
        return super.shouldOverrideUrlLoading(view, url);
    }

    private static final String SCHEME_INTENT = "intent";
    private static final String SCHEME_ACTIVITY = "activity";
    private static final String SCHEME_FILE = "file";
}
