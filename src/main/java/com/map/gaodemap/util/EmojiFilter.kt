package com.map.gaodemap.util

/**
 * Gives gaodemap code the main module's EmojiFilter under a local package name.
 */
typealias EmojiFilter = com.zallavia.main.util.EmojiFilter
