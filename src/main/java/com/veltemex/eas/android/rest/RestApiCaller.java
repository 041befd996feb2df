/*
 * Runs HTTP GET and POST calls on a shared pool of daemon threads, reads the UTF-8 reply of a 2xx
 * status, and maps it with Jackson onto the class the RestResult names. callApi wraps each request
 * in a Call, which is both the Runnable given to the pool and the Cancellable handed back.
 * Call.run fetches through request, then deliver posts either the parsed object or a Throwable to
 * the main looper. Cancellation is a volatile flag checked before parsing, before posting and
 * again on the main thread. The mapper and executor are static and shared by every call.
 */
package com.veltemex.eas.android.rest;

import android.os.Handler;
import android.os.Looper;

import com.veltemex.eas.android.diagnostic.EasLogger;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Runs a REST call on a worker thread and hands the parsed reply, or the failure, to the
 * RestResult on the main thread. The callback is never called from inside callApi.
 */
public class RestApiCaller {

    /**
     * Also used as the name of each worker thread and as the log tag.
     */
    private static final String TAG = "RestApiCaller";

    public enum Method {
        GET, POST
    }

    public interface Cancellable {
        /**
         * After this returns, the RestResult of the call is not called any more.
         */
        void cancel();
    }

    /**
     * Both are in milliseconds: 15 s to connect and 30 s of waiting on a read; expiry reaches run
     * as a SocketTimeoutException.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /** Hosts given as a bare IPv4 or IPv6 literal, i.e. the panel found on the LAN. */
    private static final Pattern IP_LITERAL = Pattern.compile("^(\\d{1,3}(\\.\\d{1,3}){3}|\\[?[0-9a-fA-F:]*:[0-9a-fA-F:.]*\\]?)$");

    /**
     * Unknown properties are ignored, so a reply carrying extra fields still maps onto the
     * response class.
     */
    private static final ObjectMapper sMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * A cached pool reuses an idle thread or starts a new one, so concurrent calls never wait in a
     * queue; daemon threads do not keep the process alive.
     */
    private static final Executor sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });

    private static SSLSocketFactory sLanSocketFactory;

    /**
     * A null JSONObject becomes a null body, which a POST sends as an empty string.
     */
    public static Cancellable callApi(Method method, String url, JSONObject body, RestResult result) {
        return callApi(method, url, body == null ? null : body.toString(), result, null);
    }

    public static Cancellable callApi(Method method, String url, String body, RestResult result) {
        return callApi(method, url, body, result, null);
    }

    /**
     * The body is sent as JSON when it starts with "{", otherwise as a form-encoded string. GET
     * sends no body. Header values are trimmed.
     */
    public static Cancellable callApi(Method method, String url, String body, RestResult result,
                                      Map<String, String> headers) {
        // The call may start before the caller holds the Cancellable; cancelling only stops the
        // callback and does not abort the HTTP exchange.
        Call call = new Call(method, url, body, result, headers);
        sExecutor.execute(call);
        return call;
    }

    private static class Call implements Runnable, Cancellable {
        private final Method mMethod;
        private final String mUrl;
        private final String mBody;
        private final RestResult mResult;
        private final Map<String, String> mHeaders;
        /**
         * Volatile because cancel() is called from the main thread while run reads the flag on a
         * worker.
         */
        private volatile boolean mCancelled = false;

        Call(Method method, String url, String body, RestResult result, Map<String, String> headers) {
            mMethod = method;
            mUrl = url;
            mBody = body;
            mResult = result;
            mHeaders = headers;
        }

        @Override
        public void cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            Object response = null;
            Throwable error = null;
            try {
                String reply = request(mMethod, mUrl, mBody, mHeaders);
                // When no one will receive the result, parsing is skipped and both response and
                // error stay null.
                if (mResult != null && !mCancelled) {
                    response = sMapper.readValue(reply, mResult.getResponseClass());
                    // Jackson returns null for a reply that is just the JSON literal null, and
                    // that case is reported as an error.
                    if (response == null) {
                        error = new IOException("empty response");
                    }
                }
            } catch (SocketTimeoutException e) {
                // Gives the callback the fixed message "timeout" and keeps the platform exception
                // as the cause.
                SocketTimeoutException timeout = new SocketTimeoutException("timeout");
                timeout.initCause(e);
                error = timeout;
            } catch (Exception e) {
                // Wraps exceptions that have no message, so getMessage() is never null; a bare
                // NullPointerException becomes IOException("java.lang.NullPointerException").
                error = e.getMessage() != null ? e : new IOException(e.toString(), e);
            }
            // The callback gets a response or an error, never both.
            if (error != null) {
                response = null;
            }
            deliver(response, error);
            // The failure is logged after posting, and even when the call was cancelled.
            if (error != null) {
                EasLogger.w(TAG, "call failed: " + mUrl + ": " + error.getMessage());
            }
        }

        /**
         * The first check avoids posting at all; the check inside the Runnable catches a cancel
         * that lands between posting and running.
         */
        private void deliver(final Object response, final Throwable error) {
            if (mResult == null || mCancelled) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread, where cancel() is called.
                    if (!mCancelled) {
                        mResult.postResult(response, error);
                    }
                }
            });
        }
    }

    /**
     * Returns the body of a 2xx reply as a UTF-8 string; any other status throws, e.g.
     * IOException("HTTP 404").
     */
    private static String request(Method method, String urlStr, String body, Map<String, String> headers)
            throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            if (conn instanceof HttpsURLConnection && IP_LITERAL.matcher(url.getHost()).matches()) {
                // The LAN panel has a self-signed certificate and is reached by its IP.
                HttpsURLConnection https = (HttpsURLConnection) conn;
                https.setSSLSocketFactory(getLanSocketFactory());
                https.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // A null header value is sent as an empty string, and values are trimmed, so "
                    // Bearer x " goes out as "Bearer x".
                    String value = entry.getValue() == null ? "" : entry.getValue().trim();
                    conn.setRequestProperty(entry.getKey(), value);
                }
            }
            // A body given with GET is dropped.
            if (method == Method.POST) {
                String text = body == null ? "" : body;
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                // The first non-blank character decides the type: "{\"a\":1}" goes as JSON, while
                // "a=1" or an empty body goes as form data.
                conn.setRequestProperty("Content-Type",
                        text.trim().startsWith("{") ? CONTENT_TYPE_JSON : CONTENT_TYPE_FORM);
                conn.setDoOutput(true);
                // The length is the UTF-8 byte count, not the character count; "é" counts as 2.
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(bytes);
                    os.flush();
                } finally {
                    os.close();
                }
            }
            // Sends the request if it has not gone yet and reads the status line.
            int code = conn.getResponseCode();
            // Any status outside 200–299, such as 404 or 500, ends the call, and the error body is
            // not read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream is = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is buffered in memory before being decoded.
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                is.close();
            }
        } finally {
            // Runs on every path, including thrown exceptions, so the connection is always
            // released.
            conn.disconnect();
        }
    }

    /**
     * Trusts any certificate; used only for hosts given as an IP literal.
     */
    private static synchronized SSLSocketFactory getLanSocketFactory() throws IOException {
        if (sLanSocketFactory == null) {
            TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustAll, new java.security.SecureRandom());
                sLanSocketFactory = context.getSocketFactory();
            } catch (Exception e) {
                throw new IOException("TLS setup failed: " + e, e);
            }
        }
        return sLanSocketFactory;
    }
}
