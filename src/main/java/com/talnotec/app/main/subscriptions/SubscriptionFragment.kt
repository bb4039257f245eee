/*
 * Fetches the subscription plans once the view exists and adds one purchase row per plan to the
 * plans list. The fetch runs on the io scheduler and the rows are built on the main thread.
 * Tapping a row passes that plan's productId and the hosting activity to WalletManager.purchase. A
 * failed fetch only shows a short error toast. The request is held in a CompositeSubscription that
 * onDestroyView clears, so a late answer does not reach a destroyed view.
 */
package com.talnotec.app.main.subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.main.managers.WalletManager
import com.talnotec.app.main.settings.wallet.addPurchaseRow
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The subscription plans, bought through WalletManager.
 */
class SubscriptionFragment : Fragment() {
    private val subscriptions = CompositeSubscription()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_subscription, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        subscriptions.add(TalnoTecApp.apiServiceInstance.getSubscriptionPlans()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ plans ->
                val list = view.findViewById<LinearLayout>(R.id.subscription_plans_list)
                plans.forEach { plan ->
                    addPurchaseRow(list, getString(R.string.subscription_plan, plan.name, plan.price)) {
                        // requireActivity() is called at tap time, not when the row is built.
                        WalletManager.purchase(requireActivity(), plan.productId)
                    }
                }
            }, { Toast.makeText(context, R.string.settings_error, Toast.LENGTH_SHORT).show() }))
    }

    override fun onDestroyView() {
        // clear() unsubscribes the pending fetch but leaves the container usable, so a view
        // created later can add its own fetch again.
        subscriptions.clear()
        super.onDestroyView()
    }
}
