/*
 * Concrete Room database for Banco. It builds the SQLite open helper around a RoomOpenHelper whose
 * schema work goes to FriendsDatabaseCallback, and it registers the Friends and Mensagens tables
 * for change tracking. It also empties both tables on demand and hands out one lazily created DAO
 * of each kind. The public static helpers let code outside this package read or set protected
 * RoomDatabase state.
 */
package com.elnerel.emoji.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.messages.FriendDao;
import app.data.messages.FriendDaoImpl;
import app.data.messages.FriendsDatabaseCallback;
import app.data.messages.MensagensDaoImpl;
import app.data.messages.MessageDao;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class Banco_Impl extends Banco {
    /**
     * Volatile so the unsynchronized first read in friendsDao sees a fully constructed instance
     * published by another thread.
     */
    public volatile FriendDao _friendsDao;
    public volatile MessageDao _mensagensDao;

    // Accessors for the open delegate, which lives in another package
    public static List getCallbacks(Banco_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Returns the same list as getCallbacks; the six getCallbacks variants differ only in name.
     */
    public static List getCallbacks2(Banco_Impl impl) {
        return impl.mCallbacks;
    }

    public static List getCallbacks3(Banco_Impl impl) {
        return impl.mCallbacks;
    }

    public static List getCallbacks4(Banco_Impl impl) {
        return impl.mCallbacks;
    }

    public static List getCallbacks5(Banco_Impl impl) {
        return impl.mCallbacks;
    }

    public static List getCallbacks6(Banco_Impl impl) {
        return impl.mCallbacks;
    }

    /**
     * Returns the database it stores, so a caller can assign it and use it in one expression.
     */
    public static SupportSQLiteDatabase setDatabase(Banco_Impl impl, SupportSQLiteDatabase database) {
        impl.mDatabase = database;
        return database;
    }

    /**
     * Lets outside code run RoomDatabase's internal invalidation-tracker setup on a database that
     * has just been opened.
     */
    public static void initInvalidationTracker(Banco_Impl impl, SupportSQLiteDatabase database) {
        impl.internalInitInvalidationTracker(database);
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 matches version = 3 on Banco; the two strings are the identity and legacy hashes that
    // RoomOpenHelper compares with the value stored in the database when it opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new FriendsDatabaseCallback(this, 3), "3884232e68964658a7f5cc147bee385d", "5dae83e404a5a864a246d7d331c6651c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation chosen in the
    // database builder is kept.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables or views; only the two named tables
    // are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Friends","Mensagens");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread because the deletes and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so the tables are emptied together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Friends`");
      _db.execSQL("DELETE FROM `Mensagens`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM sit in finally and run even if a delete throws. VACUUM is
      // skipped while an outer transaction is still open on this connection, because SQLite
      // rejects VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FriendDao friendsDao() {
    // Double-checked locking: the fast path returns without locking, and the second check under
    // the lock stops two threads from each creating a FriendDaoImpl.
    if (_friendsDao != null) {
      return _friendsDao;
    } else {
      synchronized(this) {
        if(_friendsDao == null) {
          _friendsDao = new FriendDaoImpl(this);
        }
        return _friendsDao;
      }
    }
  }

  @Override
  public MessageDao mensagensDao() {
    // Same double-checked locking as friendsDao, here for the message DAO.
    if (_mensagensDao != null) {
      return _mensagensDao;
    } else {
      synchronized(this) {
        if(_mensagensDao == null) {
          _mensagensDao = new MensagensDaoImpl(this);
        }
        return _mensagensDao;
      }
    }
  }
}
