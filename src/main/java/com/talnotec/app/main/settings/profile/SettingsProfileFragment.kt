/*
 * Loads the profile into two fields when the view is created and keeps the last server profile in
 * saved, which isUserDataEdited compares against. Save sends the trimmed fields. On success it
 * shows the returned profile, so saved follows the server's answer. Each leave method shows the
 * confirmation dialog, and Leave restores the saved values before navigating.
 */
package com.talnotec.app.main.settings.profile

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.settings.Profile
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.MenuItem
import com.talnotec.app.main.navigation.NavigationRouter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The profile tab: the user's username and email, edited and saved on the server. Leaving with unsaved edits asks
 * first.
 */
class SettingsProfileFragment : Fragment() {
    private val subscriptions = CompositeSubscription()
    private lateinit var username: EditText
    private lateinit var email: EditText
    private var saved: Profile? = null

    /** True when a field differs from the profile last loaded or saved. */
    val isUserDataEdited: Boolean
        get() = saved.let { it != null && (it.username != username.text.toString() || it.email != email.text.toString()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        username = view.findViewById(R.id.profile_username)
        email = view.findViewById(R.id.profile_email)
        view.findViewById<View>(R.id.profile_save).setOnClickListener {
            // This callback runs after show has replaced saved, so the fields already match and
            // isUserDataEdited is false.
            load(TalnoTecApp.apiServiceInstance.saveProfile(Profile(username.text.toString().trim(), email.text.toString().trim()))) {
                Toast.makeText(context, R.string.settings_saved, Toast.LENGTH_SHORT).show()
                // The drawer and the other screens read the username from the user's details.
                (activity as BaseActivity).authorizeUser()
            }
        }
        // A failed first load shows a toast and leaves saved null.
        load(TalnoTecApp.apiServiceInstance.getProfile()) {}
    }

    override fun onDestroyView() {
        // clear stops callbacks from reaching the destroyed views and, unlike unsubscribe, keeps
        // the container usable for the next view.
        subscriptions.clear()
        super.onDestroyView()
    }

    private fun load(request: Observable<Profile>, then: () -> Unit) {
        subscriptions.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            show(it)
            then()
        }, { Toast.makeText(context, R.string.settings_error, Toast.LENGTH_SHORT).show() }))
    }

    private fun show(profile: Profile) {
        saved = profile
        username.setText(profile.username)
        email.setText(profile.email)
    }

    /**
     * Asks regardless of isUserDataEdited, then routes with finishCurrent true.
     */
    fun showLeaveConfirmationDialog(navigate: String) = confirmLeave { NavigationRouter.routeTo(navigate, true, requireActivity()) }

    fun showLeaveConfirmationDialogNavigationDrawer(menuItem: MenuItem) =
        confirmLeave { (activity as BaseActivity).navigationDrawerFragment.navigateTo(menuItem) }

    /** Back leaves the settings, asking first when there are unsaved edits. */
    fun onBackPressed() {
        // Without edits the activity closes at once, with no dialog.
        if (isUserDataEdited) confirmLeave { requireActivity().finish() } else requireActivity().finish()
    }

    /** Leaving drops the edits, so the settings screen lets the navigation through. */
    private fun confirmLeave(leave: () -> Unit) {
        // The negative button has a null listener, so Stay only closes the dialog and the edits
        // remain.
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.settings_unsaved_changes)
            .setPositiveButton(R.string.settings_leave) { _, _ ->
                saved?.let { show(it) }
                leave()
            }
            .setNegativeButton(R.string.settings_stay, null)
            .show()
    }
}
