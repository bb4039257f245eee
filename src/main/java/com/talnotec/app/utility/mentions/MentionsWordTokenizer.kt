package com.talnotec.app.utility.mentions

import android.text.Spanned
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig

/** Spyglass's word tokenizer, which also takes a lone "@" as a query, so typing "@" offers the default mentions. */
class MentionsWordTokenizer(config: WordTokenizerConfig) : WordTokenizer(config) {
    override fun isValidMention(text: Spanned, start: Int, end: Int): Boolean =
        (end - start == 1 && isExplicitChar(text[start])) || super.isValidMention(text, start, end)
}
