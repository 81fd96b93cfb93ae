package app.util;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The one OkHttp client of the link loaders. Every request is asynchronous; its callback runs on
 * an OkHttp thread: a 2xx reply goes to onSuccess with the body text, an I/O error or any other
 * reply to onFailure2 (with the response when there is one).
 */
public class HttpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final HttpClient instance = new HttpClient();

    public final OkHttpClient client = new OkHttpClient.Builder().build();

    public static HttpClient getInstance() {
        return instance;
    }

    /** The reply of one request. */
    public interface ResponseCallback {
        void onSuccess(Call call, Response response, String body);

        void onFailure2(Call call, Exception e, Response response);
    }

    /** The same callback under the name some callers use. */
    public interface ResultListener extends ResponseCallback {
    }

    /** The same callback under the name some callers use. */
    public interface Callback extends ResponseCallback {
    }

    /** A GET of {@code url} without headers, sent by {@link #get(TargetWrapper)}. */
    public static class TargetWrapper {
        public final String url;
        public final ResponseCallback callback;

        public TargetWrapper(String url, ResponseCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    public static void get(TargetWrapper target) {
        getInstance().getAsync(target.url, new HashMap<String, String>(), target.callback);
    }

    public void getAsync(String url, Map<String, String> headers, ResponseCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        enqueue(builder.build(), callback);
    }

    /** POSTs {@code params} as a form. */
    public void postAsync(String url, Map<String, String> params, Map<String, String> headers,
                          ResponseCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        post(url, form.build(), headers, callback);
    }

    public void post(String url, RequestBody body, Map<String, String> headers, ResponseCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        addHeaders(builder, headers);
        enqueue(builder.build(), callback);
    }

    /** {@code params} as a JSON object body. */
    public RequestBody jsonBody(Map<String, String> params) {
        return RequestBody.create(JSON, new JSONObject(params).toString());
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    private void enqueue(Request request, final ResponseCallback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure2(call, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    try {
                        callback.onFailure2(call, new IOException("HTTP " + response.code()), response);
                    } finally {
                        response.close();
                    }
                    return;
                }
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? null : responseBody.string();
                } catch (IOException e) {
                    callback.onFailure2(call, e, response);
                    return;
                }
                callback.onSuccess(call, response, body);
            }
        });
    }
}
