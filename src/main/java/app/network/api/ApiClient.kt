/*
 * Keeps one Retrofit-built AdApiService for the current base URL, created lazily by getInstance()
 * under the companion's lock. Replies can be read as plain text or as JSON through Gson, and
 * service methods can return RxJava 3 types.
 */
package app.network.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiClient private constructor(baseUrl: String) {
    /**
     * Built once per ApiClient on an OkHttpClient with default settings. Scalars is registered
     * before Gson, so String and primitive bodies are read as plain text and every other type
     * falls through to Gson. Retrofit rejects a base URL whose path does not end in a slash.
     */
    private val apiService: AdApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().build())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(AdApiService::class.java)

    fun getApiService(): AdApiService {
        return apiService
    }

    companion object {
        private var instance: ApiClient? = null

        // The service's endpoints are absolute; one that is not resolves against this machine
        var baseUrl = "http://localhost/"
            set(value) {
                field = value
                // Dropping the cached client makes the next getInstance() build a new one with the
                // new URL; a service fetched earlier keeps the old URL.
                instance = null
            }

        @Synchronized
        fun getInstance(): ApiClient {
            if (instance == null) {
                instance = ApiClient(baseUrl)
            }
            return instance!!
        }
    }
}
