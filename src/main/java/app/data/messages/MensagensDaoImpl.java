/*
 * Stores and reads message rows in the SQLite table Mensagens through a Room database. The
 * constructor builds reusable statement holders once, and these are shared by every later call.
 * Each write method (insert, delete, deleteByParticipant, deleteByDe) runs its one statement
 * inside its own transaction. Each query binds its parameter, walks a cursor and copies every row,
 * column by column, into a new Mensagens object. Boolean fields go to the database as 0 or 1 and
 * come back as true for any non-zero value. Every method first calls
 * assertNotSuspendingTransaction before it touches the database.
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

import com.elnerel.emoji.Entidades.Mensagens;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageDao on top of a single RoomDatabase. Apart from the database, the only state
 * it holds is the statement holders built in the constructor, so the same object serves every
 * call.
 */
@SuppressWarnings("unchecked")
public final class MensagensDaoImpl implements MessageDao {
  /**
   * Database that every statement and query here runs against. It also supplies the begin,
   * mark-successful and end calls that frame each write.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement used by insert(). Because of OR REPLACE, a new row that clashes on a unique
   * key replaces the stored row instead of failing. The delete and update statements key rows by
   * id.
   */
  private final EntityInsertionAdapter<Mensagens> __insertionAdapterOfMensagens;

  /**
   * Delete statement used by delete(). It matches on the id column only, so every other field of
   * the passed object is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Mensagens> __deletionAdapterOfMensagens;

  /**
   * Holder for the statement that removes every message where the given user is either sender or
   * receiver.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByParticipant;

  /**
   * Holder whose SQL is an UPDATE, not a DELETE. It sets visualizada to 1 on every row with the
   * given de value.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDe;

  /**
   * Only builds the statement holders. Room compiles each SQL string when its holder is first
   * used.
   */
  public MensagensDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMensagens = new EntityInsertionAdapter<Mensagens>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers, so it must stay in step with the
        // indices 1 to 15 used in bind below.
        return "INSERT OR REPLACE INTO `Mensagens`(`message`,`id`,`paraId`,`de`,`para`,`tipo`,`font`,`color`,`time`,`enviado`,`riscado`,`sublinhado`,`italico`,`negrito`,`visualizada`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Mensagens value) {
        // The three String fields may be null and are bound as SQL NULL. The primitive fields that
        // follow always get a value.
        if (value.getMessage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessage());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getParaId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParaId());
        }
        // Integer fields are bound as longs in positions 4 to 9. Position 9 is the time value.
        stmt.bindLong(4, value.getDe());
        stmt.bindLong(5, value.getPara());
        stmt.bindLong(6, value.getTipo());
        stmt.bindLong(7, value.getFont());
        stmt.bindLong(8, value.getColor());
        stmt.bindLong(9, value.getTime());
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false. For
        // example, isEnviado() true is stored as 1 in position 10.
        final int _tmp;
        _tmp = value.isEnviado() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRiscado() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSublinhado() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isItalico() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isNegrito() ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isVisualizada() ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
      }
    };
    this.__deletionAdapterOfMensagens = new EntityDeletionOrUpdateAdapter<Mensagens>(__db) {
      @Override
      public String createQuery() {
        // Only the key column takes part in the match.
        return "DELETE FROM `Mensagens` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Mensagens value) {
        // A null id binds NULL. In SQL, id = NULL is never true, so such an object deletes no row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Update adapter is built but never kept; no method uses it.
    new EntityDeletionOrUpdateAdapter<Mensagens>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Mensagens` SET `message` = ?,`id` = ?,`paraId` = ?,`de` = ?,`para` = ?,`tipo` = ?,`font` = ?,`color` = ?,`time` = ?,`enviado` = ?,`riscado` = ?,`sublinhado` = ?,`italico` = ?,`negrito` = ?,`visualizada` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Mensagens value) {
        if (value.getMessage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMessage());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getParaId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParaId());
        }
        stmt.bindLong(4, value.getDe());
        stmt.bindLong(5, value.getPara());
        stmt.bindLong(6, value.getTipo());
        stmt.bindLong(7, value.getFont());
        stmt.bindLong(8, value.getColor());
        stmt.bindLong(9, value.getTime());
        final int _tmp;
        _tmp = value.isEnviado() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRiscado() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSublinhado() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isItalico() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isNegrito() ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isVisualizada() ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
        if (value.getId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteByParticipant = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The same user id fills both placeholders, so a row is removed if the user appears on
        // either side.
        final String _query = "DELETE FROM Mensagens WHERE de = ? OR para = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDe = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows that already hold visualizada = 1 are rewritten with the same value.
        final String _query = "Update Mensagens set visualizada=1 where de=?";
        return _query;
      }
    };
    // Statement is built but never kept; no method uses it.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Mensagens where tipo!=3";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Mensagens mensagem) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMensagens.insert(mensagem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Mensagens mensagem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object's id and runs the delete. An id with no matching row leaves the
      // table unchanged, and no error is raised.
      __deletionAdapterOfMensagens.handle(mensagem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByParticipant(final int idUser) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a fresh one if it is already in use. The
    // matching release in the finally block must run on every path so the shared one can be
    // reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByParticipant.acquire();
    int _argIndex = 1;
    // Both placeholders get the same value. For example, idUser 7 removes rows whose de is 7 and
    // rows whose para is 7.
    _stmt.bindLong(_argIndex, idUser);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, idUser);
    __db.beginTransaction();
    try {
      // The number of affected rows is returned by this call but discarded, so callers cannot tell
      // whether anything was removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByParticipant.release(_stmt);
    }
  }

  @Override
  public void deleteByDe(final int idUser) {
    // Despite the method name, this marks the sender's messages as viewed rather than removing
    // them. It uses the same acquire, transaction and release pattern as deleteByParticipant.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDe.acquire();
    int _argIndex = 1;
    // The sender id is the single placeholder. For example, idUser 3 sets visualizada to 1 on
    // every row where de is 3.
    _stmt.bindLong(_argIndex, idUser);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByDe.release(_stmt);
    }
  }

  @Override
  public List<Mensagens> getMessagesByParaId(final String id) {
    // Results come back in ascending time order. A null id binds NULL, and paraId = NULL matches
    // nothing, so the list is then empty.
    final String _sql = "SELECT * from Mensagens where paraId =?  order by time";
    // The query object comes from Room's pool with one argument slot. It is handed back by
    // release() in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop, so the column order produced
      // by SELECT * does not matter. If a named column is missing, the lookup throws instead of
      // returning wrong data.
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParaId = CursorUtil.getColumnIndexOrThrow(_cursor, "paraId");
      final int _cursorIndexOfDe = CursorUtil.getColumnIndexOrThrow(_cursor, "de");
      final int _cursorIndexOfPara = CursorUtil.getColumnIndexOrThrow(_cursor, "para");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfFont = CursorUtil.getColumnIndexOrThrow(_cursor, "font");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfEnviado = CursorUtil.getColumnIndexOrThrow(_cursor, "enviado");
      final int _cursorIndexOfRiscado = CursorUtil.getColumnIndexOrThrow(_cursor, "riscado");
      final int _cursorIndexOfSublinhado = CursorUtil.getColumnIndexOrThrow(_cursor, "sublinhado");
      final int _cursorIndexOfItalico = CursorUtil.getColumnIndexOrThrow(_cursor, "italico");
      final int _cursorIndexOfNegrito = CursorUtil.getColumnIndexOrThrow(_cursor, "negrito");
      final int _cursorIndexOfVisualizada = CursorUtil.getColumnIndexOrThrow(_cursor, "visualizada");
      // The list is sized from the row count. With no matching rows the method returns an empty
      // list, never null.
      final List<Mensagens> _result = new ArrayList<Mensagens>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Mensagens _item;
        _item = new Mensagens();
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setParaId(_cursor.getString(_cursorIndexOfParaId));
        _item.setDe(_cursor.getInt(_cursorIndexOfDe));
        _item.setPara(_cursor.getInt(_cursorIndexOfPara));
        _item.setTipo(_cursor.getInt(_cursorIndexOfTipo));
        _item.setFont(_cursor.getInt(_cursorIndexOfFont));
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        // time is the only column read as a long. The other numeric columns are read as int, so
        // larger stored values would not survive the read.
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        final boolean _tmpEnviado;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnviado);
        // Any non-zero stored value counts as true. For example, a stored 2 still gives true, so
        // writing the object back stores 1.
        _tmpEnviado = _tmp != 0;
        _item.setEnviado(_tmpEnviado);
        final boolean _tmpRiscado;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRiscado);
        _tmpRiscado = _tmp_1 != 0;
        _item.setRiscado(_tmpRiscado);
        final boolean _tmpSublinhado;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSublinhado);
        _tmpSublinhado = _tmp_2 != 0;
        _item.setSublinhado(_tmpSublinhado);
        final boolean _tmpItalico;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfItalico);
        _tmpItalico = _tmp_3 != 0;
        _item.setItalico(_tmpItalico);
        final boolean _tmpNegrito;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNegrito);
        _tmpNegrito = _tmp_4 != 0;
        _item.setNegrito(_tmpNegrito);
        final boolean _tmpVisualizada;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfVisualizada);
        _tmpVisualizada = _tmp_5 != 0;
        _item.setVisualizada(_tmpVisualizada);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Mensagens> getUnreadByDe(final int de) {
    // Returns only rows still marked unviewed (visualizada = 0) for one sender, oldest first.
    // After deleteByDe runs for the same sender, this query returns an empty list.
    final String _sql = "SELECT * from Mensagens where visualizada=0 and de=?  order by time";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The sender id is bound as a long into the single placeholder.
    _statement.bindLong(_argIndex, de);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParaId = CursorUtil.getColumnIndexOrThrow(_cursor, "paraId");
      final int _cursorIndexOfDe = CursorUtil.getColumnIndexOrThrow(_cursor, "de");
      final int _cursorIndexOfPara = CursorUtil.getColumnIndexOrThrow(_cursor, "para");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfFont = CursorUtil.getColumnIndexOrThrow(_cursor, "font");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfEnviado = CursorUtil.getColumnIndexOrThrow(_cursor, "enviado");
      final int _cursorIndexOfRiscado = CursorUtil.getColumnIndexOrThrow(_cursor, "riscado");
      final int _cursorIndexOfSublinhado = CursorUtil.getColumnIndexOrThrow(_cursor, "sublinhado");
      final int _cursorIndexOfItalico = CursorUtil.getColumnIndexOrThrow(_cursor, "italico");
      final int _cursorIndexOfNegrito = CursorUtil.getColumnIndexOrThrow(_cursor, "negrito");
      final int _cursorIndexOfVisualizada = CursorUtil.getColumnIndexOrThrow(_cursor, "visualizada");
      final List<Mensagens> _result = new ArrayList<Mensagens>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Mensagens _item;
        _item = new Mensagens();
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setParaId(_cursor.getString(_cursorIndexOfParaId));
        _item.setDe(_cursor.getInt(_cursorIndexOfDe));
        _item.setPara(_cursor.getInt(_cursorIndexOfPara));
        _item.setTipo(_cursor.getInt(_cursorIndexOfTipo));
        _item.setFont(_cursor.getInt(_cursorIndexOfFont));
        _item.setColor(_cursor.getInt(_cursorIndexOfColor));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        final boolean _tmpEnviado;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnviado);
        _tmpEnviado = _tmp != 0;
        _item.setEnviado(_tmpEnviado);
        final boolean _tmpRiscado;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRiscado);
        _tmpRiscado = _tmp_1 != 0;
        _item.setRiscado(_tmpRiscado);
        final boolean _tmpSublinhado;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSublinhado);
        _tmpSublinhado = _tmp_2 != 0;
        _item.setSublinhado(_tmpSublinhado);
        final boolean _tmpItalico;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfItalico);
        _tmpItalico = _tmp_3 != 0;
        _item.setItalico(_tmpItalico);
        final boolean _tmpNegrito;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNegrito);
        _tmpNegrito = _tmp_4 != 0;
        _item.setNegrito(_tmpNegrito);
        final boolean _tmpVisualizada;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfVisualizada);
        _tmpVisualizada = _tmp_5 != 0;
        _item.setVisualizada(_tmpVisualizada);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup as the other queries: close the cursor first, then give the query object back
      // to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Mensagens getMessageById(final String id) {
    // Fetches a single message by its id. A null id binds NULL, which matches no row, so the
    // result is null.
    final String _sql = "SELECT * FROM Mensagens where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParaId = CursorUtil.getColumnIndexOrThrow(_cursor, "paraId");
      final int _cursorIndexOfDe = CursorUtil.getColumnIndexOrThrow(_cursor, "de");
      final int _cursorIndexOfPara = CursorUtil.getColumnIndexOrThrow(_cursor, "para");
      final int _cursorIndexOfTipo = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo");
      final int _cursorIndexOfFont = CursorUtil.getColumnIndexOrThrow(_cursor, "font");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfEnviado = CursorUtil.getColumnIndexOrThrow(_cursor, "enviado");
      final int _cursorIndexOfRiscado = CursorUtil.getColumnIndexOrThrow(_cursor, "riscado");
      final int _cursorIndexOfSublinhado = CursorUtil.getColumnIndexOrThrow(_cursor, "sublinhado");
      final int _cursorIndexOfItalico = CursorUtil.getColumnIndexOrThrow(_cursor, "italico");
      final int _cursorIndexOfNegrito = CursorUtil.getColumnIndexOrThrow(_cursor, "negrito");
      final int _cursorIndexOfVisualizada = CursorUtil.getColumnIndexOrThrow(_cursor, "visualizada");
      final Mensagens _result;
      // Only the first row is read. If several rows ever shared an id, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new Mensagens();
        _result.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setParaId(_cursor.getString(_cursorIndexOfParaId));
        _result.setDe(_cursor.getInt(_cursorIndexOfDe));
        _result.setPara(_cursor.getInt(_cursorIndexOfPara));
        _result.setTipo(_cursor.getInt(_cursorIndexOfTipo));
        _result.setFont(_cursor.getInt(_cursorIndexOfFont));
        _result.setColor(_cursor.getInt(_cursorIndexOfColor));
        _result.setTime(_cursor.getLong(_cursorIndexOfTime));
        final boolean _tmpEnviado;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnviado);
        _tmpEnviado = _tmp != 0;
        _result.setEnviado(_tmpEnviado);
        final boolean _tmpRiscado;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRiscado);
        _tmpRiscado = _tmp_1 != 0;
        _result.setRiscado(_tmpRiscado);
        final boolean _tmpSublinhado;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSublinhado);
        _tmpSublinhado = _tmp_2 != 0;
        _result.setSublinhado(_tmpSublinhado);
        final boolean _tmpItalico;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfItalico);
        _tmpItalico = _tmp_3 != 0;
        _result.setItalico(_tmpItalico);
        final boolean _tmpNegrito;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfNegrito);
        _tmpNegrito = _tmp_4 != 0;
        _result.setNegrito(_tmpNegrito);
        final boolean _tmpVisualizada;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfVisualizada);
        _tmpVisualizada = _tmp_5 != 0;
        _result.setVisualizada(_tmpVisualizada);
      } else {
        // No row with that id gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether or not a row was found.
      _cursor.close();
      _statement.release();
    }
  }
}
