/*
 * Keeps saved playlists in one SQLite table, multi_user, which is created on first open with an
 * auto-increment auto_id and seven text columns. addMultiUser inserts a row, and getAllUsers reads
 * every row back in auto_id order. getAutoIdLoggedInUser recovers a row's auto_id by matching six
 * of its fields, and checkUserExists and deleteUserAPI then act on that auto_id.
 */
package com.k4.k4protv.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.k4.k4protv.model.MultiUserDBModel

/**
 * The saved playlists: one row each, its auto id being the user id of all per-user tables.
 */
class MultiUserDBHandler(context: Context) : SQLiteOpenHelper(context, "multi_user_db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (auto_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT, " +
                "password TEXT, magportal TEXT, magportal2 TEXT, logged_in_using TEXT, playlist_icon TEXT)"
        )
    }

    /**
     * The helper is fixed at version 1, so this never runs; a changed CREATE statement only takes
     * effect on a newly created database.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Returns the new auto_id, or -1 when SQLiteDatabase.insert fails. No UNIQUE constraint
     * exists, so inserting identical fields twice gives two rows.
     */
    fun addMultiUser(user: MultiUserDBModel): Long = writableDatabase.insert(TABLE, null, ContentValues().apply {
        put("name", user.name)
        put("username", user.username)
        put("password", user.password)
        put("magportal", user.magportal)
        put("magportal2", user.magportal2)
        put("logged_in_using", user.loggedInUsing)
        put("playlist_icon", user.playlistIcon)
    })

    fun getAllUsers(): ArrayList<MultiUserDBModel> {
        val users = ArrayList<MultiUserDBModel>()
        readableDatabase.rawQuery(
            "SELECT name, username, password, magportal, logged_in_using, playlist_icon, magportal2 FROM $TABLE ORDER BY auto_id", null
        ).use { c ->
            while (c.moveToNext()) {
                // Indexes follow the SELECT list, not the table order, so magportal2 is read at
                // index 6 and passed as the last argument.
                users.add(MultiUserDBModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)))
            }
        }
        return users
    }

    fun getAutoIdLoggedInUser(
        name: String?, username: String?, password: String?, magportal: String?, loggedInUsing: String?, magportal2: String?
    ): Int? {
        // Both sides go through IFNULL, so a null argument matches a NULL column: passing
        // magportal2 = null finds a row stored with magportal2 NULL, since each becomes ''.
        // playlist_icon is not compared. Only the first row the cursor yields is used, and null
        // means no row matched.
        readableDatabase.rawQuery(
            "SELECT auto_id FROM $TABLE WHERE IFNULL(name, '') = ? AND IFNULL(username, '') = ? AND IFNULL(password, '') = ? " +
                "AND IFNULL(magportal, '') = ? AND IFNULL(logged_in_using, '') = ? AND IFNULL(magportal2, '') = ?",
            arrayOf(name ?: "", username ?: "", password ?: "", magportal ?: "", loggedInUsing ?: "", magportal2 ?: "")
        ).use { c -> return if (c.moveToFirst()) c.getInt(0) else null }
    }

    /**
     * COUNT(*) yields exactly one row, so this returns 0 or 1 because auto_id is the primary key,
     * and never null.
     */
    fun checkUserExists(userID: Int): Int? {
        readableDatabase.rawQuery("SELECT COUNT(*) FROM $TABLE WHERE auto_id = ?", arrayOf(userID.toString()))
            .use { c -> return if (c.moveToFirst()) c.getInt(0) else null }
    }

    /**
     * Deletes only the row with this auto_id; an unknown id removes nothing and raises no error.
     */
    fun deleteUserAPI(userID: Int) {
        writableDatabase.delete(TABLE, "auto_id = ?", arrayOf(userID.toString()))
    }

    companion object {
        private const val TABLE = "multi_user"
    }
}
