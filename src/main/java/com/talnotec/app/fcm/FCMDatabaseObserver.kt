package com.talnotec.app.fcm

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.talnotec.app.data.models.response.live.LiveComment

/**
 * Reads the live comments from the realtime database, where the server writes each posted comment under its key
 * (keys sort oldest first). Listeners are called on the main thread.
 */
class FCMDatabaseObserver private constructor() {

    /** The id of the current live stream, as LiveStreamManager last heard it from the server. */
    var streamId: String? = null

    private var batchQuery: Query? = null
    private var batchListener: ValueEventListener? = null
    private var updatesQuery: Query? = null
    private var updatesListener: ChildEventListener? = null

    interface InitialLiveCommentsListener {
        fun onLiveCommentsReceived(comments: MutableList<LiveComment>?)
        fun onLiveCommentsReadError(exception: Exception?)
    }

    private fun comments() = FirebaseDatabase.getInstance().getReference(LIVE_COMMENTS_PATH)

    /**
     * Delivers once the page of at most [count] comments that precedes the newest [offset] ones, oldest first.
     */
    fun attachSingleListenerForLiveComments(count: Int, offset: Int, listener: InitialLiveCommentsListener) {
        removeBatchListenerForComments()
        val query = comments().limitToLast(count + offset)
        val valueListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    val all = snapshot.children.map { it.getValue(LiveComment::class.java) }
                    listener.onLiveCommentsReceived(all.dropLast(offset).toMutableList())
                } catch (e: Exception) {
                    listener.onLiveCommentsReadError(e)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                listener.onLiveCommentsReadError(error.toException())
            }
        }
        batchQuery = query
        batchListener = valueListener
        query.addListenerForSingleValueEvent(valueListener)
    }

    /** Calls [onComment] for the newest [count] comments and then for every comment added. */
    fun attachUpdatesListenerForLiveComments(count: Int, onComment: (LiveComment) -> Unit) {
        removeUpdatesListenerForComments()
        val query = comments().limitToLast(count)
        val childListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                snapshot.getValue(LiveComment::class.java)?.let(onComment)
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        updatesQuery = query
        updatesListener = childListener
        query.addChildEventListener(childListener)
    }

    fun removeBatchListenerForComments() {
        batchListener?.let { batchQuery?.removeEventListener(it) }
        batchListener = null
    }

    fun removeUpdatesListenerForComments() {
        updatesListener?.let { updatesQuery?.removeEventListener(it) }
        updatesListener = null
    }

    companion object {
        const val LIVE_COMMENTS_PATH = "live_comments"
        private val instance = FCMDatabaseObserver()

        @JvmStatic
        fun getInstance(): FCMDatabaseObserver = instance
    }
}
