package com.talnotec.app.main.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.utility.Utils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The list of a media screen (videos, photos, gigs, albums, tracks): loads its items from the
 * server, shows them through a GenericAdapter, a text when there are none, and the error when the
 * server fails. The arguments may carry the "assetId" of the item that a link points at.
 */
abstract class MediaListFragment<T> : Fragment() {

    protected val api get() = TalnoTecApp.apiServiceInstance
    private val subscriptions = CompositeSubscription()
    protected abstract val adapter: GenericAdapter<T>
    protected abstract val emptyText: Int
    protected open val layoutId = R.layout.fragment_media_list
    protected lateinit var list: RecyclerView
    private lateinit var progress: View
    private lateinit var empty: TextView

    protected val assetId: String?
        get() = arguments?.getString("assetId")

    protected abstract fun load(): Observable<List<T>>

    protected open fun layoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)

    /** After the first load: opens the item that the assetId names. */
    protected open fun onLoaded(items: List<T>) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(layoutId, container, false)
        list = root.findViewById(R.id.media_list)
        progress = root.findViewById(R.id.media_progress)
        empty = root.findViewById(R.id.media_empty_text)
        empty.setText(emptyText)
        list.layoutManager = layoutManager()
        list.adapter = adapter
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        show(load()) { onLoaded(it) }
    }

    /** Shows the list that the request answers (a load, or a change that answers the new list). */
    protected fun show(request: Observable<List<T>>, then: (List<T>) -> Unit = {}) {
        progress.visibility = View.VISIBLE
        subscriptions.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ items ->
            progress.visibility = View.GONE
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            then(items)
        }, { error ->
            progress.visibility = View.GONE
            ErrorDialog.newInstance(activity).displayError(Utils.getErrorMessageOrDefault(error.message, R.string.something_went_wrong, activity))
        }))
    }

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }
}
