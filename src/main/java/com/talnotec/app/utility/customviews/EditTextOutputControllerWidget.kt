package com.talnotec.app.utility.customviews

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import com.linkedin.android.spyglass.ui.MentionsEditText

/**
 * A mentions input limited to a number of characters. Its controller is told the count, when to show the counter
 * (while there is text) and colour it (the last tenth of the limit), when the text can be sent (not blank) and when
 * Back closes the keyboard.
 */
class EditTextOutputControllerWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MentionsEditText(context, attrs) {

    interface TextControlEventDispatcher {
        fun characterCount(currentTextLength: Int)
        fun showCounter()
        fun hideCounter()
        fun displayColoredCounter()
        fun displayStandardCounterColor()
        fun validateSendButton()
        fun invalidateSendButton()
        fun onBackPressed()
    }

    private var dispatcher: TextControlEventDispatcher? = null
    private var watcher: TextWatcher? = null

    fun setTextController(dispatcher: TextControlEventDispatcher, maxChars: Int) {
        this.dispatcher = dispatcher
        filters = arrayOf(InputFilter.LengthFilter(maxChars))
        watcher?.let { removeTextChangedListener(it) }
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = report(s?.toString() ?: "", maxChars)
        }
        watcher = textWatcher
        addTextChangedListener(textWatcher)
        report(text.toString(), maxChars)
    }

    private fun report(text: String, maxChars: Int) {
        val dispatcher = dispatcher ?: return
        dispatcher.characterCount(text.length)
        if (text.isEmpty()) dispatcher.hideCounter() else dispatcher.showCounter()
        if (text.length >= maxChars - maxChars / 10) dispatcher.displayColoredCounter() else dispatcher.displayStandardCounterColor()
        if (text.isBlank()) dispatcher.invalidateSendButton() else dispatcher.validateSendButton()
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) dispatcher?.onBackPressed()
        return super.onKeyPreIme(keyCode, event)
    }
}
