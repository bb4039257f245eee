/*
 * Retrofit interface for the app's server. Each method maps to one HTTP call: @Path and @Query
 * arguments fill the URL, and @Body sends the request model. Every result is an RxJava 1
 * Observable, so a request goes out only on subscribe and callers choose the threads. Endpoints
 * cover sign-in, walls and posts, comments, users and blocking, settings and subscriptions, media,
 * notifications, and live streams.
 */
package com.talnotec.app.network

import com.google.gson.JsonObject
import com.talnotec.app.data.models.request.CommentRequest
import com.talnotec.app.data.models.request.PostRequest
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.SignInRequest
import com.talnotec.app.data.models.response.authentication.SignInResponse
import com.talnotec.app.data.models.response.gigs.GigItemResponse
import com.talnotec.app.data.models.response.homefeed.CommentContentItem
import com.talnotec.app.data.models.response.homefeed.CommentItemsResponse
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.PostsResponse
import com.talnotec.app.data.models.response.live.LiveStreamResponse
import com.talnotec.app.data.models.response.live.PostLiveCommentRequest
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse
import com.talnotec.app.data.models.response.main.NotificationsCountResponse
import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.data.models.response.main.UserMentionsResponse
import com.talnotec.app.data.models.response.settings.Profile
import com.talnotec.app.data.models.response.settings.SubscriptionPlan
import com.talnotec.app.data.models.response.settings.SubscriptionStatus
import com.talnotec.app.data.models.response.settings.Wallet
import com.talnotec.app.main.managers.AppEnvironment
import com.talnotec.app.data.models.response.music.AlbumItemResponse
import com.talnotec.app.data.models.response.photos.PhotoItemResponse
import com.talnotec.app.data.models.response.videos.VideoItemResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * The server's endpoints that the app calls. The user hash header is added by TalnoTecApp's client.
 */
interface ApiService {
    /**
     * authorise takes no parameters, so the user it checks is known only from what the client adds
     * to each request.
     */
    @POST("auth/sign-in")
    fun signIn(@Body request: SignInRequest): Observable<SignInResponse>

    @GET("auth/authorise")
    fun authorise(): Observable<AuthorizationResponse>

    @GET("notifications/count")
    fun getNotificationsCount(): Observable<NotificationsCountResponse>

    // Walls
    @GET("walls/{type}")
    fun getWall(@Path("type") type: String): Observable<PostsResponse>

    /**
     * The same walls/{type} path lists posts on GET and creates one on POST; type is the wall's
     * name in the URL.
     */
    @POST("walls/{type}")
    fun createPost(@Path("type") type: String, @Body request: PostRequest): Observable<Post>

    @GET("posts/{id}")
    fun getPost(@Path("id") id: String): Observable<Post>

    /**
     * Create and edit share PostRequest; edit answers the updated Post.
     */
    @PUT("posts/{id}")
    fun editPost(@Path("id") id: String, @Body request: PostRequest): Observable<Post>

    /**
     * Delete and report answer a bare JsonObject rather than a model.
     */
    @DELETE("posts/{id}")
    fun deletePost(@Path("id") id: String): Observable<JsonObject>

    /**
     * Pin, like and their undos set with POST and clear with DELETE on the same path, and each
     * answers the updated Post.
     */
    @POST("posts/{id}/pin")
    fun pinPost(@Path("id") id: String): Observable<Post>

    @DELETE("posts/{id}/pin")
    fun unpinPost(@Path("id") id: String): Observable<Post>

    @POST("posts/{id}/like")
    fun likePost(@Path("id") id: String): Observable<Post>

    @DELETE("posts/{id}/like")
    fun unlikePost(@Path("id") id: String): Observable<Post>

    @POST("posts/{id}/report")
    fun reportPost(@Path("id") id: String): Observable<JsonObject>

    /**
     * Comments are reached through their post's id, while liking a comment uses the comment's own
     * id.
     */
    @GET("posts/{id}/comments")
    fun getComments(@Path("id") postId: String): Observable<CommentItemsResponse>

    @POST("posts/{id}/comments")
    fun addComment(@Path("id") postId: String, @Body request: CommentRequest): Observable<CommentContentItem>

    @POST("comments/{id}/like")
    fun likeComment(@Path("id") id: String): Observable<CommentContentItem>

    @DELETE("comments/{id}/like")
    fun unlikeComment(@Path("id") id: String): Observable<CommentContentItem>

    @GET("users")
    fun getUsers(@Query("username") usernamePrefix: String?): Observable<UserMentionsResponse>

    /**
     * UserBlockingProviderImpl ignores the JsonObject answer; only success or failure counts.
     */
    @POST("users/{id}/block")
    fun blockUser(@Path("id") userId: String): Observable<JsonObject>

    @DELETE("users/{id}/block")
    fun unblockUser(@Path("id") userId: String): Observable<JsonObject>
    // --- Settings, subscription and wallet ---
    @GET("app/environment")
    fun getAppEnvironment(): Observable<AppEnvironment>

    /**
     * The same settings/profile path reads the profile on GET and saves it on POST; saving answers
     * the stored profile.
     */
    @GET("settings/profile")
    fun getProfile(): Observable<Profile>

    @POST("settings/profile")
    fun saveProfile(@Body profile: Profile): Observable<Profile>

    @GET("settings/wallet")
    fun getWallet(): Observable<Wallet>

    /**
     * SubscriptionFragment uses this list to build its purchase rows.
     */
    @GET("subscriptions/plans")
    fun getSubscriptionPlans(): Observable<List<SubscriptionPlan>>

    @GET("subscriptions/mine")
    fun getSubscription(): Observable<SubscriptionStatus>

    // media: videos, photos, gigs and music; a change to a video answers the videos
    @GET("videos")
    fun getVideos(): Observable<List<VideoItemResponse>>

    /**
     * VideosListFragment hands these answers straight to show, replacing its rows. updateVideo
     * sends the whole edited item, not just the changed flag.
     */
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

    /**
     * Albums are fetched by an Int id, unlike videos and posts, which use String ids.
     */
    @GET("albums/{id}")
    fun getAlbum(@Path("id") id: Int): Observable<AlbumItemResponse>

    // Notifications screen
    @GET("notifications")
    fun getNotifications(@Query("lastId") lastId: String, @Query("direction") direction: String): Observable<NotificationsResponse>

    /**
     * Marking a notification viewed takes its Int id, while the list above pages by a String
     * lastId and a direction.
     */
    @POST("notifications/{id}/viewed")
    fun viewNotification(@Path("id") notificationId: Int): Observable<JsonObject>

    // Live stream
    @GET("live/stream")
    fun getLiveStream(): Observable<LiveStreamResponse>

    @POST("live/comments")
    fun postLiveComment(@Body request: PostLiveCommentRequest): Observable<JsonObject>

    /**
     * POST and DELETE on the same live/viewers path set and unset the viewer for one stream id,
     * each with its own response model.
     */
    @POST("live/viewers/{streamId}")
    fun setViewer(@Path("streamId") streamId: String): Observable<SetViewerSuccessResponse>

    @DELETE("live/viewers/{streamId}")
    fun unsetViewer(@Path("streamId") streamId: String): Observable<UnsetViewerSuccessResponse>

}
