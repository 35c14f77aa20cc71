// Stand-in for vanniktech Emoji's EmojiManager: keeps the installed emoji provider.
package com.auth.app16.libls.vanniktech.common

import com.auth.app16.libls.vanniktech.emoji.google.GoogleEmojiProvider

object EmojiManager {
    private var mProvider: GoogleEmojiProvider? = null

    @JvmStatic
    fun install(provider: GoogleEmojiProvider) {
        // Only stores the provider; vanniktech's install also builds its emoji lookup.
        mProvider = provider
    }
}
