package app.analytics.network;

import com.norrilor.serendipity.internal.servicelayer.retrofit.webapi.WebAPIService;

import java.util.concurrent.TimeUnit;

import app.analytics.storage.PreferenceStore;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's web API client: WebAPIService over Retrofit with Gson. The server is named by the
 * system property {@value #BASE_URL_PROPERTY} (for runs and tests, the local replacement server).
 */
public class ApiClient {
    public static final String BASE_URL_PROPERTY = "serendipity.api.url";
    private static final String DEFAULT_BASE_URL = "http://localhost/";

    public final WebAPIService service;
    /** The same service, under the name that the registration and profile calls use. */
    public final WebAPIService api;

    private ApiClient(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebAPIService.class);
        api = service;
    }

    public static String baseUrl() {
        // Read on each call, so a property set later applies to clients created after it.
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Every call builds a new OkHttp client and Retrofit service; no instance is shared.
     */
    public static ApiClient getInstance(PreferenceStore store) {
        return new ApiClient(baseUrl());
    }

    public static ApiClient create(PreferenceStore store) {
        return getInstance(store);
    }

    public static ApiClient createClient(PreferenceStore store) {
        return getInstance(store);
    }
}
