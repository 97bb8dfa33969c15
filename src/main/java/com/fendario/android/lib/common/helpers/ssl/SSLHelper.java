/*
 * Hands out HTTP clients and HTTPS connections. When the app is debuggable it prefers objects
 * built by a DebugSSLHelper class found by reflection, and otherwise uses SecureSSLHelper. Each
 * public getter checks isDebug first. In debug mode it calls the debug method through
 * callDebugSSLMethod, directly or via callDebugSSLMethodSafe, and keeps the result only if it has
 * the expected type. A missing class or method, a failing call or a wrong return type therefore
 * all fall back to SecureSSLHelper. Only getHttpsURLConnection lets an IOException thrown by the
 * debug method reach the caller.
 */
package com.fendario.android.lib.common.helpers.ssl;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.fendario.android.lib.common.helpers.DebugHelper;
import com.fendario.android.lib.common.utils.TALog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.HttpClient;

public class SSLHelper 
{  
    public static HttpClient getHttpClient(Context context) {
        HttpClient httpClient = null;
        if (isDebug(context)) {
            Object httpClientObj = callDebugSSLMethodSafe("getHttpClient");
            // instanceof is false for null, so every failure that leaves a null result lands in
            // the SecureSSLHelper branch.
            if (httpClientObj instanceof HttpClient) {
                TALog.d("getHttpClient using debug variant");
                httpClient = (HttpClient) httpClientObj;
            } else {
                httpClient = SecureSSLHelper.getHttpClient();
            }
        } else {
            httpClient = SecureSSLHelper.getHttpClient();
        }
        return httpClient;
    }
    
    public static AsyncHttpClient getAsyncHttpClient(Context context) {
        AsyncHttpClient asyncHttpClient = null;
        if (isDebug(context)) {
            Object httpClientObj = callDebugSSLMethodSafe("getAsyncHttpClient");
            if (httpClientObj instanceof AsyncHttpClient) {
                TALog.d("getAsyncHttpClient using debug variant");
                asyncHttpClient = (AsyncHttpClient) httpClientObj;
            } else {
                asyncHttpClient = SecureSSLHelper.getAsyncHttpClient();
            }
        } else {
            asyncHttpClient = SecureSSLHelper.getAsyncHttpClient();
        }
        return asyncHttpClient;
    }
    
    public static HttpsURLConnection getHttpsURLConnection(Context context, URL url) throws IOException {
        HttpsURLConnection httpsConnection = null;
        if (isDebug(context)) {
            Object httpsConnectionObj = null;
            try {
                // Called directly rather than through callDebugSSLMethodSafe so that an
                // IOException thrown inside the debug method can be passed on to the caller; any
                // other exception is only logged and the secure variant is used.
                httpsConnectionObj = callDebugSSLMethod("getHttpsURLConnection", url);
            } catch (Exception e) {
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
                TALog.i("Unable to call debug ssl method:", e);
            }
            if (httpsConnectionObj instanceof HttpsURLConnection) {
                TALog.d("getHttpsURLConnection using debug variant");
                httpsConnection = (HttpsURLConnection) httpsConnectionObj;
            } else {
                httpsConnection = SecureSSLHelper.getHttpsURLConnection(url);
            }
        } else {
            httpsConnection = SecureSSLHelper.getHttpsURLConnection(url);
        }
        return httpsConnection;
    }
    
    /**
     * A null context counts as not debuggable, so no reflection is attempted.
     */
    private static boolean isDebug(Context context) {
        return context != null && DebugHelper.isApplicationDebuggable(context);
    }
    
    private static Object callDebugSSLMethodSafe(String methodName) {
        Object result = null;
        try {
            result = callDebugSSLMethod(methodName, null);
        } catch (Exception e) {
            TALog.i("Unable to call debug ssl method:", e);
        }
        return result;
    }
    
    // use reflection to call the DebugSSLHelper class, which is looked up by name at runtime
    private static Object callDebugSSLMethod(String methodName, Object arg) throws Exception 
    {
        Object result = null;
        try {
            // The class name is built from SSLHelper's own package, so DebugSSLHelper must sit
            // beside it. When it is absent, Class.forName throws ClassNotFoundException, which is
            // not caught here and goes to the caller.
            Class<?> debugSSLClass = Class.forName(SSLHelper.class.getPackage().getName() + ".DebugSSLHelper");
            if (arg != null) {
                // The parameter type comes from the argument's runtime class, so the target method
                // must declare exactly that type; for a URL argument that is URL.
                Method method = debugSSLClass.getMethod(methodName, arg.getClass());
                if (method != null) {
                    // Invoked with a null receiver, so the debug method must be static.
                    result = method.invoke(null, arg);
                    return result;
                }
            } else {
                Method method = debugSSLClass.getMethod(methodName);
                if (method != null) {
                    result = method.invoke(null);
                    return result;
                }
            }
            // method was null
            TALog.i("Unable to call debug ssl method");
        } catch (NoSuchMethodException me) { 
            TALog.i("Unable to call debug ssl method:", me);
        } catch (IllegalAccessException ie) {
            TALog.i("Unable to call debug ssl method:", ie);
        } catch (InvocationTargetException e) {
            // Unwraps the exception thrown by the debug method itself so callers see, for example,
            // the IOException rather than the reflection wrapper; an Error cause is only logged
            // and null is returned.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            TALog.i("Unable to call debug ssl method:", e);
        }
        return result;
    }
}
