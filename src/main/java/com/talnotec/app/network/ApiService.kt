package com.talnotec.app.network

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.SignInRequest
import com.talnotec.app.data.models.response.authentication.SignInResponse
import com.talnotec.app.data.models.response.main.NotificationsCountResponse
import com.talnotec.app.data.models.response.settings.Profile
import com.talnotec.app.data.models.response.settings.SubscriptionPlan
import com.talnotec.app.data.models.response.settings.SubscriptionStatus
import com.talnotec.app.data.models.response.settings.Wallet
import com.talnotec.app.main.managers.AppEnvironment
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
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

    // --- Settings, subscription and wallet (issue 7) ---
    @GET("app/environment")
    fun getAppEnvironment(): Observable<AppEnvironment>

    @GET("settings/profile")
    fun getProfile(): Observable<Profile>

    @POST("settings/profile")
    fun saveProfile(@Body profile: Profile): Observable<Profile>

    @GET("settings/wallet")
    fun getWallet(): Observable<Wallet>

    @GET("subscriptions/plans")
    fun getSubscriptionPlans(): Observable<List<SubscriptionPlan>>

    @GET("subscriptions/mine")
    fun getSubscription(): Observable<SubscriptionStatus>
}
