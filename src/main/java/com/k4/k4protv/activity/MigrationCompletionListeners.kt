/*
 * Each of the six listeners below is handed to one Firebase Realtime Database write, and they
 * differ only in their log message. Firebase calls onComplete once the write ends, with a null
 * error on success, so a successful write leaves no trace. A failure is only logged: nothing is
 * retried or reported back to the code that started the write.
 */
package com.k4.k4protv.activity

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.k4.k4protv.utils.SmartersLog

// The writes of MigrationValueEventListener: each logs a failed write of its part of the migration.

class FavLiveListener : DatabaseReference.CompletionListener {
    /**
     * The ref argument, the location that was written, is not read; the message carries only the
     * error's text.
     */
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        if (error != null) SmartersLog.e("Firebase migration", "favourite live channels not migrated: $error")
    }
}

class FavMoviesListener : DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        if (error != null) SmartersLog.e("Firebase migration", "favourite movies not migrated: $error")
    }
}

class FavSeriesListener : DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        if (error != null) SmartersLog.e("Firebase migration", "favourite series not migrated: $error")
    }
}

class RecentLiveListener : DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        if (error != null) SmartersLog.e("Firebase migration", "recent live channels not migrated: $error")
    }
}

class RecentMovieItemListener : DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        if (error != null) SmartersLog.e("Firebase migration", "recent movie not migrated: $error")
    }
}

class MigratedListener : DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        if (error != null) SmartersLog.e("Firebase migration", "migrated marker not written: $error")
    }
}
