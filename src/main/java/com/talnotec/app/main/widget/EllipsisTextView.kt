package com.talnotec.app.main.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text that ends in an ellipsis when it is longer than its maxLines.
 */
class EllipsisTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        ellipsize = TextUtils.TruncateAt.END
    }
}
