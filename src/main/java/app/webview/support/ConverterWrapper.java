/*
 * Wraps the support library's webkit-to-compat converter and turns handlers from the boundary side
 * into platform objects.
 */
package app.webview.support;

import android.webkit.SafeBrowsingResponse;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public final class ConverterWrapper {

    public final WebkitToCompatConverterBoundaryInterface converter;

    public ConverterWrapper(WebkitToCompatConverterBoundaryInterface converter) {
        this.converter = converter;
    }

    public final SafeBrowsingResponse toSafeBrowsingResponse(InvocationHandler responseBoundary) {
        // The converter returns an untyped object; the cast assumes it is a platform
        // SafeBrowsingResponse and throws ClassCastException otherwise.
        return (SafeBrowsingResponse) converter.convertSafeBrowsingResponse(responseBoundary);
    }
}
