// Replacement for xUtils 2's HttpUtils (not served by any registry): real HTTP with
// HttpURLConnection on a background thread; the RequestCallBack is answered on the main looper.
// GET bodies may be cached by URL (and headers) for configCurrentHttpCacheExpiry milliseconds.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Here send and download return nothing, so a running request cannot be cancelled, whereas in
 * xUtils 2 both return an HttpHandler that can cancel it.
 */
public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /** What encodeUrl percent-encodes: runs of non-ASCII characters, or of spaces. */
    private static final Pattern UNSAFE_IN_URL = Pattern.compile("[^\\x00-\\x7F]+| +");

    /** GET bodies by URL + headers: {time stored (Long), body (String)}. */
    private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

    private final int connTimeout;
    private long cacheExpiry;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    /** GET bodies fetched through this instance are kept, and reused, for that many ms (0 = off). */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.cacheExpiry = expiry;
        return this;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        final RequestParams p = params != null ? params : new RequestParams();
        String full = appendParams(url, p.getQueryParams());
        if (method == HttpRequest.HttpMethod.GET) {
            // a GET has no body: its body parameters go to the query as well
            full = appendParams(full, p.getBodyParams());
        }
        final String fullUrl = full;
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();

        final String cacheKey = cacheKey(fullUrl, p);
        if (method == HttpRequest.HttpMethod.GET && cacheExpiry > 0) {
            String cached = cached(cacheKey, cacheExpiry);
            if (cached != null) {
                postSuccess(main, callBack, cached);
                return;
            }
        }
        final long expiry = cacheExpiry;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(method, fullUrl, p);
                    writeBody(conn, method, p);
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        postFailure(main, callBack, code, failureText(conn, code));
                        return;
                    }
                    String body = readText(conn);
                    if (method == HttpRequest.HttpMethod.GET && expiry > 0) {
                        synchronized (CACHE) {
                            CACHE.put(cacheKey, new Object[]{System.currentTimeMillis(), body});
                        }
                    }
                    postSuccess(main, callBack, body);
                } catch (Exception e) {
                    postFailure(main, callBack, 0, String.valueOf(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** GETs url into the file target. autoResume and autoRename are accepted but the whole file is always fetched anew. */
    public void download(final String url, final String target, boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                File file = new File(target);
                try {
                    conn = open(HttpRequest.HttpMethod.GET, url, new RequestParams());
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        postFailure(main, callBack, code, failureText(conn, code));
                        return;
                    }
                    File dir = file.getAbsoluteFile().getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    // The target is always opened anew, so any earlier part of it is overwritten.
                    // In xUtils 2, autoResume sends a Range request and appends to the partial
                    // file, and autoRename takes the file name from the response's
                    // Content-Disposition header.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // No progress is reported while copying, because onLoading is never called
                        // here, whereas xUtils 2 reports transfer progress through onLoading.
                        copy(in, out);
                    } finally {
                        out.close();
                        in.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (Exception e) {
                    file.delete();
                    postFailure(main, callBack, 0, String.valueOf(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams p) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
        conn.setConnectTimeout(connTimeout);
        conn.setReadTimeout(connTimeout);
        conn.setUseCaches(false);
        conn.setRequestMethod(method.name());
        for (String[] h : p.getHeaders()) {
            conn.addRequestProperty(h[0], h[1]);
        }
        return conn;
    }

    private static void writeBody(HttpURLConnection conn, HttpRequest.HttpMethod method, RequestParams p)
            throws IOException {
        if (method == HttpRequest.HttpMethod.GET) {
            return;
        }
        byte[] body;
        if (p.getStream() != null) {
            String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            for (String[] f : p.getBodyParams()) {
                bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                        + "\"\r\n\r\n" + (f[1] == null ? "" : f[1]) + "\r\n").getBytes("UTF-8"));
            }
            bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getStreamName()
                    + "\"; filename=\"" + p.getStreamFileName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n")
                    .getBytes("UTF-8"));
            copy(p.getStream(), bos);
            bos.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            body = bos.toByteArray();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        } else {
            String form = appendParams("", p.getBodyParams());
            body = (form.startsWith("?") ? form.substring(1) : form).getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private static String appendParams(String url, List<String[]> params) {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf('?') < 0) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean first = true;
        for (String[] kv : params) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(encode(kv[0])).append('=').append(encode(kv[1]));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Percent-encodes, as UTF-8, the non-ASCII characters and spaces of url; ASCII stays as it is. */
    private static String encodeUrl(String url) {
        Matcher m = UNSAFE_IN_URL.matcher(url);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, encode(m.group()).replace("+", "%20"));
        }
        return m.appendTail(sb).toString();
    }

    private static String cacheKey(String url, RequestParams p) {
        StringBuilder sb = new StringBuilder(url);
        for (String[] h : p.getHeaders()) {
            sb.append('\n').append(h[0]).append(": ").append(h[1]);
        }
        return sb.toString();
    }

    private static String cached(String key, long expiry) {
        synchronized (CACHE) {
            Object[] entry = CACHE.get(key);
            if (entry == null) {
                return null;
            }
            if (System.currentTimeMillis() - (Long) entry[0] >= expiry) {
                CACHE.remove(key);
                return null;
            }
            return (String) entry[1];
        }
    }

    private static String readText(HttpURLConnection conn) throws IOException {
        String charset = "UTF-8";
        String type = conn.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring(8).replace("\"", "").trim();
                }
            }
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos);
            return new String(bos.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    private static String failureText(HttpURLConnection conn, int code) {
        InputStream err = conn.getErrorStream();
        if (err != null) {
            try {
                copy(err, new ByteArrayOutputStream());
                err.close();
            } catch (IOException ignored) {
                // the status is what counts
            }
        }
        String msg = null;
        try {
            msg = conn.getResponseMessage();
        } catch (IOException ignored) {
            // fall back to the bare status
        }
        return msg != null ? msg : "HTTP " + code;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    private static <T> void postSuccess(Handler main, final RequestCallBack<T> callBack, final T result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>(result));
            }
        });
    }

    private static void postFailure(Handler main, final RequestCallBack<?> callBack, final int code, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(new HttpException(code, msg), msg);
            }
        });
    }
}
