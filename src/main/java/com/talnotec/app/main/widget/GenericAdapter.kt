/*
 * RecyclerView adapter base in which each position's view type is the layout resource id from
 * getLayoutId. onCreateViewHolder inflates that layout and hands it to the subclass's
 * getViewHolder, and binding passes each item to holders that implement Binder.
 */
package com.talnotec.app.main.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class GenericAdapter<T>(items: List<T> = emptyList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  internal var items: List<T> = items

  /**
   * Replaces the list without notifying the RecyclerView, so a separate notify call is needed to
   * show the change.
   */
  fun setItems(listItems: List<T>) {
    items = listItems
  }

  // The view type is the layout resource id to inflate
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
      getViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false), viewType)

  /**
   * Holders that don't implement Binder are skipped by the safe cast.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as? Binder<T>)?.bind(items[position])
  }

  override fun getItemCount() = items.size

  override fun getItemViewType(position: Int) = getLayoutId(position, items[position])

  abstract fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

  protected abstract fun getLayoutId(position: Int, obj: T): Int

  interface Binder<T> {
    fun bind(item: T)
  }
}
