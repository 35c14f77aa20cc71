// Stand-in for vanniktech Emoji's GoogleEmojiProvider: the emoji set to install.
package com.auth.app16.libls.vanniktech.emoji.google

/**
 * Empty here; vanniktech's class supplies the Google emoji categories.
 */
class GoogleEmojiProvider
