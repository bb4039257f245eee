/*
 * Shows the help menu. It inflates its view binding and fills in the app version. It wires each
 * button either to a web page opened through presentChrome or, for notifications, to
 * HelpNotificationsActivity. The about and contact buttons choose their URL from Utils.isFacApp().
 */
package com.talnotec.app.main.help

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talnotec.app.R
import com.talnotec.app.databinding.FragmentHelpBinding
import com.talnotec.app.main.helpNotifications.HelpNotificationsActivity
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.presentChrome

class HelpFragment : Fragment() {

    /**
     * Assigned in onCreateView, so reading it earlier throws; listeners are set only after it has
     * been inflated.
     */
    private lateinit var binding: FragmentHelpBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = FragmentHelpBinding.inflate(inflater, container, false)
        binding.appVersion.text = Utils.getAppVersion(activity)
        setUpListeners()
        return binding.root
    }

    private fun setUpListeners(){
        binding.helpTermsAndConditionsButton.setOnClickListener {
            setTermsAndConditionsButtonAction()
        }
        binding.helpPrivacyPolicyButton.setOnClickListener {
            setPrivacyPolicyButtonAction()
        }
        binding.helpFaqButton.setOnClickListener {
            setFaqButtonAction()
        }
        binding.helpAboutButton.setOnClickListener {
            setAboutButtonAction()
        }
        binding.helpContactUsButton.setOnClickListener {
            setContactUs()
        }
        binding.helpNotifications.setOnClickListener {
            openNotificationsHelper()
        }
    }

    private fun setTermsAndConditionsButtonAction() {
        openUrl(getString(R.string.help_terms_and_conditions), "https://www.portal.example/platform-user-agreement/")
    }

    private fun setPrivacyPolicyButtonAction() {
        openUrl(getString(R.string.privacy_policy), "https://www.portal.example/platform-privacy-policy/")
    }

    private fun setFaqButtonAction() {
        openUrl(getString(R.string.help_faqs), "https://help.portal.example/")
    }

    private fun setAboutButtonAction() {
        // When isFacApp() is true the vendor page opens, otherwise the portal page; the contact
        // button below follows the same split, but its fallback is the FAQ URL.
        val url = if (Utils.isFacApp()) "https://app.vendor.example/about-fac-app/" else "https://www.portal.example/about/"
        openUrl(getString(R.string.help_about), url)
    }

    private fun setContactUs() {
        val contactUsUrl = if (Utils.isFacApp()) "https://app.vendor.example/contact-us-fac-app/" else "https://help.portal.example/"
        openUrl(getString(R.string.contact_us), contactUsUrl)
    }

    /**
     * Every web button goes through here, so a localized title string and its URL always reach
     * presentChrome together with this fragment.
     */
    private fun openUrl(title: String, url: String) {
        presentChrome(this, title, url)
    }

    private fun openNotificationsHelper() {
        // requireActivity() throws if the fragment is not attached to an activity.
        val intent = Intent(requireActivity(), HelpNotificationsActivity::class.java)
        startActivity(intent)
    }
}
