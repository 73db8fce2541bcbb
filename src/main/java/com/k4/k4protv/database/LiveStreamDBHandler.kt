/*
 * Keeps imported categories, live channels, movies, series and EPG programmes in one SQLite
 * database, next to per-user parental PINs, import status and saved movie and series details. An
 * import empties a content table for one user and login type through a makeEmpty method, then
 * refills it through an add method that maps each API object to a row inside one transaction. The
 * readers select the rows of the current user and app type and map them back into model objects.
 * Player API and 1-Stream data share each table, so readers do not know which API filled it.
 * Ordering by id gives insertion order, which the readers treat as server order.
 */
package com.k4.k4protv.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.k4.k4protv.callback.GetSeriesStreamCallback
import com.k4.k4protv.callback.GetSeriesStreamCallbackOneStream
import com.k4.k4protv.callback.GetSeriesStreamCategoriesCallback
import com.k4.k4protv.callback.LiveStreamCategoriesCallback
import com.k4.k4protv.callback.LiveStreamCategoriesCallbackOneStream
import com.k4.k4protv.callback.LiveStreamsCallback
import com.k4.k4protv.callback.LiveStreamsCallbackOneStreamAPI
import com.k4.k4protv.callback.VodCategoriesCallback
import com.k4.k4protv.callback.VodStreamsCallback
import com.k4.k4protv.callback.VodStreamsCallbackOneStream
import com.k4.k4protv.model.CatchUpChannelModel
import com.k4.k4protv.model.CatchUpProgrammeModel
import com.k4.k4protv.model.ImportStatusModel
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.model.PasswordDBModel
import com.k4.k4protv.model.RecentMoviesInfoModel
import com.k4.k4protv.model.SearchMoviesSeriesModelClass
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.pojo.XMLTVProgrammePojo
import com.k4.k4protv.utils.Common

/**
 * The imported content of the playlists, and their per-user data.
 *
 * Content tables (categories, streams) are keyed by (user_id, login_type); EPG, password and
 * import-status tables by (user_id, app_type). Methods without a user argument work on the
 * current user: Common.getUserID and Common.getCurrentAPPType (which is also the login type the
 * rows are stored under).
 */
class LiveStreamDBHandler(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Holds the application context, so a helper built from an Activity does not keep that
     * Activity alive; the given context is used only when it has no application context.
     */
    private val context: Context = context.applicationContext ?: context

    /**
     * Runs when the database file is first created, and again after onUpgrade has dropped every
     * table. The three category tables share one schema, and each content table carries user_id
     * and login_type so that several playlists can be stored side by side.
     */
    override fun onCreate(db: SQLiteDatabase) {
        for (table in listOf(TABLE_LIVE_CATEGORIES, TABLE_MOVIE_CATEGORIES, TABLE_SERIES_CATEGORIES)) {
            db.execSQL(
                "CREATE TABLE $table (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id TEXT, " +
                    "category_name TEXT, parent_id TEXT, user_id INTEGER, login_type TEXT)"
            )
        }
        // Holds live channels from both APIs. The 1-Stream path leaves added, custom_sid,
        // direct_source and adult NULL.
        db.execSQL(
            "CREATE TABLE $TABLE_LIVE_STREAMS (id INTEGER PRIMARY KEY AUTOINCREMENT, num TEXT, name TEXT, " +
                "stream_type TEXT, stream_id TEXT, stream_icon TEXT, epg_channel_id TEXT, added TEXT, " +
                "category_id TEXT, custom_sid TEXT, tv_archive TEXT, direct_source TEXT, " +
                "tv_archive_duration TEXT, adult TEXT, user_id INTEGER, login_type TEXT)"
        )
        // Holds movies from both APIs in one table. rating_5based, custom_sid, direct_source and
        // adult come only from the Player API, while tmdb_id, genre and duration come only from
        // 1-Stream.
        db.execSQL(
            "CREATE TABLE $TABLE_VOD_STREAMS (id INTEGER PRIMARY KEY AUTOINCREMENT, num TEXT, name TEXT, " +
                "stream_type TEXT, stream_id TEXT, stream_icon TEXT, rating TEXT, rating_5based TEXT, " +
                "added TEXT, category_id TEXT, container_extension TEXT, custom_sid TEXT, direct_source TEXT, " +
                "tmdb_id TEXT, genre TEXT, duration TEXT, adult TEXT, user_id INTEGER, login_type TEXT)"
        )
        // Series keep only their first backdrop image. episode_run_time is filled only by the
        // Player API import, and tmdb_id only by the 1-Stream one.
        db.execSQL(
            "CREATE TABLE $TABLE_SERIES_STREAMS (id INTEGER PRIMARY KEY AUTOINCREMENT, num TEXT, name TEXT, " +
                "stream_type TEXT, series_id TEXT, cover TEXT, plot TEXT, cast_names TEXT, director TEXT, " +
                "genre TEXT, release_date TEXT, last_modified TEXT, rating TEXT, backdrop TEXT, " +
                "youtube_trailer TEXT, episode_run_time TEXT, category_id TEXT, tmdb_id TEXT, " +
                "user_id INTEGER, login_type TEXT)"
        )
        // Each index leads with user_id and login_type, so it serves both the per-category lookups
        // of queryContent and the queries that filter on user and login type alone.
        for (table in listOf(TABLE_LIVE_STREAMS, TABLE_VOD_STREAMS, TABLE_SERIES_STREAMS)) {
            db.execSQL("CREATE INDEX ${table}_user_category ON $table (user_id, login_type, category_id)")
        }
        // EPG rows use app_type instead of login_type but hold the same value, which lets the
        // joins in getEPGOfLiveCategory and searchEPGPrograms match e.app_type against
        // s.login_type.
        db.execSQL(
            "CREATE TABLE $TABLE_EPG (id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id TEXT, start TEXT, " +
                "stop TEXT, title TEXT, description TEXT, user_id INTEGER, app_type TEXT)"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_EPG_SOURCES (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, " +
                "user_id INTEGER, app_type TEXT)"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_PARENTAL_PASSWORD_SKIP_STATUS (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_detail TEXT, skip_status TEXT, user_id INTEGER)"
        )
        // Key and value pairs per user_id, with no app type; deleteDataForUser removes all of a
        // user's pairs at once.
        db.execSQL(
            "CREATE TABLE $TABLE_USER_DATA (id INTEGER PRIMARY KEY AUTOINCREMENT, data_key TEXT, " +
                "data_value TEXT, user_id INTEGER)"
        )
        // Rows are written with an app type, but the PIN reads and updates further down match on
        // user_detail and user_id only.
        db.execSQL(
            "CREATE TABLE $TABLE_PASSWORD (id INTEGER PRIMARY KEY AUTOINCREMENT, user_detail TEXT, " +
                "user_password TEXT, password_status TEXT, user_id INTEGER, app_type TEXT)"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_IMPORT_STATUS (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, status TEXT, " +
                "user_id INTEGER, app_type TEXT)"
        )
        // Both recent tables share one schema and are keyed by user_id alone, so a user's saved
        // items show under every login type.
        for (table in listOf(TABLE_RECENT_INFO, TABLE_RECENT_INFO_ONESTREAM)) {
            db.execSQL(
                "CREATE TABLE $table (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, director TEXT, " +
                    "backdrop_path TEXT, cast_names TEXT, stream_id TEXT, description TEXT, genre TEXT, " +
                    "category_id TEXT, release_date TEXT, rating TEXT, type TEXT, url TEXT, seasons INTEGER, " +
                    "cover TEXT, youtube_trailer TEXT, last_modified TEXT, num INTEGER, tmdb_id TEXT, " +
                    "duration TEXT, container_extension TEXT, video_quality_name TEXT, " +
                    "audio_quality_name TEXT, adult TEXT, user_id INTEGER)"
            )
        }
    }

    /**
     * On a version increase every table is dropped and created again, so all imported content,
     * PINs and saved items are lost and must be loaded again. ALL_TABLES has to name each table
     * made in onCreate, or that table's CREATE TABLE fails against the old table. Dropping a table
     * also drops its index, so the CREATE INDEX statements do not collide.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (table in ALL_TABLES) db.execSQL("DROP TABLE IF EXISTS $table")
        onCreate(db)
    }

    /**
     * Read on every call rather than cached, so a change of user takes effect on the next query.
     */
    private fun currentUserID(): Int = Common.getUserID(context)

    /**
     * A missing app type becomes "". The inserts write that same "" and the reads match it, so
     * such rows still round-trip.
     */
    private fun currentAppType(): String = Common.getCurrentAPPType(context) ?: ""

    /**
     * The count of deleted rows is discarded, so deleting rows that do not exist passes silently.
     */
    private fun delete(table: String, where: String, vararg args: String) {
        writableDatabase.delete(table, where, args)
    }

    /**
     * A null login type matches rows stored under "", which is the value insertAll writes when
     * Common.getCurrentAPPType returns null.
     */
    private fun deleteByUserAndLoginType(table: String, userID: Int, loginType: String?) =
        delete(table, "user_id = ? AND login_type = ?", userID.toString(), loginType ?: "")

    private fun deleteByUserAndAppType(table: String, userID: Int, appType: String?) =
        delete(table, "user_id = ? AND app_type = ?", userID.toString(), appType ?: "")

    /**
     * Inserts one row per item in one transaction, each tagged with the current user and login
     * type. False when the list is null or any insert fails (then nothing is inserted).
     */
    private fun <T> insertAll(table: String, list: List<T>?, toValues: (T) -> ContentValues): Boolean {
        // A null list returns false before any transaction starts; an empty list commits nothing
        // and returns true.
        if (list == null) return false
        // Read once, so every row of the batch carries the same user and login type.
        val userID = currentUserID()
        val loginType = currentAppType()
        val db = writableDatabase
        // Existing rows are kept. Re-importing without first calling the matching makeEmpty method
        // with the same user and login type leaves each item in the table twice.
        db.beginTransaction()
        return try {
            for (item in list) {
                val values = toValues(item)
                // Put after the mapper runs, so these two columns override anything the mapper
                // set.
                values.put("user_id", userID)
                values.put("login_type", loginType)
                // insertOrThrow turns a failed row into an exception. A plain insert would return
                // -1 and the loop would go on, so a partial list would be committed.
                db.insertOrThrow(table, null, values)
            }
            // Reached only when every row went in. If it is skipped, endTransaction below rolls
            // back the whole batch.
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            false
        } finally {
            // Runs on success and on failure, so the database is never left inside an open
            // transaction.
            db.endTransaction()
        }
    }

    /**
     * Shared by the six category imports. The 1-Stream categories have no parent, so they pass
     * null and parent_id stays NULL.
     */
    private fun categoryValues(id: String?, name: String?, parentId: String?) = ContentValues().apply {
        put("category_id", id)
        put("category_name", name)
        put("parent_id", parentId)
    }

    // ---- Emptying, per (user_id, login_type) ----

    fun makeEmptyLiveCategory(userID: Int, loginType: String?) =
        deleteByUserAndLoginType(TABLE_LIVE_CATEGORIES, userID, loginType)

    /**
     * To replace an import, pass Common.getUserID and Common.getCurrentAPPType here, because the
     * add methods tag their rows with those two values.
     */
    fun makeEmptyLiveStreams(userID: Int, loginType: String?) =
        deleteByUserAndLoginType(TABLE_LIVE_STREAMS, userID, loginType)

    fun makeEmptyMovieCategory(userID: Int, loginType: String?) =
        deleteByUserAndLoginType(TABLE_MOVIE_CATEGORIES, userID, loginType)

    fun makeEmptyVODStreams(userID: Int, loginType: String?) =
        deleteByUserAndLoginType(TABLE_VOD_STREAMS, userID, loginType)

    fun makeEmptySeriesCategories(userID: Int, loginType: String?) =
        deleteByUserAndLoginType(TABLE_SERIES_CATEGORIES, userID, loginType)

    fun makeEmptySeriesStreams(userID: Int, loginType: String?) =
        deleteByUserAndLoginType(TABLE_SERIES_STREAMS, userID, loginType)

    // ---- Deleting, per (user_id, app_type) or per user_id ----

    fun makeEmptyEPGWithUserID(userID: Int, appType: String?) = deleteByUserAndAppType(TABLE_EPG, userID, appType)

    fun deleteAllEPGSources(userID: Int, appType: String?) = deleteByUserAndAppType(TABLE_EPG_SOURCES, userID, appType)

    fun deletePasswordDataForUser(userID: Int, appType: String?) = deleteByUserAndAppType(TABLE_PASSWORD, userID, appType)

    fun deleteImportStatusForUser(userID: Int, appType: String?) =
        deleteByUserAndAppType(TABLE_IMPORT_STATUS, userID, appType)

    /**
     * Deletes by user_id only, across all app types.
     */
    fun deleteFromParentalPasswordSkipStatus(userID: Int) =
        delete(TABLE_PARENTAL_PASSWORD_SKIP_STATUS, "user_id = ?", userID.toString())

    fun deleteDataForUser(userID: Int) = delete(TABLE_USER_DATA, "user_id = ?", userID.toString())

    /**
     * Touches only the Player API recent table; the 1-Stream table has its own method below.
     */
    fun deleteFromRecentMoviesSeriesInfoTable(userID: Int) = delete(TABLE_RECENT_INFO, "user_id = ?", userID.toString())

    fun deleteFromRecentMoviesSeriesInfoTableOneStream(userID: Int) =
        delete(TABLE_RECENT_INFO_ONESTREAM, "user_id = ?", userID.toString())

    // ---- Import: categories ----

    fun addLiveCategories(list: List<LiveStreamCategoriesCallback>?): Boolean =
        insertAll(TABLE_LIVE_CATEGORIES, list) { categoryValues(it.categoryId, it.categoryName, it.parentId) }

    /**
     * 1-Stream categories carry only an id and a name, and they go to the same table as the Player
     * API live categories.
     */
    fun addLiveCategoriesOneStream(list: List<LiveStreamCategoriesCallbackOneStream.Category>?): Boolean =
        insertAll(TABLE_LIVE_CATEGORIES, list) { categoryValues(it.id, it.name, null) }

    fun addMovieCategories(list: List<VodCategoriesCallback>?): Boolean =
        insertAll(TABLE_MOVIE_CATEGORIES, list) { categoryValues(it.categoryId, it.categoryName, it.parentId) }

    fun addMovieCategoriesOneStream(list: List<LiveStreamCategoriesCallbackOneStream.Category>?): Boolean =
        insertAll(TABLE_MOVIE_CATEGORIES, list) { categoryValues(it.id, it.name, null) }

    fun addSeriesCategories(list: List<GetSeriesStreamCategoriesCallback>?): Boolean =
        insertAll(TABLE_SERIES_CATEGORIES, list) { categoryValues(it.categoryId, it.categoryName, it.parentId) }

    fun addSeriesCategoriesOneStream(list: List<LiveStreamCategoriesCallbackOneStream.Category>?): Boolean =
        insertAll(TABLE_SERIES_CATEGORIES, list) { categoryValues(it.id, it.name, null) }

    // ---- Import: streams ----

    fun addAllAvailableChannel(list: List<LiveStreamsCallback>?): Boolean =
        insertAll(TABLE_LIVE_STREAMS, list) {
            ContentValues().apply {
                put("num", it.num)
                put("name", it.name)
                // Falls back to "live" when the panel omits stream_type, so every stored channel
                // has a type.
                put("stream_type", it.streamType ?: "live")
                put("stream_id", it.streamId)
                put("stream_icon", it.streamIcon)
                put("epg_channel_id", it.epgChannelId)
                put("added", it.added)
                put("category_id", it.categoryId)
                put("custom_sid", it.customSid)
                put("tv_archive", it.tvArchive)
                put("direct_source", it.directSource)
                put("tv_archive_duration", it.tvArchiveDuration)
                put("adult", it.isAdult)
            }
        }

    fun addAllAvailableChannelOneStreamAPI(list: List<LiveStreamsCallbackOneStreamAPI.Stream>?): Boolean =
        insertAll(TABLE_LIVE_STREAMS, list) {
            ContentValues().apply {
                put("num", it.num)
                put("name", it.name)
                // The 1-Stream stream has no type field, so the type is always "live". added,
                // custom_sid, direct_source and adult stay NULL, which keeps these channels out of
                // getAdultCategoryIDs and sorts them last in the added order.
                put("stream_type", "live")
                put("stream_id", it.id)
                put("stream_icon", it.icon)
                put("epg_channel_id", it.epgChannelId)
                put("category_id", it.categoryId)
                put("tv_archive", it.tvArchive)
                put("tv_archive_duration", it.tvArchiveDuration)
            }
        }

    fun addAllAvailableMovies(list: List<VodStreamsCallback>?): Boolean =
        insertAll(TABLE_VOD_STREAMS, list) {
            ContentValues().apply {
                put("num", it.num)
                put("name", it.name)
                // Falls back to "movie" when stream_type is missing.
                put("stream_type", it.streamType ?: "movie")
                put("stream_id", it.streamId)
                put("stream_icon", it.streamIcon)
                put("rating", it.rating)
                put("rating_5based", it.rating5based)
                put("added", it.added)
                put("category_id", it.categoryId)
                put("container_extension", it.containerExtension)
                put("custom_sid", it.customSid)
                put("direct_source", it.directSource)
                put("adult", it.isAdult)
            }
        }

    fun addAllAvailableMoviesOneStreamAPI(list: List<VodStreamsCallbackOneStream.Stream>?): Boolean =
        insertAll(TABLE_VOD_STREAMS, list) {
            ContentValues().apply {
                put("num", it.num)
                put("name", it.name)
                // Always "movie", since the 1-Stream movie has no type field; rating_5based,
                // custom_sid, direct_source and adult stay NULL.
                put("stream_type", "movie")
                put("stream_id", it.id)
                put("stream_icon", it.icon)
                put("rating", it.rating)
                put("added", it.added)
                put("category_id", it.categoryId)
                put("container_extension", it.containerExtension)
                // tmdb_id, genre and duration are filled only on this path. queryStreams parses
                // duration back as a whole number.
                put("tmdb_id", it.tmdbId)
                put("genre", it.genre)
                put("duration", it.duration)
            }
        }

    fun addAllSeriesStreams(list: List<GetSeriesStreamCallback>?): Boolean =
        insertAll(TABLE_SERIES_STREAMS, list) {
            ContentValues().apply {
                put("num", it.num)
                put("name", it.name)
                // Fixed to "series" on both series paths; searchSeries returns it as the item
                // type.
                put("stream_type", "series")
                put("series_id", it.seriesId)
                put("cover", it.cover)
                put("plot", it.plot)
                put("cast_names", it.cast)
                put("director", it.director)
                put("genre", it.genre)
                put("release_date", it.releaseDate)
                put("last_modified", it.lastModified)
                put("rating", it.rating)
                // Keeps only the first backdrop; a null or empty list stores NULL.
                put("backdrop", it.backdropPath?.firstOrNull())
                put("youtube_trailer", it.youtubeTrailer)
                put("episode_run_time", it.episodeRunTime)
                put("category_id", it.categoryId)
            }
        }

    fun addAllSeriesStreamsOneStreamAPI(list: List<GetSeriesStreamCallbackOneStream.Series>?): Boolean =
        insertAll(TABLE_SERIES_STREAMS, list) {
            ContentValues().apply {
                put("num", it.num)
                put("name", it.name)
                put("stream_type", "series")
                put("series_id", it.id)
                put("cover", it.cover)
                put("plot", it.plot)
                put("cast_names", it.cast)
                put("director", it.director)
                put("genre", it.genre)
                put("release_date", it.releaseDate)
                put("last_modified", it.lastModified)
                put("rating", it.rating)
                put("backdrop", it.backdrop?.firstOrNull())
                put("youtube_trailer", it.youtubeTrailer)
                put("category_id", it.categoryId)
                put("tmdb_id", it.tmdbId)
            }
        }

    // ---- Import status, per (user_id, app_type) ----

    /** Sets the status of one content type ("live", "movies", "series") of the current user. */
    fun updateImportStatus(type: String, status: String?) {
        // Keyed by the current user and app type, while deleteImportStatusForUser takes both as
        // arguments.
        val userID = currentUserID()
        val appType = currentAppType()
        val values = ContentValues().apply { put("status", status) }
        val db = writableDatabase
        // Updates first and inserts only when nothing matched. The first call for a type adds the
        // row and later calls change its status. With no unique constraint, the update changes
        // every matching row.
        val updated = db.update(
            TABLE_IMPORT_STATUS, values, "user_id = ? AND app_type = ? AND type = ?",
            arrayOf(userID.toString(), appType, type)
        )
        if (updated == 0) {
            values.put("type", type)
            values.put("user_id", userID)
            values.put("app_type", appType)
            // Reuses the values that already hold the status and adds the key columns, so the new
            // row gets all four.
            db.insert(TABLE_IMPORT_STATUS, null, values)
        }
    }

    /** The import-status rows of a user, any app type. */
    fun getdateDBStatus(userID: Int): ArrayList<ImportStatusModel> {
        val list = ArrayList<ImportStatusModel>()
        // Ordered by id, meaning the order in which each type was first inserted. Rows of every
        // app type come back, so one type can appear once per app type, and the app type itself is
        // not returned.
        readableDatabase.query(
            TABLE_IMPORT_STATUS, arrayOf("type", "status"), "user_id = ?", arrayOf(userID.toString()),
            null, null, "id"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(ImportStatusModel().apply {
                    type = c.getString(0)
                    status = c.getString(1)
                })
            }
        }
        return list
    }

    // ---- Passwords ----

    fun getAllPassword(userID: Int): ArrayList<PasswordDBModel> {
        val list = ArrayList<PasswordDBModel>()
        // Reads every app type of the user. Ordering by id puts the newest row last.
        readableDatabase.query(
            TABLE_PASSWORD, arrayOf("user_detail", "user_password", "password_status"), "user_id = ?",
            arrayOf(userID.toString()), null, null, "id"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(PasswordDBModel().apply {
                    // A NULL user_detail becomes "", so the equality test in
                    // getParentalPasswordStatus never compares against null.
                    userDetail = c.getString(0) ?: ""
                    userPassword = c.getString(1)
                    passwordStatus = c.getString(2)
                })
            }
        }
        return list
    }

    // ---- Streams of the current user ----

    /** The categories of the current user's live channels and movies that the panel marks adult ("1"). */
    fun getAdultCategoryIDs(): ArrayList<String> {
        val ids = ArrayList<String>()
        val user = currentUserID().toString()
        // UNION removes duplicate category ids within and across both tables, so a category with
        // many adult items appears once; NULL ids are skipped below. Rows from the 1-Stream
        // imports have no adult value and never match.
        readableDatabase.rawQuery(
            "SELECT category_id FROM $TABLE_LIVE_STREAMS WHERE user_id = ? AND login_type = ? AND adult = ? UNION " +
                "SELECT category_id FROM $TABLE_VOD_STREAMS WHERE user_id = ? AND login_type = ? AND adult = ?",
            arrayOf(user, currentAppType(), "1", user, currentAppType(), "1")
        ).use { c -> while (c.moveToNext()) c.getString(0)?.let { ids.add(it) } }
        return ids
    }

    /**
     * Live channels (type "live") or movies (any other type) of a category; category "-5" means
     * all of them, most recently added first. [unusedFlag] has no effect (callers pass false).
     */
    fun getAllLiveStreasWithCategoryId(
        categoryId: String?,
        type: String?,
        unusedFlag: Boolean
    ): ArrayList<LiveStreamsDBModel> {
        // Only the exact string "live" selects the channel table; null or any other type reads
        // movies.
        val table = if (type == "live") TABLE_LIVE_STREAMS else TABLE_VOD_STREAMS
        // The "-5" list is ordered by added. A real category keeps id order, which is the order of
        // import.
        return if (categoryId == CATEGORY_ID_LAST_ADDED) {
            queryStreams(table, null, null)
        } else {
            // A null category becomes "", which matches only rows whose category_id is the empty
            // string, not rows where it is NULL.
            queryStreams(table, categoryId ?: "", null)
        }
    }

    /** Series of a category; category "-5" means all, most recently modified first. */
    fun getAllSeriesStreamsWithCategoryId(categoryId: String?, unusedFlag: Boolean): ArrayList<SeriesDBModel> =
        if (categoryId == CATEGORY_ID_LAST_ADDED) querySeries(null, null) else querySeries(categoryId ?: "", null)

    /**
     * Returns at most LAST_ADDED_LIMIT movies, newest added first, drawn from both APIs' rows
     * because they share vod_streams.
     */
    fun getLastAddedMovies(): ArrayList<LiveStreamsDBModel> = queryStreams(TABLE_VOD_STREAMS, null, LAST_ADDED_LIMIT)

    /**
     * Gives the same result as getLastAddedMovies, because both APIs write the same table.
     */
    fun getLastAddedMoviesOneStreamAPI(): ArrayList<LiveStreamsDBModel> = getLastAddedMovies()

    /**
     * Series are sorted by last_modified, since the series table has no added column.
     */
    fun getLastAddedSeries(): ArrayList<SeriesDBModel> = querySeries(null, LAST_ADDED_LIMIT)

    fun getLastAddedSeriesOneStream(): ArrayList<SeriesDBModel> = getLastAddedSeries()

    /**
     * Rows of [table] for the current user and login type: of one category in server order, or
     * (catId null) all of them, most recently added first, at most [limit].
     */
    private fun queryStreams(table: String, catId: String?, limit: String?): ArrayList<LiveStreamsDBModel> {
        val list = ArrayList<LiveStreamsDBModel>()
        // CAST sorts added numerically, so "1000" comes before "999", where a text sort would do
        // the reverse. Text that does not start with a number casts to 0, and the second key then
        // orders those rows as text. This order applies only when catId is null; queryContent uses
        // id order for a category.
        queryContent(table, catId, "CAST(added AS INTEGER) DESC, added DESC", limit).use { c ->
            while (c.moveToNext()) {
                list.add(LiveStreamsDBModel().apply {
                    num = c.text("num")
                    name = c.text("name")
                    streamType = c.text("stream_type")
                    streamId = c.text("stream_id")
                    streamIcon = c.text("stream_icon")
                    categoryId = c.text("category_id")
                    // Columns the table lacks read as null through text(), so live rows get no
                    // tmdb_id, rating, genre or duration.
                    tmdbID = c.text("tmdb_id")
                    ratingFromTen = c.text("rating")
                    genre = c.text("genre")
                    contaiinerExtension = c.text("container_extension")
                    // Trimmed and parsed as a whole number: " 5400 " gives 5400, while "90 min" or
                    // a decimal gives null.
                    movieDuraton = c.text("duration")?.trim()?.toLongOrNull()
                    adult = c.text("adult")
                })
            }
        }
        return list
    }

    private fun querySeries(catId: String?, limit: String?): ArrayList<SeriesDBModel> {
        val list = ArrayList<SeriesDBModel>()
        queryContent(TABLE_SERIES_STREAMS, catId, "CAST(last_modified AS INTEGER) DESC, last_modified DESC", limit)
            .use { c ->
                while (c.moveToNext()) {
                    list.add(SeriesDBModel().apply {
                        num = c.text("num")
                        name = c.text("name")
                        // Both fields get series_id, so a caller that reads either one sees the
                        // series id.
                        streamID = c.text("series_id")
                        seriesID = c.text("series_id")
                        streamType = c.text("stream_type")
                        cover = c.text("cover")
                        plot = c.text("plot")
                        cast = c.text("cast_names")
                        director = c.text("director")
                        genre = c.text("genre")
                        releaseDate = c.text("release_date")
                        last_modified = c.text("last_modified")
                        rating = c.text("rating")
                        categoryId = c.text("category_id")
                        youTubeTrailer = c.text("youtube_trailer")
                        backdrop = c.text("backdrop")
                    })
                }
            }
        return list
    }

    /**
     * The caller owns the returned cursor and closes it through use. A null limit adds no LIMIT
     * clause.
     */
    private fun queryContent(table: String, categoryId: String?, lastAddedOrder: String, limit: String?): Cursor {
        val userID = currentUserID().toString()
        val loginType = currentAppType()
        // With a null category, returns all rows of the user and login type in lastAddedOrder.
        // With a category, returns that category in id order and ignores lastAddedOrder.
        return if (categoryId == null) {
            readableDatabase.query(
                table, null, "user_id = ? AND login_type = ?", arrayOf(userID, loginType),
                null, null, lastAddedOrder, limit
            )
        } else {
            readableDatabase.query(
                table, null, "user_id = ? AND login_type = ? AND category_id = ?",
                arrayOf(userID, loginType, categoryId), null, null, "id", limit
            )
        }
    }

    /**
     * getColumnIndex gives -1 for a column the table lacks, so one mapper serves tables of
     * different shapes; a NULL cell also reads as null.
     */
    private fun Cursor.text(column: String): String? {
        val index = getColumnIndex(column)
        return if (index < 0) null else getString(index)
    }

    // ---- Recently added movies/series with their details (per user_id) ----

    fun addToRecentMoviesSeriesInfoTable(model: RecentMoviesInfoModel) = addRecentInfo(TABLE_RECENT_INFO, model)

    fun addToRecentMoviesSeriesInfoTableOneStream(model: RecentMoviesInfoModel) =
        addRecentInfo(TABLE_RECENT_INFO_ONESTREAM, model)

    /** The current user's recent movies and series, in the order they were saved. */
    val lastAddedMoviesSeriesFromDB: ArrayList<RecentMoviesInfoModel>
        get() = getRecentInfo(TABLE_RECENT_INFO)

    val lastAddedMoviesSeriesFromDBOneStream: ArrayList<RecentMoviesInfoModel>
        get() = getRecentInfo(TABLE_RECENT_INFO_ONESTREAM)

    /** Saves one row for the current user, replacing the row of the same stream and type. */
    private fun addRecentInfo(table: String, model: RecentMoviesInfoModel): Boolean {
        val userID = currentUserID()
        val db = writableDatabase
        db.beginTransaction()
        return try {
            // Deleting the old row and inserting a new one gives the item a higher id, so
            // getRecentInfo lists it last. Inside the transaction, a failed insert also restores
            // the deleted row. A null stream id or type is matched as "", which leaves rows stored
            // with NULL in place.
            db.delete(
                table, "user_id = ? AND stream_id = ? AND type = ?",
                arrayOf(userID.toString(), model.streamID ?: "", model.type ?: "")
            )
            db.insertOrThrow(table, null, ContentValues().apply {
                put("name", model.name)
                put("director", model.director)
                put("backdrop_path", model.backdropPath)
                put("cast_names", model.cast)
                put("stream_id", model.streamID)
                put("description", model.description)
                put("genre", model.genre)
                put("category_id", model.categoryID)
                put("release_date", model.releaseDate)
                put("rating", model.rating)
                put("type", model.type)
                put("url", model.url)
                // seasons and num sit in INTEGER columns; getRecentInfo parses them back from text
                // and gives null for NULL.
                put("seasons", model.seasons)
                put("cover", model.cover)
                put("youtube_trailer", model.youtubeTrailer)
                put("last_modified", model.lastModified)
                put("num", model.num)
                put("tmdb_id", model.tmdbID)
                put("duration", model.duration)
                put("container_extension", model.containerExtension)
                put("video_quality_name", model.videoQualityName)
                put("audio_quality_name", model.audioQualityName)
                put("adult", model.adult)
                put("user_id", userID)
            })
            // Marks both the delete and the insert for commit; any exception before this point
            // rolls both back.
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            false
        } finally {
            db.endTransaction()
        }
    }

    private fun getRecentInfo(table: String): ArrayList<RecentMoviesInfoModel> {
        val list = ArrayList<RecentMoviesInfoModel>()
        readableDatabase.query(
            table, null, "user_id = ?", arrayOf(currentUserID().toString()), null, null, "id"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(RecentMoviesInfoModel().apply {
                    name = c.text("name")
                    director = c.text("director")
                    backdropPath = c.text("backdrop_path")
                    cast = c.text("cast_names")
                    streamID = c.text("stream_id")
                    description = c.text("description")
                    genre = c.text("genre")
                    categoryID = c.text("category_id")
                    releaseDate = c.text("release_date")
                    rating = c.text("rating")
                    type = c.text("type")
                    url = c.text("url")
                    // The INTEGER column is read as text and parsed; NULL or non-numeric text
                    // gives null.
                    seasons = c.text("seasons")?.toIntOrNull()
                    cover = c.text("cover")
                    youtubeTrailer = c.text("youtube_trailer")
                    lastModified = c.text("last_modified")
                    num = c.text("num")?.toIntOrNull()
                    tmdbID = c.text("tmdb_id")
                    duration = c.text("duration")
                    containerExtension = c.text("container_extension")
                    videoQualityName = c.text("video_quality_name")
                    audioQualityName = c.text("audio_quality_name")
                    adult = c.text("adult")
                })
            }
        }
        return list
    }

    companion object {
        private const val DATABASE_NAME = "iptv_live_streams_db"
        /**
         * Raising this number makes onUpgrade drop and recreate every table.
         */
        private const val DATABASE_VERSION = 2

        /** The pseudo category of all items, most recently added first. */
        const val CATEGORY_ID_LAST_ADDED = "-5"

        /** How many last-added movies (and series) get their details fetched at import. */
        private const val LAST_ADDED_LIMIT = "6"

        /**
         * Each name is spliced into SQL text as is, and the three stream tables' index names are
         * built from them plus "_user_category".
         */
        const val TABLE_LIVE_CATEGORIES = "live_categories"
        const val TABLE_LIVE_STREAMS = "live_streams"
        const val TABLE_MOVIE_CATEGORIES = "movie_categories"
        const val TABLE_VOD_STREAMS = "vod_streams"
        const val TABLE_SERIES_CATEGORIES = "series_categories"
        const val TABLE_SERIES_STREAMS = "series_streams"
        const val TABLE_EPG = "epg"
        const val TABLE_EPG_SOURCES = "epg_sources"
        const val TABLE_PARENTAL_PASSWORD_SKIP_STATUS = "parental_password_skip_status"
        const val TABLE_USER_DATA = "user_data"
        const val TABLE_PASSWORD = "password"
        const val TABLE_IMPORT_STATUS = "import_status"
        const val TABLE_RECENT_INFO = "recent_movies_series_info"
        const val TABLE_RECENT_INFO_ONESTREAM = "recent_movies_series_info_onestream"

        /**
         * The drop list for onUpgrade; any table added to onCreate must be added here too.
         */
        private val ALL_TABLES = listOf(
            TABLE_LIVE_CATEGORIES, TABLE_LIVE_STREAMS, TABLE_MOVIE_CATEGORIES, TABLE_VOD_STREAMS,
            TABLE_SERIES_CATEGORIES, TABLE_SERIES_STREAMS, TABLE_EPG, TABLE_EPG_SOURCES,
            TABLE_PARENTAL_PASSWORD_SKIP_STATUS, TABLE_USER_DATA, TABLE_PASSWORD, TABLE_IMPORT_STATUS,
            TABLE_RECENT_INFO, TABLE_RECENT_INFO_ONESTREAM
        )
    }

    // ---- Parental PIN (the password table, per user_detail and user_id) ----

    /** Saves the PIN of [userDetail] with adult-content blocking on, for the current app type. */
    fun addParentalPassword(userDetail: String, password: String, userID: Int): Boolean =
        writableDatabase.insert(TABLE_PASSWORD, null, ContentValues().apply {
            // There is no check for an existing row, so saving twice adds a second row.
            // getParentalPasswordStatus then returns the later row, and the update methods change
            // both.
            put("user_detail", userDetail)
            put("user_password", password)
            // A new PIN starts with blocking on.
            put("password_status", "true")
            put("user_id", userID)
            // Stored under the current app type, although the reads and updates below ignore
            // app_type.
            put("app_type", currentAppType())
        }) != -1L

    /** Replaces the PIN of [userDetail]; the number of rows changed. */
    fun updateParentalPassword(userDetail: String, password: String, userID: Int): Int =
        writableDatabase.update(
            TABLE_PASSWORD, ContentValues().apply { put("user_password", password) },
            "user_detail = ? AND user_id = ?", arrayOf(userDetail, userID.toString())
        )

    /** The PIN row of [userDetail], or null when there is none. */
    fun getParentalPasswordStatus(userDetail: String, userID: Int): PasswordDBModel? =
        getAllPassword(userID).lastOrNull { it.userDetail == userDetail }

    /** Sets adult-content blocking of [userDetail] to "true" or "false"; the number of rows changed. */
    fun updateParentalPasswordStatus(userDetail: String, status: String, userID: Int): Int =
        writableDatabase.update(
            TABLE_PASSWORD, ContentValues().apply { put("password_status", status) },
            "user_detail = ? AND user_id = ?", arrayOf(userDetail, userID.toString())
        )

    // ---- EPG and live categories ----

    /** The EPG channel ids of the current user's live channels. */
    fun getLiveEPGChannelIDs(): HashSet<String> {
        val ids = HashSet<String>()
        // The leading true requests DISTINCT rows. NULL and empty ids are then dropped, so
        // channels without an EPG id add nothing.
        readableDatabase.query(
            true, TABLE_LIVE_STREAMS, arrayOf("epg_channel_id"), "user_id = ? AND login_type = ?",
            arrayOf(currentUserID().toString(), currentAppType()), null, null, null, null
        ).use { c ->
            while (c.moveToNext()) c.getString(0)?.takeIf { it.isNotEmpty() }?.let { ids.add(it) }
        }
        return ids
    }

    /**
     * Adds programmes (channel, start, stop, title, desc) to the current user's EPG in one
     * transaction; false when any insert fails (then nothing is added).
     */
    fun addEPG(list: List<XMLTVProgrammePojo>): Boolean {
        // A null list is not accepted, and an empty list commits nothing and returns true. Rows
        // are added to the existing ones; makeEmptyEPGWithUserID clears them first.
        val userID = currentUserID()
        val appType = currentAppType()
        val db = writableDatabase
        db.beginTransaction()
        return try {
            for (programme in list) {
                // insertOrThrow makes any failed row abort the loop, and the whole batch is rolled
                // back in finally.
                db.insertOrThrow(TABLE_EPG, null, ContentValues().apply {
                    put("channel_id", programme.channel)
                    put("start", programme.start)
                    put("stop", programme.stop)
                    put("title", programme.title)
                    put("description", programme.desc)
                    put("user_id", userID)
                    put("app_type", appType)
                })
            }
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            false
        } finally {
            db.endTransaction()
        }
    }

    /** The current user's live categories, in server order. */
    fun getAllLiveCategories(): ArrayList<LiveStreamCategoriesCallback> {
        val list = ArrayList<LiveStreamCategoriesCallback>()
        // Builds fresh callback objects from the rows; 1-Stream categories come back with a null
        // parentId.
        readableDatabase.query(
            TABLE_LIVE_CATEGORIES, arrayOf("category_id", "category_name", "parent_id"),
            "user_id = ? AND login_type = ?", arrayOf(currentUserID().toString(), currentAppType()),
            null, null, "id"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(LiveStreamCategoriesCallback().apply {
                    categoryId = c.getString(0)
                    categoryName = c.getString(1)
                    parentId = c.getString(2)
                })
            }
        }
        return list
    }

    /**
     * The programmes of the live channels of a category (current user), each with its channel's
     * name, stream id and category, by channel then as stored.
     */
    fun getEPGOfLiveCategory(categoryId: String?): ArrayList<XMLTVProgrammePojo> {
        val list = ArrayList<XMLTVProgrammePojo>()
        // An inner join: a channel with no programmes adds nothing, and a channel with n
        // programmes gives n rows. Channels that share one epg_channel_id each get their own copy
        // of the programmes. Matching user and app type in the join keeps other playlists' EPG
        // out.
        readableDatabase.rawQuery(
            "SELECT s.name, s.stream_id, s.category_id, e.channel_id, e.start, e.stop, e.title, e.description " +
                "FROM $TABLE_LIVE_STREAMS s JOIN $TABLE_EPG e ON e.channel_id = s.epg_channel_id " +
                "AND e.user_id = s.user_id AND e.app_type = s.login_type " +
                "WHERE s.user_id = ? AND s.login_type = ? AND s.category_id = ? ORDER BY s.id, e.id",
            arrayOf(currentUserID().toString(), currentAppType(), categoryId ?: "")
        ).use { c ->
            while (c.moveToNext()) {
                list.add(XMLTVProgrammePojo().apply {
                    liveName = c.getString(0)
                    liveStreamID = c.getString(1)
                    liveCategoryId = c.getString(2)
                    channel = c.getString(3)
                    start = c.getString(4)
                    stop = c.getString(5)
                    title = c.getString(6)
                    desc = c.getString(7)
                })
            }
        }
        return list
    }

    // ---- Search ----

    /** The current user's live channels (type "live") or movies whose name contains [word], in server order. */
    fun searchLiveStreamsOrMovies(word: String, type: String): ArrayList<SearchMoviesSeriesModelClass> {
        val list = ArrayList<SearchMoviesSeriesModelClass>()
        val table = if (type == "live") TABLE_LIVE_STREAMS else TABLE_VOD_STREAMS
        // SQLite's LIKE ignores case for ASCII letters, so "news" also finds "News". The % on each
        // side matches the word anywhere in the name.
        readableDatabase.query(
            table, null, "user_id = ? AND login_type = ? AND name LIKE ?",
            arrayOf(currentUserID().toString(), currentAppType(), "%$word%"), null, null, "id"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(SearchMoviesSeriesModelClass().apply {
                    num = c.text("num")
                    name = c.text("name")
                    this.type = c.text("stream_type")
                    streamID = c.text("stream_id")
                    cover = c.text("stream_icon")
                    categoryID = c.text("category_id")
                    // Only live rows have epg_channel_id, and only movie rows have rating,
                    // container_extension, tmdb_id, genre and duration; the other fields read as
                    // null.
                    epgChannelID = c.text("epg_channel_id")
                    rating = c.text("rating")
                    containerExtension = c.text("container_extension")
                    tmdbID = c.text("tmdb_id")
                    genre = c.text("genre")
                    duration = c.text("duration")
                })
            }
        }
        return list
    }

    /** The current user's series whose name contains [word], in server order. */
    fun searchSeries(word: String): ArrayList<SearchMoviesSeriesModelClass> {
        val list = ArrayList<SearchMoviesSeriesModelClass>()
        readableDatabase.query(
            TABLE_SERIES_STREAMS, null, "user_id = ? AND login_type = ? AND name LIKE ?",
            arrayOf(currentUserID().toString(), currentAppType(), "%$word%"), null, null, "id"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(SearchMoviesSeriesModelClass().apply {
                    num = c.text("num")
                    name = c.text("name")
                    // Every imported series row stores "series" here.
                    type = c.text("stream_type")
                    streamID = c.text("series_id")
                    cover = c.text("cover")
                    description = c.text("plot")
                    cast = c.text("cast_names")
                    director = c.text("director")
                    genre = c.text("genre")
                    releaseDate = c.text("release_date")
                    lastModified = c.text("last_modified")
                    rating = c.text("rating")
                    categoryID = c.text("category_id")
                    youtubeTrailer = c.text("youtube_trailer")
                    backdropPath = c.text("backdrop")
                    tmdbID = c.text("tmdb_id")
                })
            }
        }
        return list
    }

    /**
     * The current user's programmes whose title contains [word] (or, [word] null, those of the EPG
     * channel [epgChannelID]), each with its live channel's name, stream id and category, by
     * channel then start.
     */
    fun searchEPGPrograms(word: String?, epgChannelID: String? = null): ArrayList<XMLTVProgrammePojo> {
        val list = ArrayList<XMLTVProgrammePojo>()
        // A non-null word searches titles, and epgChannelID applies only when word is null; a null
        // epgChannelID matches only programmes with an empty channel id. The join leaves out
        // programmes whose channel has no live row. Ordering by e.start compares text, so it
        // follows time only when every start string has the same fixed-width format.
        readableDatabase.rawQuery(
            "SELECT s.name, s.stream_id, s.category_id, e.channel_id, e.start, e.stop, e.title, e.description " +
                "FROM $TABLE_EPG e JOIN $TABLE_LIVE_STREAMS s ON s.epg_channel_id = e.channel_id " +
                "AND s.user_id = e.user_id AND s.login_type = e.app_type " +
                "WHERE e.user_id = ? AND e.app_type = ? AND " + (if (word != null) "e.title LIKE ?" else "e.channel_id = ?") +
                " ORDER BY s.id, e.start",
            arrayOf(currentUserID().toString(), currentAppType(), if (word != null) "%$word%" else epgChannelID ?: "")
        ).use { c ->
            while (c.moveToNext()) {
                list.add(XMLTVProgrammePojo().apply {
                    liveName = c.getString(0)
                    liveStreamID = c.getString(1)
                    liveCategoryId = c.getString(2)
                    channel = c.getString(3)
                    start = c.getString(4)
                    stop = c.getString(5)
                    title = c.getString(6)
                    desc = c.getString(7)
                })
            }
        }
        return list
    }

    // ---- Catch-up ----

    /** The current user's live channels that offer catch-up (tv_archive 1), in server order. */
    fun getCatchUpChannels(): ArrayList<CatchUpChannelModel> {
        val list = ArrayList<CatchUpChannelModel>()
        // tv_archive must be the exact string "1", so channels whose import left it NULL are
        // excluded.
        readableDatabase.query(
            TABLE_LIVE_STREAMS, arrayOf("name", "stream_id", "epg_channel_id", "tv_archive_duration"),
            "user_id = ? AND login_type = ? AND tv_archive = ?", arrayOf(currentUserID().toString(), currentAppType(), "1"),
            null, null, "id"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(CatchUpChannelModel(c.getString(0), c.getString(1), c.getString(2), Common.parseIntZero(c.getString(3))))
            }
        }
        return list
    }

    /** The current user's EPG programmes of the EPG channel [channelId], as stored. */
    fun getEPGProgrammesOfChannel(channelId: String?): ArrayList<CatchUpProgrammeModel> {
        val list = ArrayList<CatchUpProgrammeModel>()
        // Ordered by id, which is the order addEPG inserted them; a null channelId matches only
        // programmes with an empty channel id.
        readableDatabase.query(
            TABLE_EPG, arrayOf("start", "stop", "title", "description"), "user_id = ? AND app_type = ? AND channel_id = ?",
            arrayOf(currentUserID().toString(), currentAppType(), channelId ?: ""), null, null, "id"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(CatchUpProgrammeModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3)))
            }
        }
        return list
    }

    // ---- One channel, movie or series by its id ----

    /**
     * The current user's movie (any [type] but "live") or live channel with [streamId]; an empty
     * model (every field null) when there is none.
     */
    fun getSingleLiveMovieInfoFromDB(streamId: String?, type: String?): LiveStreamsDBModel {
        val table = if (type == "live") TABLE_LIVE_STREAMS else TABLE_VOD_STREAMS
        val model = LiveStreamsDBModel()
        // Limit 1 in id order returns the first imported match when a stream id occurs twice; a
        // null streamId matches only empty stream ids.
        readableDatabase.query(
            table, null, "user_id = ? AND login_type = ? AND stream_id = ?",
            arrayOf(currentUserID().toString(), currentAppType(), streamId ?: ""), null, null, "id", "1"
        ).use { c ->
            if (c.moveToFirst()) model.apply {
                num = c.text("num")
                name = c.text("name")
                streamType = c.text("stream_type")
                this.streamId = c.text("stream_id")
                streamIcon = c.text("stream_icon")
                categoryId = c.text("category_id")
                // Live rows lack tmdb_id, rating, genre, container_extension and duration, and
                // these read as null.
                tmdbID = c.text("tmdb_id")
                ratingFromTen = c.text("rating")
                genre = c.text("genre")
                contaiinerExtension = c.text("container_extension")
                movieDuraton = c.text("duration")?.trim()?.toLongOrNull()
            }
        }
        return model
    }

    /** The current user's series with [seriesId]; an empty model (every field null) when there is none. */
    fun getSeriesStreamsWithSeriesId(seriesId: String?): SeriesDBModel {
        val model = SeriesDBModel()
        // A null seriesId matches only rows with an empty series_id. When a series id occurs
        // twice, the first imported row wins.
        readableDatabase.query(
            TABLE_SERIES_STREAMS, null, "user_id = ? AND login_type = ? AND series_id = ?",
            arrayOf(currentUserID().toString(), currentAppType(), seriesId ?: ""), null, null, "id", "1"
        ).use { c ->
            if (c.moveToFirst()) model.apply {
                num = c.text("num")
                name = c.text("name")
                streamID = c.text("series_id")
                seriesID = c.text("series_id")
                streamType = c.text("stream_type")
                cover = c.text("cover")
                plot = c.text("plot")
                cast = c.text("cast_names")
                director = c.text("director")
                genre = c.text("genre")
                releaseDate = c.text("release_date")
                last_modified = c.text("last_modified")
                rating = c.text("rating")
                categoryId = c.text("category_id")
                youTubeTrailer = c.text("youtube_trailer")
                backdrop = c.text("backdrop")
            }
        }
        return model
    }

    // ---- Movie and series categories ----

    /**
     * The current user's movie categories (type "movie") or series categories (any other type):
     * ID and name of each, in server order.
     */
    fun getVODCategories(type: String?): ArrayList<Pair<String?, String?>> {
        // Only the exact "movie" selects movie categories; null or any other value reads series
        // categories. The stream readers above branch on "live" instead.
        val table = if (type == "movie") TABLE_MOVIE_CATEGORIES else TABLE_SERIES_CATEGORIES
        val list = ArrayList<Pair<String?, String?>>()
        readableDatabase.query(
            table, arrayOf("category_id", "category_name"), "user_id = ? AND login_type = ?",
            arrayOf(currentUserID().toString(), currentAppType()), null, null, "id"
        ).use { c ->
            while (c.moveToNext()) list.add(Pair(c.getString(0), c.getString(1)))
        }
        return list
    }
}
