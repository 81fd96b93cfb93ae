/*
 * Declares Retrofit calls that each take their full target URL through @Url and their headers from
 * a caller-supplied map. One POST sends a request body, one GET parses into AdConfigModel, and one
 * GET returns the raw string, all as RxJava Observables.
 */
package app.network.api

import com.ellevan.saver.bean.api.AdConfigModel
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface AdApiService {
    @POST
    fun postPayload(
        @Url endpoint: String,
        @HeaderMap header: HashMap<String, String>,
        @Body payload: RequestBody
    ): Observable<String>

    @GET
    fun fetchAdConfig(
        @Url endpoint: String,
        @HeaderMap header: HashMap<String, String>
    ): Observable<AdConfigModel>

    @GET
    fun fetchString(
        @Url endpoint: String,
        @HeaderMap header: HashMap<String, String>
    ): Observable<String>
}
