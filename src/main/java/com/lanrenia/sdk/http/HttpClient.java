/*
 * Sends string HTTP requests through one shared Volley RequestQueue and hands each answer or
 * failure to the caller's HttpCallback. GET puts the parameters into the URL query and POST hands
 * them to Volley as form fields. Both funnel into send, which builds a StringRequest and enqueues
 * it. The queue is created and started on the first getInstance call and serves every later
 * request.
 */
package com.lanrenia.sdk.http;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 网络请求（Volley）。Answers are delivered on the main thread.
 */
public class HttpClient {

    private static HttpClient instance;

    private final RequestQueue queue;

    public interface HttpCallback {
        void onSuccess(Object response);

        void onError(Exception e);
    }

    private HttpClient() {
        // HurlStack performs the calls with HttpURLConnection; NoCache keeps no responses.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        // Without start() the dispatcher threads never run and added requests stay queued.
        queue.start();
    }

    /**
     * synchronized keeps two threads from building two queues on first use.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * The parameters go in the query string.
     */
    public void get(String url, Map<String, String> params, HttpCallback callback, boolean shouldCache) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // appendQueryParameter percent-encodes each key and value, so a value "a b" goes out as
        // a%20b.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // A null map here means getParams gives Volley no form body for the GET.
        send(Request.Method.GET, builder.build().toString(), null, callback, shouldCache);
    }

    /**
     * The parameters go in a form-encoded body.
     */
    public void post(String url, Map<String, String> params, HttpCallback callback, boolean shouldCache) {
        // The map is passed through as is; Volley form-encodes it as the request body when the
        // request is sent.
        send(Request.Method.POST, url, params, callback, shouldCache);
    }

    private void send(int method, String url, final Map<String, String> params, final HttpCallback callback,
                      boolean shouldCache) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError subtype is passed on unchanged, so PlatformSource can tell
                // timeout, network and server failures apart.
                callback.onError(error);
            }
        }) {
            // Volley calls getParams when building a POST body; overriding it is how a
            // StringRequest gets its form fields.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // With NoCache in the queue no response is stored, whatever this flag says.
        request.setShouldCache(shouldCache);
        queue.add(request);
    }
}
