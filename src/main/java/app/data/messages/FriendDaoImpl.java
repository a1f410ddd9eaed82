/*
 * Room data access for the Friends table. Each write opens its own database transaction and marks
 * it successful only after the statement runs, so a failure rolls it back. Each read builds a
 * RoomSQLiteQuery and passes it to the query helper, which maps the rows to Friends objects and
 * then frees the cursor and the statement. Insert and update bind their columns through the shared
 * bindFriend, so the column order is kept in one place. The two shared statements are acquired,
 * bound, run and released in a finally block, and every public method first checks that it is not
 * called inside a suspending transaction.
 */
package app.data.messages;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elnerel.emoji.Entidades.Friends;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one database; the adapters and shared statements are built once in the
 * constructor and reused by every call.
 */
@SuppressWarnings("unchecked")
public final class FriendDaoImpl implements FriendDao {
  /**
   * All adapters and shared statements are built against this database and run only on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Friends> __insertionAdapterOfFriends;

  /**
   * Used by delete(), whose bind sets only the id, so the other fields of the passed Friends play
   * no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<Friends> __deletionAdapterOfFriends;

  /**
   * Used by update(). Position 1 (SET id) and position 12 (WHERE id) both come from getId(), so an
   * update can never move a row to a new id.
   */
  private final EntityDeletionOrUpdateAdapter<Friends> __updateAdapterOfFriends;

  /**
   * Pooled statements: each acquire() must be paired with a release() so the compiled statement
   * can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateProfile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FriendDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFriends = new EntityInsertionAdapter<Friends>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes bind positions 1 to 11 used in bind(). OR REPLACE means inserting
        // a friend whose id is already stored overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `Friends`(`id`,`nickName`,`name`,`email`,`uid`,`coverPic`,`frase`,`status`,`foto`,`blocked`,`favorite`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friends value) {
        bindFriend(stmt, value);
      }
    };
    this.__deletionAdapterOfFriends = new EntityDeletionOrUpdateAdapter<Friends>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on id only.
        return "DELETE FROM `Friends` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friends value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFriends = new EntityDeletionOrUpdateAdapter<Friends>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Friends` SET `id` = ?,`nickName` = ?,`name` = ?,`email` = ?,`uid` = ?,`coverPic` = ?,`frase` = ?,`status` = ?,`foto` = ?,`blocked` = ?,`favorite` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Friends value) {
        bindFriend(stmt, value);
        // Position 12 is the WHERE id, after the eleven SET values.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfUpdateProfile = new UpdateFriendStatement(this, __db);
    this.__preparedStmtOfDeleteAll = new DeleteAllFriendsStatement(this, __db);
  }

  /**
   * Binds the eleven columns in the order of the insert and update queries. Booleans are stored as
   * 1 or 0.
   */
  private static void bindFriend(SupportSQLiteStatement stmt, Friends value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getNickName());
    bindString(stmt, 3, value.getName());
    bindString(stmt, 4, value.getEmail());
    bindString(stmt, 5, value.getUid());
    bindString(stmt, 6, value.getCoverPic());
    bindString(stmt, 7, value.getFrase());
    stmt.bindLong(8, value.getStatus());
    bindString(stmt, 9, value.getFoto());
    // true is stored as 1 and false as 0; query() reads the column back with != 0, so any nonzero
    // value reads as true.
    stmt.bindLong(10, value.isBlocked() ? 1 : 0);
    stmt.bindLong(11, value.isFavorite() ? 1 : 0);
  }

  /**
   * Null strings go to bindNull and are stored as SQL NULL; bindString only ever receives non-null
   * text.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final Friends friend) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriends.insert(friend);
      // Without this call, endTransaction() rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // In finally, so an exception from the adapter still ends the transaction, which then rolls
      // back because it was never marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Friends friend) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A friend whose id matches no row changes nothing and raises no error; the affected-row
      // count is dropped.
      __updateAdapterOfFriends.handle(friend);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Friends friend) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting a friend that is not stored deletes nothing and raises no error.
      __deletionAdapterOfFriends.handle(friend);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally block after it ends, so the
    // statement goes back to the pool even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void updateProfile(final int id, final String uid, final String frase, final String name,
      final String foto, final int status, final String coverPic) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProfile.acquire();
    // Bind positions follow the statement: uid, frase, name, foto, status, coverPic, then the id
    // of the WHERE clause last.
    bindString(_stmt, 1, uid);
    bindString(_stmt, 2, frase);
    bindString(_stmt, 3, name);
    bindString(_stmt, 4, foto);
    _stmt.bindLong(5, status);
    bindString(_stmt, 6, coverPic);
    // The id is bound last because it fills the WHERE placeholder.
    _stmt.bindLong(7, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction(), so the statement is not reused while it is still
      // bound.
      __preparedStmtOfUpdateProfile.release(_stmt);
    }
  }

  @Override
  public Friends getById(final int id) {
    final String _sql = "SELECT * FROM Friends WHERE id = ?";
    // One bind slot, for the id; query() releases the statement when it is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final List<Friends> _result = query(_statement);
    // With no row the result is null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<Friends> getAllFriends() {
    // There is no ORDER BY, so SQLite sets the row order.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM Friends", 0));
  }

  @Override
  public List<Friends> getVisibleFriends() {
    // Excludes rows with status 3, the value OfflineStatusRequest sends on logout.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM Friends WHERE status != 3", 0));
  }

  @Override
  public List<Friends> getFavorites() {
    // Matches the 1 that bindFriend stores for isFavorite() true.
    return query(RoomSQLiteQuery.acquire("SELECT * FROM Friends WHERE favorite = 1", 0));
  }

  @Override
  public int count() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM Friends", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // COUNT(*) always yields one row; the 0 branch only covers a cursor with no first row.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the query and reads every row into a Friends. Zero rows give an empty list, never null.
   */
  private List<Friends> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are located by name once, before the loop, so the column order of SELECT * does
      // not matter; a missing column throws here instead of giving bad data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfCoverPic = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPic");
      final int _cursorIndexOfFrase = CursorUtil.getColumnIndexOrThrow(_cursor, "frase");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFoto = CursorUtil.getColumnIndexOrThrow(_cursor, "foto");
      final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      // The row count only sizes the list up front.
      final List<Friends> _result = new ArrayList<Friends>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Friends _item = new Friends();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setEmail(_cursor.getString(_cursorIndexOfEmail));
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setCoverPic(_cursor.getString(_cursorIndexOfCoverPic));
        _item.setFrase(_cursor.getString(_cursorIndexOfFrase));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setFoto(_cursor.getString(_cursorIndexOfFoto));
        _item.setBlocked(_cursor.getInt(_cursorIndexOfBlocked) != 0);
        _item.setFavorite(_cursor.getInt(_cursorIndexOfFavorite) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping a row throws, so the cursor is closed and the pooled query is
      // returned on every path.
      _cursor.close();
      _statement.release();
    }
  }
}
