/*
 * Stand-in for the HTTP library the SDK was built on: runs requests over HttpURLConnection on
 * worker threads and hands each result to its callback on the main looper. After stop() no
 * further result is delivered.
 */
package f1;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import z0.HttpMethod;

public class RequestQueue {
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
    }

    @SuppressWarnings("unchecked")
    public <T> void add(final int what, final Request<T> request, final ResponseCallback<T> callback) {
        deliver(() -> callback.onStart(what));
        executor.execute(() -> {
            boolean ok;
            String body;
            try {
                HttpURLConnection connection = open(request);
                ok = connection.getResponseCode() / 100 == 2;
                body = read(ok ? connection.getInputStream() : connection.getErrorStream());
                connection.disconnect();
            } catch (IOException e) {
                ok = false;
                body = null;
            }
            final Response<T> response = new Response<>((T) body);
            final boolean succeeded = ok;
            deliver(() -> {
                if (succeeded) {
                    callback.onSucceed(what, response);
                } else {
                    callback.onFailed(what, response);
                }
                callback.onFinish(what);
            });
        });
    }

    public void stop() {
        stopped = true;
        executor.shutdown();
    }

    private void deliver(final Runnable runnable) {
        mainHandler.post(() -> {
            if (!stopped) {
                runnable.run();
            }
        });
    }

    private static HttpURLConnection open(Request<?> request) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : request.params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        boolean post = request.method == HttpMethod.POST;
        String url = request.url;
        if (!post && form.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(escape(url)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(request.method.name());
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** Percent-encodes what a URL cannot carry (spaces, quotes, non-ASCII); escapes already there stay. */
    private static String escape(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
                out.append((char) c);
            } else {
                out.append(String.format("%%%02X", c));
            }
        }
        return out.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
