/*
 * Shows one named HTML help page from the server in a WebView. The caller sets the page name with
 * setPageName before the page is shown, and the name survives recreation through the saved
 * instance state. onActivityCreated builds the URL from the debug base URL or the account's root
 * URL. HelpWebViewClient keeps custom-help links inside the WebView and sends every other link to
 * an external VIEW intent.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import toolbar.ToolbarConfig;
import app.util.DocumentViewer;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.NovoAccount;
import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.NovoSession;
import com.welviro.sdk.rest.RestConfiguration;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

public class HelpWebFragment extends ApplicationPage {
	@UIOutlet(R.id.web_view)
	private WebView webView;

	private String pageName;

	private class HelpWebViewClient extends WebViewClient {
		/**
		 * A null URL, or one under the custom help path, counts as internal and loads in place.
		 */
		private boolean isInternalUrl(String url) {
			return url == null || url.contains("oetouch/HTML/CustomHelp");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Check if internal url.
			if(isInternalUrl(url)) {
				return false;
			} else {
				Uri docUri = null;
				// PDF links are rewritten by DocumentViewer.buildViewerUri; all other links are
				// parsed unchanged.
				if(DocumentViewer.isPdf(url)) {
					docUri = DocumentViewer.buildViewerUri(url);
				} else {
					docUri = Uri.parse(url);
				}

				// Launch a view intent for this.
				Intent intent = new Intent(Intent.ACTION_VIEW, docUri);
				startActivity(intent);

				// Returning true stops the WebView from loading the URL itself, since another
				// activity handles it.
				return true;
			}
		}
	}

	@Override
	protected void configureToolbar(ToolbarConfig config) {
		if(pageName == null) {
			config.setTitle(R.string.title_help);
		} else {
			// The toolbar title drops the extension, so "Contact Us.html" becomes "Contact Us".
			int lastPeriodIndex = pageName.lastIndexOf('.');
			String toolbarTitle = pageName;
			if(lastPeriodIndex >= 0) {
				toolbarTitle = pageName.substring(0, lastPeriodIndex);
			}
			config.setTitle(toolbarTitle);
		}
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	private void loadHelpPage(String page) {
		String baseUrl = null;

		// First, let's get the active account so we can determine the environment.
		NovoSession session = NovoSession.getInstance();
		if(session != null) {
			NovoAccount account = session.getAccount();
			RestConfiguration cfg = NovoSdk.getConfiguration();
			// A debug base URL takes precedence over the account's root URL.
			if(cfg.getDebugBaseUrl() != null) {
				baseUrl = cfg.getDebugBaseUrl();

				// The debug base URL points at the API; strip the API path.
				int indexOfAPI = baseUrl.lastIndexOf("innovo/api");
				// Everything from the last "innovo/api" on is cut, so "X/innovo/api/v1" becomes
				// "X/".
				if(indexOfAPI >= 0) {
					baseUrl = baseUrl.substring(0, indexOfAPI);
				}
			} else {
				if(account != null) {
					baseUrl = account.getActiveRootURL();
				}
			}
		}


		// Without a session or any base URL nothing is loaded, and the WebView stays blank.
		if(baseUrl == null) {
			return;
		}


		Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
		uriBuilder.appendEncodedPath("innovo/cc/oetouch/HTML/CustomHelp");
		// appendPath encodes the page name, so the space in "Contact Us.html" is escaped. The
		// fixed prefix is appended already encoded.
		uriBuilder.appendPath(page);

		webView.loadUrl(uriBuilder.build().toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
										Bundle savedInstanceState) {
		View contentView = inflateView(inflater, container, R.layout.simple_web_view);
		webView.setWebViewClient(new HelpWebViewClient());
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The page loads only once a name is known, whether from setPageName or from restored
		// state.
		if(pageName != null) {
			loadHelpPage(pageName);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			// onCreate runs before onActivityCreated, so a restored name is in place when the page
			// is loaded.
			pageName = savedInstanceState.getString("html_help_page_name");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(pageName != null) {
			outState.putString("html_help_page_name", pageName);
		}
	}
}
