/*
 * Stores bookmarked videos in one SQLite table keyed by video id, and creates the table the first
 * time the database file is opened. Adding writes every Bookmark field as one row, removing
 * deletes by id, and the lookup reports 1 or 0 for presence. Each call opens the helper's writable
 * or readable database when it needs it, so the calls can come in any order.
 */
package com.selvator.biblevideos.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.selvator.biblevideos.model.Bookmark

class FavoritesDatabase(context: Context) : SQLiteOpenHelper(context, "favorites.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE bookmarks (videoId TEXT PRIMARY KEY, title TEXT, description TEXT, " +
                "thumbnailUrl TEXT, channelName TEXT, channelId TEXT, publishedAt TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun addBookmark(bookmark: Bookmark) {
        val values = ContentValues()
        values.put("videoId", bookmark.videoId)
        values.put("title", bookmark.title)
        values.put("description", bookmark.description)
        values.put("thumbnailUrl", bookmark.thumbnailUrl)
        values.put("channelName", bookmark.channelName)
        values.put("channelId", bookmark.channelId)
        values.put("publishedAt", bookmark.publishedAt)
        // On a conflict the row is replaced, so adding an id a second time overwrites its row
        // instead of failing, and each id keeps a single row.
        writableDatabase.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun removeBookmark(videoId: String?) {
        writableDatabase.delete("bookmarks", "videoId = ?", arrayOf(videoId))
    }

    fun isBookmarked(videoId: String?): Int {
        readableDatabase.rawQuery("SELECT 1 FROM bookmarks WHERE videoId = ?", arrayOf(videoId)).use {
            return if (it.moveToFirst()) 1 else 0
        }
    }
}
