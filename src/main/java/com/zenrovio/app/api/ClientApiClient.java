package com.zenrovio.app.api;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Retrofit factory for ClientApi. Calls whose interface method carries no Authorization header get
 * the signed-in client's "Bearer" token from client_prefs.
 */
public final class ClientApiClient {

    private static ClientApi api;

    private ClientApiClient() {}

    public static synchronized ClientApi getApi(Context context) {
        if (api == null) {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences("client_prefs", Context.MODE_PRIVATE);
            OkHttpClient client = ApiClient.newHttpClient().addInterceptor(chain -> {
                Request request = chain.request();
                String token = prefs.getString("api_token", null);
                if (request.header("Authorization") == null && token != null) {
                    request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                }
                return chain.proceed(request);
            }).build();
            api = ApiClient.build(client).create(ClientApi.class);
        }
        return api;
    }

    /** Drops the cached client, e.g. after sign-out. */
    public static synchronized void reset() {
        api = null;
    }
}
