// Small stand-in for rxhttp.wrapper.param.RxHttp (library rxhttp, which no registry here serves).
// In the real library rxhttp-compiler generates this class from the field marked @DefaultDomain;
// this stand-in takes the place of that generated class and reads
// com.seltarix.sound.zsix.entity.ApiConfig.baseUrl directly, at request time.
package rxhttp.wrapper.param;

import android.util.Log;

import com.google.gson.Gson;
import com.seltarix.sound.zsix.entity.ApiConfig;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;

/** One request: GET with query parameters or POST with a form body; the answer is parsed with Gson. */
public final class RxHttp {

    private static final String TAG = "RxHttp";
    private static final Gson GSON = new Gson();
    private static OkHttpClient client;
    private static boolean debug;

    private final String method;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<>();

    private RxHttp(String method, String path) {
        this.method = method;
        this.path = path;
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static void setDebug(boolean debug, boolean segmentPrint) {
        // The segmentPrint flag is ignored here. In RxHttp it splits long log output into several
        // segments.
        RxHttp.debug = debug;
    }

    public static RxHttp get(String path) {
        return new RxHttp("GET", path);
    }

    public static RxHttp postForm(String path) {
        return new RxHttp("POST", path);
    }

    /** Adds a parameter; a null value is skipped. */
    public RxHttp add(String key, Object value) {
        if (value != null) params.put(key, String.valueOf(value));
        return this;
    }

    /** Sends the request on Schedulers.io() and emits the body parsed as the given class. */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> execute(type)).subscribeOn(Schedulers.io());
    }

    private <T> T execute(Class<T> type) throws IOException {
        String url = path.startsWith("http") ? path : joinDomain(ApiConfig.baseUrl, path);
        boolean useCache = RxHttpPlugins.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE;
        String key = useCache ? RxHttpPlugins.cacheKey(method, url, params) : null;
        String body;
        try {
            body = fetch(url);
        } catch (IOException e) {
            String cached = useCache ? RxHttpPlugins.readCache(key) : null;
            if (cached == null) throw e;
            if (debug) Log.d(TAG, "network failed (" + e.getMessage() + "), cached answer used for " + url);
            return parse(cached, type);
        }
        T result = parse(body, type);
        if (useCache) RxHttpPlugins.writeCache(key, body);
        return result;
    }

    private String fetch(String url) throws IOException {
        Request.Builder builder = new Request.Builder();
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(urlBuilder.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            builder.url(url).post(form.build());
        }
        Request request = builder.build();
        if (debug) Log.d(TAG, request.method() + " " + request.url() + " " + params);
        OkHttpClient okHttpClient = client != null ? client : (client = new OkHttpClient());
        try (Response response = okHttpClient.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody == null ? "" : responseBody.string();
            if (debug) Log.d(TAG, response.code() + " " + request.url() + " " + text);
            if (!response.isSuccessful()) {
                // A status outside 200..299 becomes a plain IOException here, so execute treats it
                // like a network failure and may answer from the cache. RxHttp throws
                // HttpStatusCodeException for such responses.
                throw new IOException("HTTP " + response.code() + " " + response.message() + " for " + request.url());
            }
            return text;
        }
    }

    private static <T> T parse(String body, Class<T> type) throws IOException {
        T result = GSON.fromJson(body, type);
        if (result == null) throw new IOException("Empty response body");
        return result;
    }

    private static String joinDomain(String domain, String path) {
        if (domain.endsWith("/") && path.startsWith("/")) return domain + path.substring(1);
        if (!domain.endsWith("/") && !path.startsWith("/")) return domain + "/" + path;
        return domain + path;
    }
}
