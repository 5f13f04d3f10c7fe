/*
 * Decides per navigation whether the WebView keeps a URL. http and https return false, so the
 * WebView loads them itself. Every other scheme becomes an Intent started from the stored context,
 * and true is returned so the WebView leaves it alone.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

/**
 * WebViewClient for the app's web pages: http(s) pages load in the WebView, other schemes
 * (market:, mailto:, intent links) are handed to the system.
 */
public class WebViewClientBase extends WebViewClient {
    protected final Context context;

    public WebViewClientBase(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        // A link that fails to parse or that no app handles is dropped silently; true is still
        // returned, so the WebView does not navigate.
        try {
            Intent intent = "intent".equalsIgnoreCase(scheme)
                    ? parseIntentLink(uri) : new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
        }
        return true;
    }

    private static Intent parseIntentLink(Uri uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // With component and selector cleared, the intent is resolved only among apps that accept
        // BROWSABLE intents.
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }
}
