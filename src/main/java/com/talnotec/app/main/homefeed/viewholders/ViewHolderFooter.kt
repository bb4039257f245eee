package com.talnotec.app.main.homefeed.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R

/** The last row of a list while more rows load: a progress bar. */
class ViewHolderFooter(view: View?) : RecyclerView.ViewHolder(view!!) {
    private val progressBar: View = itemView.findViewById(R.id.footerProgressBar)

    fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }
}
