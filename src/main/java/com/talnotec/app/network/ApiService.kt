package com.talnotec.app.network

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.SignInRequest
import com.talnotec.app.data.models.response.authentication.SignInResponse
import com.talnotec.app.data.models.response.gigs.GigItemResponse
import com.talnotec.app.data.models.response.main.NotificationsCountResponse
import com.talnotec.app.data.models.response.music.AlbumItemResponse
import com.talnotec.app.data.models.response.photos.PhotoItemResponse
import com.talnotec.app.data.models.response.videos.VideoItemResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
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

    // media: videos, photos, gigs and music; a change to a video answers the videos
    @GET("videos")
    fun getVideos(): Observable<List<VideoItemResponse>>

    @PUT("videos/{id}")
    fun updateVideo(@Path("id") id: String, @Body video: VideoItemResponse): Observable<List<VideoItemResponse>>

    @DELETE("videos/{id}")
    fun deleteVideo(@Path("id") id: String): Observable<List<VideoItemResponse>>

    @POST("videos/{id}/wall")
    fun postVideoToWall(@Path("id") id: String): Observable<List<VideoItemResponse>>

    @GET("photos")
    fun getPhotos(): Observable<List<PhotoItemResponse>>

    @GET("gigs")
    fun getGigs(): Observable<List<GigItemResponse>>

    @GET("albums")
    fun getAlbums(): Observable<List<AlbumItemResponse>>

    @GET("albums/{id}")
    fun getAlbum(@Path("id") id: Int): Observable<AlbumItemResponse>
}
