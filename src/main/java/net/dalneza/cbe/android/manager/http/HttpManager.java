package net.dalneza.cbe.android.manager.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one request to the CBE Server off the main thread: tag, state, flag, session and data as
 * form fields of a POST. The listener is called on the main thread with the tag.
 */
public class HttpManager {

    private String _url;
    private HttpManagerListener _listener;
    private int _timeOut = 30000;
    private String _tag;
    private String _body;

    public HttpManager(String url, HttpManagerListener listener) {
        _url = url;
        _listener = listener;
    }

    public void SetConnectionTimeOut(int timeOut) {
        _timeOut = timeOut;
    }

    public void setData(String tag, String state, String flag, String session, String data) {
        _tag = tag;
        _body = "tag=" + encode(tag) + "&state=" + encode(state) + "&flag=" + encode(flag)
                + "&session=" + encode(session) + "&data=" + encode(data);
    }

    public void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String content = post();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _listener.OnResponse(_tag, content);
                        }
                    });
                } catch (final Exception ex) {
                    final String info = "Gagal menghubungi CBE Server: " + ex.getMessage();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _listener.OnError(_tag, info, ex);
                        }
                    });
                }
            }
        }).start();
    }

    private String post() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
        try {
            conn.setConnectTimeout(_timeOut);
            conn.setReadTimeout(_timeOut);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStream os = conn.getOutputStream();
            os.write(_body.getBytes("UTF-8"));
            os.close();

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + code + " " + conn.getResponseMessage());

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1)
                bos.write(buffer, 0, n);
            is.close();

            return bos.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
