package com.talnotec.app.utility

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.google.api.client.util.IOUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import kotlin.math.roundToInt

/**
 * Class holding commonly used utility functions.
 */
@Suppress("BlockingMethodInNonBlockingContext")
class Utilities {

    companion object {

        /**
         * Copies the file behind the provided Uri into the cache and returns a Uri to the copy.
         */
        @JvmStatic
        fun copyFileToCache(context: Context, fileUri: Uri): Uri? {
            // Returns null when the Uri cannot be opened, the name lands outside the cache
            // directory, or copying fails.
            val fileDescriptor = context.contentResolver.openFileDescriptor(fileUri, "r", null)
            fileDescriptor?.use {
                val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
                val directory = File(context.cacheDir, "/newpost/")
                directory.mkdirs()
                val file = File(directory, getFileName(context.contentResolver, fileUri))
                // Rejects names such as "../x" whose canonical path lies outside newpost.
                if (!file.canonicalPath.startsWith(directory.canonicalPath + File.separator)) {
                    return null
                }
                // An existing copy with the same name is overwritten.
                val outputStream = FileOutputStream(file)
                try {
                    IOUtils.copy(inputStream, outputStream)
                } catch (e: IOException) {
                    return null
                } finally {
                    outputStream.close()
                }
                return Uri.fromFile(file)
            }
            return null
        }

        /**
         * Deletes the cache directory which holds pre-selected media files to be uploaded.
         */
        @JvmStatic
        fun deleteNewPostCache(context: Context) {
            val directory = File(context.cacheDir, "/newpost/")
            directory.deleteRecursively()

            // compressVideo writes its output here.
            val compressionCache = File(context.cacheDir, "/compressor/")
            compressionCache.deleteRecursively()
        }

        /**
         * Deletes the cache directory which holds cropped media.
         */
        @JvmStatic
        fun deleteCacheDir(context: Context) {
            val directory = File(context.cacheDir, "/crop/")
            directory.deleteRecursively()
        }

        /**
         * Extracts the file name from the provided Uri.
         */
        private fun getFileName(resolver: ContentResolver, uri: Uri): String {
            // Prefers the provider's display name, then the last path segment, e.g. "b.jpg" from
            // "/a/b.jpg", and finally the current time in milliseconds.
            var result: String? = null
            if (uri.scheme == "content") {
                try {
                    resolver.query(uri, null, null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            result = cursor.getString(columnIndex)
                        }
                    }
                } catch (exception: IllegalArgumentException) {
                    Log.w("Utilities", "getFileName: Failed to get cursor.", exception)
                }
            }
            if (result == null) {
                result = uri.path
                val cut = result?.lastIndexOf('/')
                if (cut != -1 && cut != null) {
                    result = result?.substring(cut + 1)
                }
            }
            return result ?: Date().time.toString()
        }

        /**
         * Retrieves file size in MegaBytes represented by the provided Uri.
         */
        @JvmStatic
        fun getFileSizeInMB(context: Context?, fileUri: Uri): Int {
            // Stays -1 when no context is given or the file cannot be opened; becomes 0 when no
            // descriptor is returned.
            var fileSize = -1
            if (context != null) {
                try {
                    val assetFileDescriptor = context.contentResolver.openAssetFileDescriptor(fileUri, "r")
                    val size = assetFileDescriptor?.length ?: 0L
                    // Rounded to the nearest whole megabyte: 32,000,000 bytes (30.5 MB) gives 31.
                    fileSize = (size / (1024f * 1024f)).roundToInt()
                    assetFileDescriptor?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return fileSize
        }

        /**
         * Appends the current screen to the persisted screen log.
         */
        @JvmStatic
        fun logScreen(context: Context) {
            val screenLogKey = "screenLog"
            var screens = PersistedPreferences.getInstance().getStringValue(context, screenLogKey, "")
            val key = context.javaClass.simpleName.replace("Activity", "")
            // Entries are joined with " | ", e.g. MainActivity then SettingsActivity give "Main |
            // Settings".
            screens = if (screens.isNotBlank()) "$screens | " else screens
            screens = "$screens$key"
            PersistedPreferences.getInstance().persistString(context, screenLogKey, screens)
            Log.w("Utilities", "logScreen: Screens: $screens")
        }

        /**
         * Used to log additional information to Firebase Crashlytics.
         *
         * @param string Information that needs to be logged.
         * @param forLogScreen 1 if the information provided is to log to track last few activities the user was in.
         */
        @JvmStatic
        fun logInfoToFirebaseForCrashlytics(context: Context, string: String, forLogScreen: Int) {
            val infoKey = "infoForFirebaseCrashes"
            var info = PersistedPreferences.getInstance().getStringValue(context, infoKey, "start")
            val key = context.javaClass.simpleName.replace("Activity", "")
            // With forLogScreen 1 the activity name is appended in place of string; entries are
            // separated by " -> ".
            info = if (info.isNotBlank() && forLogScreen == 1) "$info -> $key" else "$info -> $string"
            // The limit counts characters, so the oldest kept entry may start part-way through.
            info = info.takeLast(4000)    // Keeps only the most recent entries.
            PersistedPreferences.getInstance().persistString(context, infoKey, info)
            Log.v("interceptor_logs", info)
            FirebaseCrashlytics.getInstance().log(info)
        }

        /**
         * Returns the current activities that the user was in.
         */
        @JvmStatic
        fun getScreenLog(context: Context): String {
            // Must match the key written by logScreen.
            val screenLogKey = "screenLog"
            return PersistedPreferences.getInstance().getStringValue(context, screenLogKey, "")
        }
    }
}
