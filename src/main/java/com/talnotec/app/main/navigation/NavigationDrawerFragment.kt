/*
 * Builds and drives an end-side navigation drawer. onCreateView filters a fixed sequence of menu
 * entries by resource flags and the user's role, gives their titles and icons to a list adapter,
 * and sends taps to NavigationRouter. A tap does not navigate at once: DrawerLayoutToggle stores
 * the navigation as a callback and runs it when DrawerLayout reports the drawer closed, which only
 * works once setUp has registered it as a listener. The host must call setUp after the view exists
 * and before any open, close, lock or state query, because those read fields that only setUp
 * assigns. Notification counts come back from the presenter into the adapter, the toolbar and a
 * companion-level cache.
 */
package com.talnotec.app.main.navigation

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import butterknife.BindView
import butterknife.ButterKnife

import com.talnotec.app.R
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.widget.DrawerLayoutWithSwipeControl
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils

class NavigationDrawerFragment : Fragment(), NavigationDrawerView {
    companion object {
        val TAG = "NavigationDrawerFragment"

        /**
         * Equals the list header's position, which is why adapter positions run one ahead of
         * indexes into menuItems.
         */
        @JvmStatic
        val HEADER_POSITION = 0
        /**
         * Kept in the companion, so the last count is shared by every instance of this fragment
         * and outlives a recreated fragment within the same process; setPreviousNotificationsCount
         * reads it back.
         */
        var lastNotificationCount = 0
        var isPremiumWall = false
    }

    @BindView(R.id.right_drawer_list_home_feed) lateinit var navigationDrawerList: ListView

    private lateinit var navDrawerView: View
    private lateinit var drawerLayout: DrawerLayoutWithSwipeControl
    private lateinit var toolbarView: ToolbarView
    private lateinit var navigationDrawerAdapter: NavigationDrawerAdapter
    private lateinit var navigationBridge: NavigationBridge
    private lateinit var navigationDrawerPresenter: NavigationDrawerPresenterContract

    /**
     * Both maps are keyed by the same numeric ids passed as the fourth MenuItem argument in
     * menuItems(), not by list position.
     */
    private val navItemsToIconsMap = HashMap<Int, Int>()
    private val navItemsToTitlesMap = HashMap<Int, Int>()

    private val drawerLayoutToggle = DrawerLayoutToggle()

    /**
     * Assigned in onCreateView, so findItemIndex, selectItem and onItemSelected throw if reached
     * before the view is created.
     */
    lateinit var menuItems: List<MenuItem>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter is created at attach time, so it exists before onResume or
        // refreshNotificationsCount asks it for counts.
        initPresenter()
        bindToActivity()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        initPresenter()
        bindToActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The maps and menuItems must be built before the adapter, because menuItemsTitles and
        // menuItemsIcons read the lateinit menuItems.
        val root = inflater.inflate(R.layout.navigation_drawer_fragment, container, false)
        ButterKnife.bind(this, root)
        initNavigationSectionsToIconsMap()
        initNavigationSectionsToTitlesMap()
        menuItems = menuItems()
        // The adapter's own callback toggles with the default empty action, which replaces any
        // item action still waiting for a close.
        navigationDrawerAdapter = NavigationDrawerAdapter(activity, menuItemsTitles(), menuItemsIcons(), {
            drawerLayoutToggle.toggleDrawer()
        }, 0)
        navigationDrawerList.adapter = navigationDrawerAdapter
        navigationDrawerList.setOnItemClickListener { _, _, position, _ ->
            onItemSelected(position)
        }
        return root
    }

    private fun onItemSelected(position: Int) {
        // Position 0 is the list header, so menu items start at position 1
        drawerLayoutToggle.toggleDrawer {
            // A tap on the header at position 0 passes no item. Position 3, for example, gives
            // menuItems[2]. The check runs inside the close callback, so navigation starts only
            // after the drawer has finished closing.
            if (position > 0 && position <= menuItems.count()) {
                val item = menuItems.get(position - 1)
                navigateTo(item)

            }
        }
    }

    internal fun navigateTo(menuItem: MenuItem) {
        // Settings with unsaved profile edits asks first; its dialog navigates once confirmed.
        if ((activity as? SettingsState)?.shouldLeaveSettingsWithDialogMenuItem(menuItem) == true) return
        when {
            (UserDetails.getInstance().getUser().roleId == "0" && menuItem.uri == Routes.premiumwall.rawValue) -> {
                when {
                    (Utils.hasWeb3(context)) -> {
                        // The URL is the user slug, then the fixed nft-verify path, then the user
                        // hash as the userHash query parameter.
                        val url = Utils.getUserSlug(context) + "/web/nft-verify?userHash=" + Utils.getUserHash(context)
                        Utils.openURL(context, Uri.parse(url))
                    }
                    (!Utils.hasWeb3(context) && Utils.getHasSubscriptions(context)) -> {
                        context?.let {
                            NavigationRouter.goToSubscriptionActivity(it)
                        }
                    }
                }
            }
            else -> {
                activity?.let {
                    // Every other item is routed by its uri string. The call is skipped when the
                    // fragment is detached and activity is null.
                    NavigationRouter.routeTo(menuItem.uri, true, it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val className = activity?.javaClass?.getSimpleName()
        // Counts are fetched only when the host's simple class name is exactly "HomeWallActivity"
        // and a user hash is present. On other hosts the toolbar keeps whatever
        // setPreviousNotificationsCount restored.
        if(className.toString() == "HomeWallActivity" && !TextUtils.isEmpty(AccountCredentials.userHash) && activity != null) {
            navigationDrawerPresenter.getNotificationsCount()
        }
    }

    override fun onStop() {
        super.onStop()
        // Releasing the presenter here pairs with the request in onResume, so a response arriving
        // after the screen stops is not delivered through it.
        navigationDrawerPresenter.unSubscribe()
    }

    private fun initPresenter() {
        navigationDrawerPresenter = NavigationDrawerPresenter(this)
    }

    private fun bindToActivity() {
        // Precondition: the host activity must implement NavigationBridge, otherwise this cast
        // throws during attach.
        navigationBridge = activity as NavigationBridge
    }

    private fun menuItemsTitles(): List<String> {
        return menuItems.map { it.title }
    }

    private fun menuItemsIcons(): List<String> {
        return menuItems.map { it.icon }
    }

    private fun menuItems(): List<MenuItem> {
        val roleId = UserDetails.getInstance().getUser().roleId
        // roleId must be a numeric string, because toInt throws otherwise. The parsed value
        // decides premium filtering and is appended to the URL items.
        val roleIdInt = roleId.toInt()

        val items = arrayListOf<MenuItem>()

        // Items flagged as premium are hidden from users with role 0
        val addItem: (MenuItem, Int, Int) -> Unit = { item, showDefRes, premiumDefRes ->
            if (resources.getBoolean(showDefRes) && !(resources.getBoolean(premiumDefRes) && roleIdInt == 0)) {
                items.add(item)
            }
        }

        // The order of these calls is the order of the drawer list, while the ids (0, 13, 14, 1,
        // …) follow their own scheme.
        addItem(
            MenuItem(resources.getString(R.string.item_home), resources.getString(R.string.nav_icon_font_home), resources.getString(R.string.uri_item_home), 0),
            R.bool.show_item_home, R.bool.premium_item_home
        )

        addItem(
            MenuItem(resources.getString(R.string.item_fan_wall), resources.getString(R.string.nav_icon_font_fan_wall), resources.getString(R.string.uri_item_fan_wall), 13),
            R.bool.show_item_fan_wall, R.bool.premium_item_fan_wall
        )
        addItem(
            MenuItem(resources.getString(R.string.item_premium_wall), resources.getString(R.string.nav_icon_font_premium_wall), resources.getString(R.string.uri_item_premium_wall), 14),
            R.bool.show_item_premium_wall, R.bool.premium_item_premium_wall
        )
        addItem(
            MenuItem(resources.getString(R.string.item_notifications), resources.getString(R.string.nav_icon_font_notification), resources.getString(R.string.uri_item_notifications), 1),
            R.bool.show_item_notifications, R.bool.premium_item_notifications
        )

        addItem(
            MenuItem(resources.getString(R.string.item_live_broadcast), resources.getString(R.string.nav_icon_font_live_broadcast), resources.getString(R.string.uri_item_live_broadcast), 2),
            R.bool.show_item_live_broadcast, R.bool.premium_item_live_broadcast
        )
        addItem(
            MenuItem(resources.getString(R.string.item_live_archives), resources.getString(R.string.nav_icon_font_live_archives), resources.getString(R.string.uri_item_live_archives), 3),
            R.bool.show_item_live_archives, R.bool.premium_item_live_archives
        )
        addItem(
            MenuItem(resources.getString(R.string.item_gigs_tickets), resources.getString(R.string.nav_icon_font_tickets), resources.getString(R.string.uri_item_gigs_tickets), 4),
            R.bool.show_item_gigs_tickets, R.bool.premium_item_gigs_tickets
        )
        addItem(
            MenuItem(resources.getString(R.string.item_photos), resources.getString(R.string.nav_icon_font_photos), resources.getString(R.string.uri_item_photos), 5),
            R.bool.show_item_photos, R.bool.premium_item_photos
        )
        addItem(
            MenuItem(resources.getString(R.string.item_videos), resources.getString(R.string.nav_icon_font_videos), resources.getString(R.string.uri_item_videos), 6),
            R.bool.show_item_videos, R.bool.premium_item_videos
        )
        addItem(
            MenuItem(resources.getString(R.string.item_music), resources.getString(R.string.nav_icon_font_music), resources.getString(R.string.uri_item_music), 7),
            R.bool.show_item_music, R.bool.premium_item_music
        )
        addItem(
            MenuItem(resources.getString(R.string.item_url_1), resources.getString(R.string.nav_icon_font_url_1), resources.getString(R.string.uri_item_url_1) + "&roleId=" + roleIdInt, 10),
            R.bool.show_item_url_1, R.bool.premium_item_url_1
        )
        addItem(
            MenuItem(resources.getString(R.string.item_url_2), resources.getString(R.string.nav_icon_font_url_2), resources.getString(R.string.uri_item_url_2) + "&roleId=" + roleIdInt, 11),
            R.bool.show_item_url_2, R.bool.premium_item_url_2
        )

        addItem(
            MenuItem(resources.getString(R.string.item_settings), resources.getString(R.string.nav_icon_font_settings), resources.getString(R.string.uri_item_settings), 8),
            R.bool.show_item_settings, R.bool.premium_item_settings
        )
        addItem(
            MenuItem(resources.getString(R.string.item_help), resources.getString(R.string.nav_icon_font_help), resources.getString(R.string.uri_item_help), 9),
            R.bool.show_item_help, R.bool.premium_item_help
        )
        addItem(
            MenuItem(resources.getString(R.string.item_log_out), resources.getString(R.string.nav_icon_font_logout), resources.getString(R.string.uri_item_log_out), 12),
            R.bool.show_item_log_out, R.bool.premium_item_log_out
        )

        return items
    }

    fun setUp(fragmentId: Int, drawerLayout: DrawerLayoutWithSwipeControl) {
        // When activity is null nothing is assigned or registered, and later drawer calls then
        // fail on the uninitialized lateinit fields.
        activity?.let {
            navDrawerView = it.findViewById(fragmentId)
            toolbarView = it.findViewById(R.id.toolbarLayout)
            this.drawerLayout = drawerLayout
            // Registering the toggle is what lets onDrawerClosed run the callbacks stored by
            // onItemSelected.
            drawerLayout.addDrawerListener(drawerLayoutToggle)
        }
    }

    fun setPreviousNotificationsCount() {
        // Shows the cached count without a network request, e.g. when a host skips the fetch in
        // onResume.
        toolbarView.updateNotificationsCount(lastNotificationCount)
    }

    fun toggleDrawer() {
        drawerLayoutToggle.toggleDrawer()
    }

    fun closeDrawer() {
        drawerLayoutToggle.closeDrawer()
    }

    fun selectItem(itemId: Int) {
        // The +1 skips the header. An id not in menuItems makes findItemIndex return 0, which
        // selects the first real item at position 1.
        navigationDrawerAdapter.selectItem(findItemIndex(itemId) + 1)
    }

    private fun findItemIndex(itemId: Int): Int {
        var itemIndex = 0
        // The return inside forEach leaves findItemIndex itself, because the lambda is inlined, so
        // the first match wins.
        menuItems.forEach { item ->
            if (item.id == itemId) return itemIndex
            itemIndex++
        }
        return 0
    }

    fun isNavigationDrawerOpen(): Boolean {
        // The drawer is attached at the END edge, so every open check here and in
        // DrawerLayoutToggle uses GravityCompat.END.
        return drawerLayout.isDrawerOpen(GravityCompat.END)
    }

    private fun initNavigationSectionsToIconsMap() {
        navItemsToIconsMap.put(0, R.string.nav_icon_font_home_code)
        navItemsToIconsMap.put(13, R.string.nav_icon_font_fan_wall_code)
        navItemsToIconsMap.put(14, R.string.nav_icon_font_fan_wall_code)
        navItemsToIconsMap.put(1, R.string.nav_icon_font_notification)
        navItemsToIconsMap.put(2, R.string.nav_icon_font_live_video)
        navItemsToIconsMap.put(3, R.string.nav_icon_font_live_archives)
        navItemsToIconsMap.put(4, R.string.nav_icon_font_tickets)
        navItemsToIconsMap.put(5, R.string.nav_icon_font_photos)
        navItemsToIconsMap.put(6, R.string.nav_icon_font_videos)
        navItemsToIconsMap.put(7, R.string.nav_icon_font_music)
        navItemsToIconsMap.put(8, R.string.nav_icon_font_settings)
        navItemsToIconsMap.put(9, R.string.nav_icon_font_help)
        navItemsToIconsMap.put(10, R.string.nav_icon_font_url_1)
        navItemsToIconsMap.put(11, R.string.nav_icon_font_url_2)
        navItemsToIconsMap.put(12, R.string.nav_icon_font_logout)
    }

    private fun initNavigationSectionsToTitlesMap() {
        navItemsToTitlesMap.put(0, R.string.item_home)
        navItemsToTitlesMap.put(13, R.string.item_fan_wall)
        navItemsToTitlesMap.put(14, R.string.item_premium_wall)
        navItemsToTitlesMap.put(1, R.string.item_notifications)
        navItemsToTitlesMap.put(2, R.string.item_live_broadcast)
        navItemsToTitlesMap.put(3, R.string.item_live_archives)
        navItemsToTitlesMap.put(4, R.string.item_gigs_tickets)
        navItemsToTitlesMap.put(5, R.string.item_photos)
        navItemsToTitlesMap.put(6, R.string.item_videos)
        navItemsToTitlesMap.put(7, R.string.item_music)
        navItemsToTitlesMap.put(8, R.string.item_settings)
        navItemsToTitlesMap.put(9, R.string.item_help)
        navItemsToTitlesMap.put(10, R.string.item_url_1)
        navItemsToTitlesMap.put(11, R.string.item_url_2)
        navItemsToTitlesMap.put(12, R.string.item_log_out)
    }

    override fun updateNotificationsCounts(notificationsCount: Int) {
        // Updates both badges and then caches the value, so a later setPreviousNotificationsCount
        // shows the same number.
        navigationDrawerAdapter.updateNotificationsNumber(notificationsCount)
        toolbarView.updateNotificationsCount(notificationsCount)
        lastNotificationCount = notificationsCount
    }

    override fun onErrorNotificationsCount(errorMessage: String) {
        try {
            // A failure to build or show the dialog, e.g. while the fragment is detaching, is
            // logged and not rethrown, so a count error cannot crash the screen.
            ErrorDialog.newInstance(activity).displayError(Utils.getErrorMessageOrDefault(errorMessage, R.string.something_went_wrong, activity))
        } catch (e: Exception) {
            e.message?.let { Log.e("Error dialog", it) }
        }

    }

    fun refreshNotificationsCount() {
        navigationDrawerPresenter.getNotificationsCount()
    }

    fun lockDrawer(){
        // LOCK_MODE_LOCKED_CLOSED stops swipes from opening the drawer. unlockDrawer restores
        // normal swiping.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun unlockDrawer(){
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Turns drawer close events into one-shot callbacks, so navigation waits for the closing
     * animation to finish.
     */
    inner class DrawerLayoutToggle() : DrawerLayout.DrawerListener {
        private var onClosed: (() -> Unit)? = null

        fun toggleDrawer(onClosed: () -> Unit = {}) {
            // Every call replaces the stored callback, and the default {} clears an earlier item
            // action. The callback runs once, when the drawer next closes.
            this.onClosed = onClosed

            // When the drawer is closed this opens it, and the stored callback then waits for the
            // next close, wherever that comes from.
            when {
                drawerLayout.isDrawerOpen(GravityCompat.END) -> {
                    drawerLayout.closeDrawer(navDrawerView)
                }
                else -> {
                    drawerLayout.openDrawer(navDrawerView)

                }
            }
        }

        fun closeDrawer() {
            // Leaves the stored callback alone, so a pending item action still runs when this
            // close completes.
            when {
                drawerLayout.isDrawerOpen(GravityCompat.END) -> {
                    drawerLayout.closeDrawer(navDrawerView)
                }
            }
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            // Runs on every slide step in either direction, so the keyboard is dismissed as soon
            // as the drawer starts moving.
            Utils.hideSoftInput(activity)
        }

        override fun onDrawerStateChanged(newState: Int) {}

        override fun onDrawerClosed(drawerView: View) {
            // The field is cleared before the callback is invoked, so a callback that calls
            // toggleDrawer again keeps its new callback instead of having it wiped.
            onClosed.also { onClosed = null }?.invoke()
        }

        override fun onDrawerOpened(drawerView: View) {

        }
    }

}
