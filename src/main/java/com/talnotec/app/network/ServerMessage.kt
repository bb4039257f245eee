package com.talnotec.app.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.HttpException

/**
 * The "message" of a failed call's answer, or the error's own message when the server gave none.
 */
fun serverMessage(error: Throwable): String? =
    (error as? HttpException)?.response()?.errorBody()?.string()?.let {
        runCatching { Gson().fromJson(it, JsonObject::class.java).get("message").asString }.getOrNull()
    } ?: error.message
