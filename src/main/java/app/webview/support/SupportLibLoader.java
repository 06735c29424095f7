/*
 * Finds the WebView support-library glue inside the installed WebView and exposes it through two
 * lazily initialised holders. loadFactoryHandler chooses the WebView's class loader, loads the
 * glue's reflection utility through it, and returns the handler that its static factory method
 * creates. ProviderHolder wraps that handler in a typed proxy and an adapter, or uses a fallback
 * when the glue class is absent. ConverterHolder builds on ProviderHolder's factory, so touching
 * it first initialises ProviderHolder. The JVM runs each holder's static block once, on first use.
 */
package app.webview.support;

import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.boundary.BoundaryInterfaceUtil;
import app.dispatch.WebViewProviderFactoryAdapter;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public class SupportLibLoader {

    private SupportLibLoader() {
    }

    public static InvocationHandler loadFactoryHandler() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object factory;
        ClassLoader cl;
        if (Build.VERSION.SDK_INT >= 28) {
            cl = WebViewClassLoaders.getClassLoader();
        } else {
            // Older platforms expose the provider factory only through a hidden static method.
            try {
                Method getFactoryMethod = WebView.class.getDeclaredMethod("getFactory");
                getFactoryMethod.setAccessible(true);
                factory = getFactoryMethod.invoke(null);
                cl = factory.getClass().getClassLoader();
            } catch (NoSuchMethodException |
                    InvocationTargetException |
                    IllegalAccessException e) {
                // This wrap is unchecked, so ProviderHolder's catch clauses do not intercept it
                // and it escapes that static block.
                throw new RuntimeException(e);
            }
        }
        // Passing initialize=false loads the class without running its static initialiser; the
        // initialiser runs when createMethod is invoked.
        Class<?> reflectUtilClass = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, cl);
        Method createMethod = reflectUtilClass.getDeclaredMethod("createWebViewProviderFactory");
        return (InvocationHandler) createMethod.invoke(null);
    }

    public static class ProviderHolder {
        public static final WebViewProviderFactory factory;

        private ProviderHolder() {
        }

        static {
            WebViewProviderFactory tempFactory;
            try {
                InvocationHandler loaderHandler = loadFactoryHandler();
                WebViewProviderFactoryBoundaryInterface realFactory = (WebViewProviderFactoryBoundaryInterface) BoundaryInterfaceUtil.createProxy(WebViewProviderFactoryBoundaryInterface.class, loaderHandler);
                tempFactory = new WebViewProviderFactoryAdapter(realFactory);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // Any exception escaping a static block surfaces as ExceptionInInitializerError on
                // first use, and later uses of ProviderHolder then fail with NoClassDefFoundError.
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                // The installed WebView has no support library glue.
                tempFactory = new FallbackProviderFactory();
            }
            factory = tempFactory;
        }
    }

    public static class ConverterHolder {
        public static final ConverterWrapper converter;

        private ConverterHolder() {
        }

        static {
            converter = new ConverterWrapper(ProviderHolder.factory.getWebkitToCompatConverter());
        }
    }
}
