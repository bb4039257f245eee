/*
 * Sets up process-wide state at start: the Fresco image pipeline, the stored user details,
 * PlatformUtils and the one Retrofit ApiService that screens call through apiServiceInstance. The
 * instance is kept in the companion so that code without a Context, such as AccountCredentials,
 * can reach preferences through getInstance(). Both companion properties are lateinit, so reading
 * either before onCreate has run throws.
 */
package com.talnotec.app

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.main.dependencies.DaggerPresentersComponent
import com.talnotec.app.main.dependencies.PresentersComponent
import com.talnotec.app.main.subscriptions.PlatformUtils
import com.talnotec.app.network.ApiService
import com.talnotec.app.sharedpreferences.PersistedPreferences
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class TalnoTecApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // AccountCredentials reads preferences through getInstance(), so this must be set before
        // anything reads the user hash.
        instance = this
        // Fresco's pipeline in Java code only: no native libraries to load.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
            .build(), null, false)
        PersistedPreferences.getInstance().loadUserDetails(this)
        PlatformUtils.initialize(this)
        // Every request carries the stored user hash, so the endpoints name no credentials.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // The hash is read on each request, so a hash stored after sign-in is sent without
            // rebuilding the client; a null or empty hash leaves the header off.
            AccountCredentials.userHash?.takeIf { it.isNotEmpty() }?.let { request.header("userHash", it) }
            chain.proceed(request.build())
        }.build()
        // Calls return RxJava Observables, and Gson converts their JSON bodies.
        apiServiceInstance = Retrofit.Builder()
            .baseUrl(getString(R.string.api_base_url))
            .client(client)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    companion object {
        private lateinit var instance: TalnoTecApp
        lateinit var apiServiceInstance: ApiService

        @JvmStatic
        fun getInstance(): TalnoTecApp = instance
    }

    // Notifications: the presenters the screens inject.
    val presentersComponent: PresentersComponent by lazy { DaggerPresentersComponent.create() }
}
