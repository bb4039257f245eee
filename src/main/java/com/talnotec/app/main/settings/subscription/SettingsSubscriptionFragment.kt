/*
 * Fetches the subscription status once per created view. The success callback fills the status
 * text, the platform description and two buttons. PlatformUtils.getPlatform turns the status's
 * platform value into a description and a management URL. An empty URL hides the manage button.
 * See-plans shows only while not subscribed and opens SubscriptionActivity. A failure shows a
 * toast and leaves the layout as inflated.
 */
package com.talnotec.app.main.settings.subscription

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.subscriptions.PlatformUtils
import com.talnotec.app.utility.Utils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The subscription tab: whether the user is subscribed and where the subscription is managed (PlatformUtils);
 * without one, the way to the plans.
 */
class SettingsSubscriptionFragment : Fragment() {
    private val subscriptions = CompositeSubscription()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings_subscription, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        subscriptions.add(TalnoTecApp.apiServiceInstance.getSubscription()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ status ->
                val platform = PlatformUtils.getPlatform(status.platform)
                // The views are looked up through the created view captured in the callback, which
                // runs on the main thread.
                view.findViewById<TextView>(R.id.subscription_status)
                    .setText(if (status.subscribed) R.string.subscription_active else R.string.subscription_none)
                view.findViewById<TextView>(R.id.subscription_platform).text = platform.description
                view.findViewById<View>(R.id.subscription_manage).apply {
                    visibility = if (platform.url.isEmpty()) View.GONE else View.VISIBLE
                    setOnClickListener { Utils.openURL(context, Uri.parse(platform.url)) }
                }
                view.findViewById<View>(R.id.subscription_see_plans).apply {
                    visibility = if (status.subscribed) View.GONE else View.VISIBLE
                    setOnClickListener { NavigationRouter.goToSubscriptionActivity(context) }
                }
            }, { Toast.makeText(context, R.string.settings_error, Toast.LENGTH_SHORT).show() }))
    }

    override fun onDestroyView() {
        // Clearing drops a pending answer, so the callback never touches a destroyed view, and
        // leaves the container usable for the next view.
        subscriptions.clear()
        super.onDestroyView()
    }
}
