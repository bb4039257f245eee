/*
 * Reloads the user's details: with no connection it reports onNoNetwork and sends nothing;
 * otherwise it calls authorise() on an IO thread and reports either the result or the error's
 * serverMessage on the main thread.
 */
package com.talnotec.app.authentication.ui.signup.userdetails

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.network.serverMessage
import com.talnotec.app.utility.Utils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UserPresenterImpl(private val view: UserDetailsView) : UserDetailsPresenter {

    override fun authorise() {
        if (!Utils.isConnectedToInternet()) {
            view.onNoNetwork()
            return
        }
        TalnoTecApp.apiServiceInstance.authorise()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.onAuthenticationCompleted(it) }, { view.onError(serverMessage(it)) })
    }
}
