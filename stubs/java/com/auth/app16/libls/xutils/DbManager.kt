// Stand-in for xUtils3's DbManager: only the DaoConfig the SDK builds.
package com.auth.app16.libls.xutils

import android.database.sqlite.SQLiteDatabase

interface DbManager {
    val database: SQLiteDatabase

    fun interface DbOpenListener {
        fun onDbOpened(db: DbManager)
    }

    class DaoConfig {
        private var mDbName = "xUtils.db"
        private var mDbOpenListener: DbOpenListener? = null
        fun setDbName(dbName: String) = apply { mDbName = dbName }
        /**
         * Only stored: nothing here opens a database or calls this listener.
         */
        fun setDbOpenListener(listener: DbOpenListener) = apply { mDbOpenListener = listener }
    }
}
