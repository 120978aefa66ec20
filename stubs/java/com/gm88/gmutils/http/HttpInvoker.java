// Stand-in for the maker's utility HTTP client: a real form POST on a background thread, answered
// on the main thread ("网络请求数据失败" on any failure). System property "gm88.http.host"
// (e.g. http://127.0.0.1:8080) replaces scheme, host and port of every request URL.
package com.gm88.gmutils.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gm88.gmutils.UCommUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpInvoker {
    private static final String TAG = "HttpInvoker";
    public static final String FAILURE = "网络请求数据失败";
    public static final String HOST_PROPERTY = "gm88.http.host";

    public interface OnResponsetListener {
        void OnResponse(String resultStr);
    }

    public void postAsync(final String url, final Map<String, String> params, final OnResponsetListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = post(url, params);
                } catch (Exception e) {
                    Log.e(TAG, "request failed " + url, e);
                    result = FAILURE;
                }
                final String answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) l.OnResponse(answer);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null && !host.isEmpty()) {
            url = host.replaceAll("/+$", "") + new URL(url).getFile();
        }
        byte[] body = UCommUtil.encode(params).getBytes("UTF-8");
        Log.d(TAG, "POST " + url + " " + params);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            int code = c.getResponseCode();
            if (code != 200) {
                Log.e(TAG, "HTTP " + code + " for " + url);
                return FAILURE;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
            in.close();
            String text = buf.toString("UTF-8");
            Log.d(TAG, "response " + text);
            return text;
        } finally {
            c.disconnect();
        }
    }
}
