/*
 * Common type for the provider factory stored in ProviderHolder, met by both the boundary adapter
 * and the fallback. It creates a provider boundary object for each WebView and exposes the profile
 * store, the statics, the converter and the supported feature names.
 */
package app.webview.support;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public interface WebViewProviderFactory {
    WebViewProviderBoundaryInterface createWebView(WebView webView);
    ProfileStoreBoundaryInterface getProfileStore();
    StaticsBoundaryInterface getStatics();
    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();
    String[] getSupportedFeatures();
}
