package app.util;

import android.annotation.SuppressLint;
import android.net.Uri;

public class DocumentViewer {
	@SuppressLint("DefaultLocale")
	public static boolean isPdf(String url) {
		// Matches only a literal ".pdf" ending, so a URL with a query string or fragment after it
		// is not detected; a null url throws.
		return url.toLowerCase().endsWith(".pdf");
	}

	/**
	 * Builds a viewer URI for a document with URL as parameter.
	 * 
	 * @return URI
	 */
	public static Uri buildViewerUri(String url) {
		// The document URL is passed as an encoded query parameter, so its own query string
		// survives intact.
		Uri.Builder b = Uri.parse("http://docs.google.com/gview").buildUpon();
		b.appendQueryParameter("embedded", "true");
		b.appendQueryParameter("url", url);
		return b.build();
	}
}
