package com.zenrovio.app.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit factory for the vendor (FixerApi) and admin (AdminApiService) endpoints. The vendor's
 * session is the backend's cookie, kept in the WebView CookieManager so that the raw
 * HttpURLConnection calls, which read it from there, share it.
 */
public final class ApiClient {

    /** The backend's base URL; the system property zenrovio.base_url points it elsewhere. */
    public static String BASE_URL = System.getProperty("zenrovio.base_url", "https://service.example/");

    private static Retrofit retrofit;

    private ApiClient() {}

    public static FixerApi getApi(Context context) {
        return retrofit().create(FixerApi.class);
    }

    public static AdminApiService getAdminApi(Context context) {
        return retrofit().create(AdminApiService.class);
    }

    /** Points every client at another backend, e.g. http://127.0.0.1:8080/. */
    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        retrofit = null;
        ClientApiClient.reset();
    }

    /** The web session cookie for the backend, as the raw calls send it. */
    public static String getSessionCookie() {
        return CookieManager.getInstance().getCookie(BASE_URL);
    }

    private static synchronized Retrofit retrofit() {
        if (retrofit == null) retrofit = build(newHttpClient().build());
        return retrofit;
    }

    static OkHttpClient.Builder newHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new WebViewCookieJar());
    }

    static Retrofit build(OkHttpClient client) {
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /** Stores and sends cookies through android.webkit.CookieManager. */
    static class WebViewCookieJar implements CookieJar {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            CookieManager manager = CookieManager.getInstance();
            for (Cookie cookie : cookies) manager.setCookie(url.toString(), cookie.toString());
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            String header = CookieManager.getInstance().getCookie(url.toString());
            if (header == null) return result;
            for (String part : header.split(";")) {
                Cookie cookie = Cookie.parse(url, part.trim());
                if (cookie != null) result.add(cookie);
            }
            return result;
        }
    }
}
