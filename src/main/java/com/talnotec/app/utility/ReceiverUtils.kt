package com.talnotec.app.utility

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat

fun registerReceiverWithApiCheck(activity: Activity, receiver: BroadcastReceiver?, intentFilter: IntentFilter) {
    // The overload taking a flag exists from Android 13; the receiver is registered exported.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        activity.registerReceiver(receiver, intentFilter, ContextCompat.RECEIVER_EXPORTED)
    } else {
        activity.registerReceiver(receiver, intentFilter)
    }
}
