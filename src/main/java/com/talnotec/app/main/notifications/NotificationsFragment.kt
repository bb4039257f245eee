/*
 * Shows a paged, pull-to-refresh list of notifications and keeps it in step with a presenter that
 * fetches pages and marks items viewed. The first page is requested with an empty id and
 * direction. Older pages come from the scroll listener using lastId and direction, and newer ones
 * come from onResume using firstId with "next". Every response goes through onDataReceived, which
 * sorts by id descending, moves the paging cursors and edge flag, then hands off to
 * processNotificationsResponse to append or prepend rows. The loading flag lets scroll paging
 * start one request, and it is re-armed when a response is processed or newer items are requested.
 */
package com.talnotec.app.main.notifications

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.R
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.data.models.response.main.NotificationItemData
import com.talnotec.app.data.models.response.main.NotificationsResponse
import com.talnotec.app.databinding.FragmentNotificationsBinding
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.main.IOnFocusListenable
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.notifications.adapter.NotificationsAdapter
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.Utils
import javax.inject.Inject

class NotificationsFragment : BaseFragment(), NotificationsAdapter.NotificationItemCallback, NotificationsView, IOnFocusListenable {
    @JvmField
    @Inject
    var mNotificationsPresenter: NotificationsPresenter? = null

    private lateinit var binding: FragmentNotificationsBinding
    private var notificationsAdapter: NotificationsAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Scroll metrics are refreshed on every onScrolled call and read only by the near-end
     * threshold check.
     */
    private var pastVisibleItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * When true, the scroll listener may start the next older-page request. It is cleared as that
     * request starts and set again by processNotificationsResponse and getNewNotifications.
     */
    private var loading = true
    /**
     * Copies the server's edge flag from the last first-page or older-page response, and while it
     * is true no older page is requested. Errors and a lost connection force it to true.
     */
    private var edge = true
    /**
     * Paging cursors kept as strings: lastId is the smallest id loaded, used for older pages, and
     * firstId is the largest, used for newer ones.
     */
    private var lastId = ""
    private var firstId = ""
    private var direction = "prev"
    private var snackbarHelper: SnackbarHelper? = null
    /**
     * Position of the last clicked row, which is removed when a broadcast arrives; it holds
     * INVALID_POSITION when no removal is pending.
     */
    private var selectedNotificationPosition = INVALID_POSITION
    /**
     * Ids whose viewed mark has been sent but not yet confirmed; the drawer count is refreshed
     * once this set empties.
     */
    private val unreadNotificationList = LinkedHashSet<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before the cast below, otherwise the presenter is still null and
        // the view is never attached to it.
        TalnoTecApp.getInstance().presentersComponent.inject(this)
        (mNotificationsPresenter as NotificationsPresenterImpl?)?.setNotificationsView(this)
    }

    /**
     * Runs after onCreateView, so binding and linearLayoutManager already exist when the list is
     * wired up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        notificationsAdapter = NotificationsAdapter(activity?.applicationContext, this@NotificationsFragment)
        val recyclerView = binding.notificationRecyclerView
        recyclerView.adapter = notificationsAdapter
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.itemAnimator = null
        setRecyclerViewOnScrollListener()
        setSwipeRefreshLayoutAction()

        // An empty id and direction ask for the first page; because the direction is not "prev",
        // that response is added with position 0.
        mNotificationsPresenter?.getNotifications("", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = FragmentNotificationsBinding.inflate(inflater, container, false)
        snackbarHelper = SnackbarHelper(activity)
        linearLayoutManager = LinearLayoutManager(activity)
        return binding.root
    }

    /**
     * Coming back re-binds the visible rows and, if a list is already shown, asks for anything
     * newer than firstId.
     */
    override fun onResume() {
        super.onResume()
        notificationsAdapter?.notifyDataSetChanged()
        if (notificationsAdapter?.itemCount ?: 0 > 0) {
            getNewNotifications()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cleanResources()
    }

    /**
     * Drops view-bound objects so they are not held beyond the fragment, and resets the paging
     * direction.
     */
    private fun cleanResources() {
        linearLayoutManager = null
        notificationsAdapter = null
        direction = "prev"
    }

    fun getNewNotifications() {
        // The "next" response skips the cursor updates in onDataReceived and is added ahead of the
        // existing rows.
        mNotificationsPresenter?.getNotifications(firstId, "next")
        loading = true
        binding.progressBar.visibility = View.VISIBLE
    }

    private fun setSwipeRefreshLayoutAction() {
        binding.notificationFragmentSwipeToRefresh.setOnRefreshListener {
            mNotificationsPresenter?.getNotifications("", "")
            // Blocks scroll paging until the fresh first page is processed, which sets loading
            // back to true.
            loading = false
            // Offline, the current list stays on screen instead of being cleared.
            if (Utils.isConnectedToInternet()) {
                notificationsAdapter?.clear()
            }
            binding.notificationFragmentSwipeToRefresh.isRefreshing = true
        }
    }

    private fun setRecyclerViewOnScrollListener() {
        binding.notificationRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                linearLayoutManager?.let {
                    visibleItemCount = it.childCount
                    totalItemCount = it.itemCount
                    pastVisibleItems = it.findFirstVisibleItemPosition()

                    // Fires when the last visible row is within five of the end. For example, 10
                    // visible rows from position 15 give 25, which meets a total of 30 minus 5.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount - 5) {
                        // The flag is cleared even at the edge, so nothing more is requested until
                        // a processed response re-arms it.
                        if (loading) {
                            loading = false
                            if (!edge) {
                                mNotificationsPresenter?.getNotifications(lastId, direction)
                            }
                        }
                        // Warns only on downward scrolls near the end while offline.
                        if (!Utils.isConnectedToInternet() && dy > 0) {
                            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
                        }
                    }
                }
            }
        })
    }

    private fun processNotificationsResponse(notifications: List<NotificationItemData>, isEdge: Boolean, direction: String) {
        binding.notificationFragmentSwipeToRefresh.isRefreshing = false
        // "prev" pages hold older items and go after the current list. Any other direction,
        // including the empty first-page request, is added with position 0.
        if (direction == "prev") {
            notificationsAdapter?.addAll(notifications, isEdge)
        } else {
            // Newer items arrive sorted by id descending, so the first one becomes the new
            // firstId.
            notifications.firstOrNull()?.let {
                firstId = it.id.toString()
            }
            // Read before inserting: if the user was at the top, the list returns to position 0 so
            // new rows are visible, otherwise the scroll position is left alone.
            val firstVisibleItem = (binding.notificationRecyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
            notificationsAdapter?.addAll(notifications, isEdge, 0)
            if (firstVisibleItem == 0) {
                binding.notificationRecyclerView.scrollToPosition(0)
            }
        }
        // The empty-state message follows the item count after the change.
        if (binding.notificationRecyclerView.layoutManager?.itemCount == 0) {
            binding.noNotificationsMessage.visibility = View.VISIBLE
        } else {
            binding.noNotificationsMessage.visibility = View.GONE
        }
        loading = true
    }

    /**
     * After the descending sort the last element has the smallest id. For example, ids [9, 7, 4]
     * give lastId "4", and give firstId "9" only while firstId is still empty.
     */
    private fun getLastNotificationItemId(notifications: List<NotificationItemData>) {
        if (notifications.isNotEmpty()) {
            lastId = notifications.last().id.toString()
            if (firstId.isEmpty()) {
                firstId = notifications.first().id.toString()
            }
        }
    }

    /**
     * The stored position lets onBroadcastReceived remove this row later; a null uri records the
     * position but navigates nowhere.
     */
    override fun notificationItemClicked(uri: String?, position: Int) {
        selectedNotificationPosition = position
        activity?.let { activity ->
            uri?.let {
                NavigationRouter.routeTo(uri, true, activity)
            }
        }
    }

    override fun notificationItemViewed(notificationId: Int, position: Int) {
        unreadNotificationList.add(notificationId)
        mNotificationsPresenter?.viewNotification(notificationId)
    }

    override fun showLoading() {
        binding.notificationFragmentSwipeToRefresh.isRefreshing = true
    }

    override fun hideLoading() {
        binding.notificationFragmentSwipeToRefresh.isRefreshing = false
    }

    override fun onDataReceived(notificationsResponse: NotificationsResponse, direction: String) {
        binding.progressBar.visibility = View.GONE
        // Newest first, which both the cursor logic and the insertion order depend on.
        val notifications = notificationsResponse.data.sortedByDescending { it.id }
        // Only first-page and older-page responses move edge and lastId. Newer-page responses
        // change only firstId, inside processNotificationsResponse.
        if (direction.isEmpty() || direction == "prev") {
            edge = notificationsResponse.edge
            getLastNotificationItemId(notifications)
        }
        processNotificationsResponse(notifications, notificationsResponse.edge, direction)
    }

    /**
     * The drawer count is refreshed only when every pending mark has been confirmed. A failed mark
     * never calls back, so its id stays in the set.
     */
    override fun onNotificationViewed(notificationId: Int) {
        unreadNotificationList.remove(notificationId)
        if (unreadNotificationList.isEmpty()) {
            val activity = activity as? BaseActivity
            activity?.navigationDrawerFragment?.refreshNotificationsCount()
        }
    }

    override fun onError(error: String) {
        binding.progressBar.visibility = View.GONE
        TalnoTecLogger.d(TAG, error)
        // The dialog needs a host activity; when detached, the error is only logged.
        if (activity != null) {
            ErrorDialog.newInstance(activity).displayError(Utils.getErrorMessageOrDefault(error, R.string.something_went_wrong, activity))
            edge = true
            // An empty add with edge true ends paging, so scrolling stops requesting pages after
            // an error.
            notificationsAdapter?.addAll(ArrayList(), true)
        }
    }

    override fun onAuthenticationError(error: String) {
        logout()
    }

    override fun onNoNetworkConnection() {
        binding.progressBar.visibility = View.GONE
        edge = true
        notificationsAdapter?.addAll(ArrayList(), true)
        snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
    }

    override fun onNetworkAlive() {
        // The first page replaces the list, as a pull does, so paging starts again after it.
        notificationsAdapter?.clear()
        // The spinner shows only if clearing actually left the list empty.
        if (notificationsAdapter?.itemCount == 0) {
            binding.progressBar.visibility = View.VISIBLE
        }
        mNotificationsPresenter?.getNotifications("", "")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // do nothing
    }

    override fun onBroadcastReceived(intent: Intent) {
        // One broadcast removes the clicked row once, and the reset keeps a later broadcast from
        // removing another row at the same index.
        if (selectedNotificationPosition != INVALID_POSITION) {
            notificationsAdapter?.removeAt(selectedNotificationPosition)
            selectedNotificationPosition = INVALID_POSITION
        }
    }

    companion object {
        private const val TAG = "NotificationsFragment"
        /**
         * -1 is never a valid adapter position.
         */
        private const val INVALID_POSITION = -1
    }
}
