/*
 * Wraps a lazily built, shared OkHttp client to send GET, JSON POST and multipart upload requests
 * to the app's server. Calls either block and return the body as a string, or are enqueued and
 * report through ResponseCallback on the main thread. Relative paths are joined to baseUrl, query
 * parameters are appended, and the app's stored request headers are added to every request except
 * fetchSync's. Blocking calls return null on failure and a synthetic JSON error for HTTP 413.
 * Those that carry app headers also show a login toast on HTTP 401 and, when asked, store the
 * authorization header of a successful reply as the auth token.
 */
package com.test.Utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.reporting.errors.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient {

    /**
     * Receives async results. The id is the one given when the call was enqueued, and enqueueCall
     * invokes both methods on the main thread.
     */
    public interface ResponseCallback {
        public void onSuccess(final int id, final String response_string);

        public void onError(final int id, final Exception e);
    }

    /**
     * Media type of the body built by both JSON POST methods.
     */
    public final static MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    // The system property "api.base.url" (e.g. "http://localhost:PORT/") points the app at another server.
    public static String baseUrl = System.getProperty("api.base.url", "http://kidsapp.example/");

    /**
     * to resolve whether a URL is relative or not, and resolve based on baseUrl
     * */
    protected static String resolveUrl(String url)
    {
        // Anything beginning with "http" (which includes "https") is taken as absolute and
        // returned unchanged. For a relative path, one leading slash is removed, '#' and spaces
        // are percent-encoded and baseUrl is prefixed, so "/feed item#2" becomes baseUrl +
        // "feed%20item%232".
        if(!url.startsWith("http") && !url.startsWith("https"))
        {
            if(url.startsWith("/"))
                url = url.substring(1);
            url = url.replaceAll("#", "%23").replace(" ", "%20");
            url= baseUrl+ url;
        }
        return url;
    }

    /**
     * @param url for the connection.
     * @param operation 1 for a GET request, 2 for a JSON POST request
     */
    public static String sendRequest(String url, int operation,
                                     JSONObject jobj) {

        // Google APIs URLs and URLs already naming the app's default host are parsed as given. Any
        // other string, absolute or not, has one leading slash dropped and is appended to baseUrl.
        URL castedUrl = null;
        try {

            if (url.contains("www.googleapis.com")) {
                castedUrl = new URL(url);
            } else if(!url.contains("kidsapp.example"))
            {
                if(url.startsWith("/")) url = url.replaceFirst("/", "");
                castedUrl = new URL(baseUrl+url);
            }
            else
            {
                castedUrl = new URL(url);
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        String response = null;
        // Operation 1 goes through getString, which adds the stored app headers. Operation 2 posts
        // the JSON object, or {} when it is null, without saving response headers. Any other value
        // sends nothing and returns null.
        if (operation == 1) {
            response = getString(castedUrl.toString());
        } else if (operation == 2) {

            if(jobj == null)
                jobj = new JSONObject();
            response = postJsonWithFlag(castedUrl.toString(), jobj, false);
        } else {
            // Unknown operation
            if (AppUtils.debugLogging)
                Log.d(LogTags.apiTag, "response : " + response);
        }
        return response;
    }

    /**
     * Prefixes baseUrl to any URL not starting with "http", without stripping a leading slash,
     * then uploads the file as form field "picture". A null URL returns null before the file is
     * checked.
     */
    public static String uploadPicture(String url, String pathToFile)
    {
        if(url == null)return null;
        if(!url.startsWith("http"))
        {
            url = baseUrl + url;
        }
        return uploadFile(url, "picture", pathToFile);
    }

    public static String uploadFile(String url, String fieldName, String pathToFile)
    {
        try
        {
            // Returns null without sending anything when the URL is empty or the file does not
            // exist. Any later exception is swallowed and also yields null.
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            File photoFile = new File(pathToFile);
            if(!photoFile.exists())return null;

            url = Uri.parse(url).buildUpon().build().toString();
            String mimeType = guessMimeType(photoFile.getAbsolutePath());
            // guessMimeType falls back to application/octet-stream, so unknown extensions are not
            // rejected here.
            if(mimeType == null)return null;
            RequestBody reqeustBody = RequestBody.create(MediaType.parse(mimeType),photoFile);

            // Single-part form body; the file's own name becomes the part's file name under the
            // given field name.
            MultipartBody  multipartBody=new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(fieldName, photoFile.getName(), reqeustBody)
                    .build();

            final Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(multipartBody);
            AppSettings.addRequestHeaders(builder);
            Request request = builder.build();
            // Uploads use the five-minute client and never store response headers.
            return executeWithHeaders(longTimeoutClient(), request, false);
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * The extension is taken with MimeTypeMap's URL rules, so "/sdcard/a.jpg" gives "jpg" and then
     * "image/jpeg". A name with no known extension gives application/octet-stream, so the result
     * is never null.
     */
    private static String guessMimeType(String path) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if(type==null)type = "application/octet-stream";
        return type;
    }

    /**
     * Appends each entry with a non-empty value as an encoded query parameter, in the map's
     * iteration order. Null or empty values are left out, so {"q":"a b","p":""} on "x" yields
     * "x?q=a%20b".
     */
    protected static String buildQueryUrl(String baseUrl, Map<String, String> params) {
        Uri.Builder b = Uri.parse(baseUrl).buildUpon();
        if (params != null && !params.isEmpty()) {
            Iterator<String> iter = params.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    b.appendQueryParameter(key, value);
                }
            }
        }
        return b.build().toString();
    }

    public static String getWithParams(String url, Map<String, String> params,
                                       Map<String, String> headers) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // The URL is resolved against baseUrl before parameters are added, so relative paths
            // work here.
            String finalURL = buildQueryUrl(resolveUrl(url), params);
            Uri.Builder b = Uri.parse(finalURL).buildUpon();
            url = b.build().toString();
            final Request.Builder builder = new Request.Builder();
            // App headers go on first. Caller headers are then added with addHeader, which appends
            // rather than replaces, so a name given by both is sent twice.
            applyHeaders(builder);

            builder.url(url);
            if (headers != null) {
                Iterator<String> iter = headers.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    builder.addHeader(key, headers.get(key));
                }
            }
            Request request = builder.build();
            return executeWithHeaders(getClient(), request, false);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }


    /**
     * Goes through sendRequest, so the URL follows sendRequest's host rules, not resolveUrl's.
     */
    public static String postJson(String url, JSONObject postData) {
        return sendRequest(url, 2, postData);
    }

    public static String postJsonWithHeaders(String url, JSONObject postData,Map<String, String> headers,boolean saveHeadersInApp) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            RequestBody body;
            String json;
            url = Uri.parse(resolveUrl(url)).buildUpon().build().toString();
            // A null postData is sent as the empty object {}.
            if (postData != null) {
                json = postData.toString();
                body = RequestBody.create(jsonType, json);
            } else {
                body = RequestBody.create(jsonType, new JSONObject().toString());
            }
            final Request.Builder builder = new Request.Builder()
                    .url(url).header("Content-Type", "application/json")
                    .post(body);
            // Caller headers with null or empty values are skipped; the app's own headers are
            // added after them.
            if(headers != null)
            {
                Iterator<String> iter = headers.keySet().iterator();
                while (iter.hasNext())
                {
                    String key = iter.next();
                    String value = headers.get(key);
                    if(!TextUtils.isEmpty(value))
                        builder.addHeader(key, value);
                }
            }
            AppSettings.addRequestHeaders(builder);
            Request request = builder.build();
            // With saveHeadersInApp set, a successful reply's authorization header becomes the
            // stored auth token. Exceptions are swallowed and give null.
            return executeWithHeaders(getClient(), request,saveHeadersInApp);
        } catch (Exception e) {
        }
        return null;
    }

    public static String postJsonWithFlag(String url, JSONObject postData,boolean saveHeadersInApp) {
        // resolveUrl runs here and again inside postJsonWithHeaders; the second pass leaves the
        // URL unchanged as long as baseUrl begins with "http".
        return postJsonWithHeaders(resolveUrl(url), postData, null, saveHeadersInApp);
    }

    /**
     * Returns the body only for a 2xx status. A 413 yields a local JSON error with gsc "600" that
     * callers can parse like a server reply, and every other status or exception gives null.
     */
    private static String executeRequest(OkHttpClient client, Request request) {
        String response = null;
        Call call = client.newCall(request);
        try {
            Response resp = call.execute();
            if (resp.isSuccessful()) {
                response = resp.body().string();
                resp.body().close();
            }
            else if(resp.code() == 413)
            {
                resp.body().close();
                response = new JSONObject().put("gsc", "600").put("message", "Image too large to upload, Try smaller image.").toString();
            }
        }
        catch (Exception e)
        {
        }
        return response;
    }

    /**
     * Same status handling as executeRequest apart from the 413 message. In addition, a 401 posts
     * a login toast and returns null, and headers are saved only for a 2xx reply. Exceptions are
     * printed and reported, then null is returned.
     */
    private static String executeWithHeaders(OkHttpClient client, Request request,boolean saveHeadersToApp) {
        String response = null;
        Call call = client.newCall(request);
        try {
            Response resp = call.execute();
            if (resp.isSuccessful()) {
                if(saveHeadersToApp)
                    saveHeaders(resp.headers());
                response = resp.body().string();
                resp.body().close();
            }
            else if(resp.code() == 413)
            {
                resp.body().close();
                response = new JSONObject().put("gsc", "600").put("message", "Request data is too large, Try again.").toString();
            }
            else if(resp.code() == 401)
            {
                // Toasts need the main thread, while this method runs on the caller's thread.
                GeneralUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showShortToast("Not logged in, Please login again.");
                    }
                });
            }
            resp.body().close();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return response;
    }

    /**
     * An empty URL reports an IllegalStateException to the callback at once, on the calling
     * thread, and returns null. Otherwise the request is tagged with id, and the returned Call can
     * be cancelled. Any exception while building is reported and returns null without a callback.
     */
    public static Call enqueueGet(final int id, String url,
                                  Map<String, String> params, Map<String, String> headers,
                                  final ResponseCallback callback) {

        try {
            if (TextUtils.isEmpty(url)) {
                callback.onError(id, new IllegalStateException());
                return null;
            }
            String finalURL = buildQueryUrl(resolveUrl(url), params);
            Uri.Builder b = Uri.parse(finalURL).buildUpon();
            url = b.build().toString();

            final Request.Builder builder = new Request.Builder().tag(id).url(url);
            applyHeaders(builder);
            if (headers != null) {
                Iterator<String> iter = headers.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    builder.addHeader(key, headers.get(key));
                }
            }
            Request request = builder.build();
            return enqueueCall(getClient(), request, id, callback);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    public static Call enqueuePost(final int id, String url, JSONObject postData,Map<String, String> headers,
                                  final ResponseCallback callback) {
        try {
            if (TextUtils.isEmpty(url)) {
                // Unlike enqueueGet, this method tolerates a null callback.
                if(callback != null)
                    callback.onError(id, new IllegalStateException("url is null in post call"));
                return null;
            }
            url = Uri.parse(resolveUrl(url)).buildUpon().build().toString();

            RequestBody body;
            String json;
            if (postData != null) {
                json = postData.toString();
                body = RequestBody.create(jsonType, json);
            } else {
                body = RequestBody.create(jsonType, new JSONObject().toString());
            }

            final Request.Builder builder = new Request.Builder()
                    .url(url).header("Content-Type", "application/json").tag(id)
                    .post(body);

            // The header named by AppSettings.userAgentHeader takes its value from the system
            // property named by AppSettings.userAgentProperty.
            builder.addHeader(AppSettings.userAgentHeader, System.getProperty(AppSettings.userAgentProperty));

            // Here app headers go in before the caller's non-empty headers, the reverse of
            // postJsonWithHeaders.
            AppSettings.addRequestHeaders(builder);
            if(headers != null)
            {
                Iterator<String> iter = headers.keySet().iterator();
                while (iter.hasNext())
                {
                    String key = iter.next();
                    String value = headers.get(key);
                    if(!TextUtils.isEmpty(value))
                        builder.addHeader(key, value);
                }
            }
            Request request = builder.build();
            return enqueueCall(getClient(), request, id, callback);
        } catch (Exception e) {
        }
        // Reached only after an exception; the callback is not notified.
        return null;
    }

    /**
     * Plain GET with id 0, no parameters and no extra headers.
     */
    public static final Call getAsync(String url, final ResponseCallback callback) {
        return enqueueGet(0, url, null, null, callback);
    }

    /**
     * Both outcomes reach the callback on the main thread. Network failures and non-2xx replies
     * alike arrive as a bare IllegalStateException, so the status code and the cause are not
     * passed on.
     */
    private static Call enqueueCall(OkHttpClient client, Request request, final int id,
                                    final ResponseCallback callback) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null) {
                    return;
                }
                GeneralUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(id, new IllegalStateException());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // With no callback, the response is dropped.
                if (callback == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // The body is read here, on OkHttp's background thread, so the main-thread
                    // runnable only receives the finished string.
                    final String body = response.body().string();
                    GeneralUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id, body);
                        }
                    });
                    response.body().close();
                    return;
                }
                response.body().close();
                GeneralUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(id, new IllegalStateException());
                    }
                });
            }
        });
        return call;
    }

    /**
     * Double-checked locking builds one shared client with two-minute connect and read timeouts.
     * Later calls return the same instance, and the longer-timeout clients are derived from it.
     */
    public static OkHttpClient getClient() {
        OkHttpClient client = sharedClient;
        if (client == null) {
            synchronized (ApiClient.class) {
                client = sharedClient;
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(120000, TimeUnit.MILLISECONDS)
                            .readTimeout(120000, TimeUnit.MILLISECONDS).build();
                    sharedClient = client;
                }
            }
        }
        return client;
    }

    private static OkHttpClient sharedClient;

    /**
     * Copies the authorization header, when present, into the stored auth token; a missing header
     * leaves the old token in place.
     */
    private static void saveHeaders(Headers headers) {
        if (headers == null) return;
        String authToken = headers.get(AppSettings.authorizationHeader);
        if (authToken != null) {
            AppSettings.setAuthToken(headers.get(AppSettings.authorizationHeader));
        }
    }

    protected static void applyHeaders(Request.Builder builder) {
        AppSettings.addRequestHeaders(builder);
    }

    /**
     * Sends a GET without app headers or baseUrl resolution, so the URL must be absolute. It uses
     * executeRequest, which has no 401 handling. An empty URL or any exception gives null.
     */
    public static String fetchSync(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            url = Uri.parse(url).buildUpon().build().toString();
            final Request.Builder builder = new Request.Builder().url(url);
            Request request = builder.build();
            return executeRequest(extendedTimeoutClient(), request);
        } catch (Exception e) {
        }
        return null;
    }

    public static String getString(String url) {
        return getWithParams(url, null, null);
    }

    /**
     * newBuilder shares the base client's connection pool and dispatcher. The timeouts set here
     * equal the shared client's two minutes.
     */
    private static OkHttpClient extendedTimeoutClient() {
        return getClient().newBuilder()
                .readTimeout(120000, TimeUnit.MILLISECONDS)
                .connectTimeout(120000, TimeUnit.MILLISECONDS).build();
    }
    /**
     * Five-minute timeouts, used for file uploads.
     */
    private static OkHttpClient longTimeoutClient() {
        return getClient().newBuilder()
                .readTimeout(5, TimeUnit.MINUTES)
                .connectTimeout(5, TimeUnit.MINUTES).build();
    }

    /**
     * GET through sendRequest's host rules, with no body.
     */
    public static String getJson(String url) {
        return sendRequest(url, 1, null);
    }

}
