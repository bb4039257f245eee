package com.talnotec.app.network

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.SignInRequest
import com.talnotec.app.data.models.response.authentication.SignInResponse
import com.talnotec.app.data.models.response.main.NotificationsCountResponse
import com.talnotec.app.data.models.response.main.NotificationsResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * The server's endpoints that the app calls. The user hash header is added by TalnoTecApp's client.
 */
interface ApiService {
    @POST("auth/sign-in")
    fun signIn(@Body request: SignInRequest): Observable<SignInResponse>

    @GET("auth/authorise")
    fun authorise(): Observable<AuthorizationResponse>

    @GET("notifications/count")
    fun getNotificationsCount(): Observable<NotificationsCountResponse>

    // Notifications screen
    @GET("notifications")
    fun getNotifications(@Query("lastId") lastId: String, @Query("direction") direction: String): Observable<NotificationsResponse>

    @POST("notifications/{id}/viewed")
    fun viewNotification(@Path("id") notificationId: Int): Observable<ResponseBody>
}
