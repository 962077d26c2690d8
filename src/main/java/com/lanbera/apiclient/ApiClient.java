/*
 * Builds one Retrofit service per instance; each method returns an unexecuted Call, and the caller
 * chooses execute or enqueue. No converter is added, so Retrofit can return only raw bodies, hence
 * ResponseBody everywhere.
 */
package com.lanbera.apiclient;

import com.lanbera.App;
import com.lanbera.R;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/**
 * The catalogue server's lists, each as raw JSON. The base address is the base_url string.
 */
public class ApiClient {
    private final ApiService apiService;

    public ApiClient() {
        // App.onCreate must already have set App.getInstance, and Retrofit requires the base URL
        // to end in "/" so the relative paths resolve.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(App.getInstance().getString(R.string.base_url))
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public Call<ResponseBody> getRemote() {
        return apiService.getRemote();
    }

    public Call<ResponseBody> getFonts() {
        return apiService.getFonts();
    }

    public Call<ResponseBody> getShapeLogos() {
        return apiService.getShapeLogos();
    }

    public interface ApiService {
        @GET("templates.json")
        Call<ResponseBody> getRemote();

        @GET("fonts.json")
        Call<ResponseBody> getFonts();

        @GET("logos.json")
        Call<ResponseBody> getShapeLogos();
    }
}
