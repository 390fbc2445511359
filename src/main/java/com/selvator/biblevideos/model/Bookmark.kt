/*
 * Holds one video's details as nullable strings, one per bookmark column.
 */
package com.selvator.biblevideos.model

class Bookmark(val videoId: String?, val title: String?, val description: String?, val thumbnailUrl: String?,
               val channelName: String?, val channelId: String?, val publishedAt: String?)
