/*
 * Room open-helper delegate for the Banco_Impl database and its Friends and Mensagens tables. On a
 * new database Room runs createAllTables and then onCreate, which forwards to the registered
 * RoomDatabase.Callback list. On every open, onOpen hands the connection to Banco_Impl and starts
 * its invalidation tracker before forwarding to the callbacks. Around migrations, onPreMigrate
 * clears FTS sync triggers and validateMigration checks that both tables match the schema
 * createAllTables builds, throwing on any difference.
 */
package app.data.messages;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.elnerel.emoji.Database.Banco_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class FriendsDatabaseCallback extends RoomOpenHelper.Delegate {

    /**
     * Binds this delegate to the {@link Banco_Impl} database instance so that
     * invalidation tracking can be set up during {@link #onOpen}.
     */
    public final Banco_Impl database;

    /**
     * version is kept by the Delegate base and becomes the schema version the open helper compares
     * with the one stored in the database file.
     */
    public FriendsDatabaseCallback(Banco_Impl banco, int version) {
        super(version);
        this.database = banco;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // Names, types, NOT NULL flags and the single-column primary key here must match the
        // Friends TableInfo in validateMigration exactly, or validation after a migration throws.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Friends` (`id` INTEGER NOT NULL, `nickName` TEXT, `name` TEXT, "
                + "`email` TEXT, `uid` TEXT, `coverPic` TEXT, `frase` TEXT, `status` INTEGER NOT NULL, "
                + "`foto` TEXT, `blocked` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Mensagens is keyed by a TEXT id, unlike the INTEGER key of Friends; its fifteen columns
        // mirror the second map in validateMigration.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Mensagens` (`message` TEXT, `id` TEXT NOT NULL, "
                + "`paraId` TEXT, `de` INTEGER NOT NULL, `para` INTEGER NOT NULL, `tipo` INTEGER NOT NULL, "
                + "`font` INTEGER NOT NULL, `color` INTEGER NOT NULL, `time` INTEGER NOT NULL, "
                + "`enviado` INTEGER NOT NULL, `riscado` INTEGER NOT NULL, `sublinhado` INTEGER NOT NULL, "
                + "`italico` INTEGER NOT NULL, `negrito` INTEGER NOT NULL, `visualizada` INTEGER NOT NULL, "
                + "PRIMARY KEY(`id`))");
        // Room reads this identity_hash row on open and compares it with the hash it expects,
        // throwing on a mismatch, so this value and the schema must change together.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3884232e68964658a7f5cc147bee385d')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the two data tables are dropped; room_master_table stays and is rewritten by the
        // next createAllTables through INSERT OR REPLACE.
        db.execSQL("DROP TABLE IF EXISTS `Friends`");
        db.execSQL("DROP TABLE IF EXISTS `Mensagens`");
    }

    /**
     * Fires registered {@link androidx.room.RoomDatabase.Callback#onCreate}
     * callbacks after the tables are created.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        Banco_Impl banco = this.database;
        // A null callback list means none were registered and nothing runs; otherwise the
        // callbacks fire in list order with the freshly created database.
        if (Banco_Impl.getCallbacks(banco) != null) {
            int size = Banco_Impl.getCallbacks2(banco).size();
            for (int i = 0; i < size; i++) {
                RoomDatabase.Callback callback =
                        (RoomDatabase.Callback) Banco_Impl.getCallbacks3(banco).get(i);
                callback.onCreate(db);
            }
        }
    }

    /**
     * Stores the opened database into the parent instance, initialises
     * invalidation tracking, and fires registered {@link
     * androidx.room.RoomDatabase.Callback#onOpen} callbacks.
     */
    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        Banco_Impl banco = this.database;
        // The connection is stored and the invalidation tracker set up before any onOpen callback
        // runs, so a callback that queries through Banco_Impl finds both ready.
        Banco_Impl.setDatabase(banco, db);
        Banco_Impl.initInvalidationTracker(banco, db);
        if (Banco_Impl.getCallbacks4(banco) != null) {
            int size = Banco_Impl.getCallbacks5(banco).size();
            for (int i = 0; i < size; i++) {
                RoomDatabase.Callback callback =
                        (RoomDatabase.Callback) Banco_Impl.getCallbacks6(banco).get(i);
                callback.onOpen(db);
            }
        }
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase db) {
        // Room's FTS content-sync triggers are dropped before migrations run; neither table
        // created here is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase db) {
    }

    /**
     * Verifies that the {@code Friends} and {@code Mensagens} tables exist
     * with the expected columns and indices. Throws {@link
     * IllegalStateException} on any mismatch.
     */
    @Override
    public void validateMigration(SupportSQLiteDatabase db) {
        // Each Column takes name, type, whether it is NOT NULL, and primary-key position: 1 marks
        // the first and only key column, 0 a column outside the key; the map holds the 11 Friends
        // columns.
        HashMap hashMap = new HashMap(11);
        hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        hashMap.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0));
        hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        hashMap.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        hashMap.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        hashMap.put("coverPic", new TableInfo.Column("coverPic", "TEXT", false, 0));
        hashMap.put("frase", new TableInfo.Column("frase", "TEXT", false, 0));
        hashMap.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        hashMap.put("foto", new TableInfo.Column("foto", "TEXT", false, 0));
        hashMap.put("blocked", new TableInfo.Column("blocked", "INTEGER", true, 0));
        hashMap.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
        // The two empty sets mean the table is expected to have no foreign keys and no indices.
        TableInfo tableInfo = new TableInfo("Friends", hashMap, new HashSet(0), new HashSet(0));
        // TableInfo.read inspects the live table, so a column that was renamed, retyped or had its
        // nullability changed makes the two objects unequal.
        TableInfo read = TableInfo.read(db, "Friends");
        if (!tableInfo.equals(read)) {
            StringBuilder sb = new StringBuilder();
            sb.append("Migration didn't properly handle Friends(com.elnerel.emoji.Entidades.Friends).\n"
                    + " Expected:\n");
            sb.append(tableInfo);
            sb.append("\n Found:\n");
            sb.append(read);
            // The message lists the expected and found schemas side by side; the open stops here,
            // and Mensagens is not checked.
            throw new IllegalStateException(sb.toString());
        }
        // Same check for Mensagens with its 15 columns; id is TEXT and sits at primary-key
        // position 1.
        HashMap hashMap2 = new HashMap(15);
        hashMap2.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        hashMap2.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        hashMap2.put("paraId", new TableInfo.Column("paraId", "TEXT", false, 0));
        hashMap2.put("de", new TableInfo.Column("de", "INTEGER", true, 0));
        hashMap2.put("para", new TableInfo.Column("para", "INTEGER", true, 0));
        hashMap2.put("tipo", new TableInfo.Column("tipo", "INTEGER", true, 0));
        hashMap2.put("font", new TableInfo.Column("font", "INTEGER", true, 0));
        hashMap2.put("color", new TableInfo.Column("color", "INTEGER", true, 0));
        hashMap2.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        hashMap2.put("enviado", new TableInfo.Column("enviado", "INTEGER", true, 0));
        hashMap2.put("riscado", new TableInfo.Column("riscado", "INTEGER", true, 0));
        hashMap2.put("sublinhado", new TableInfo.Column("sublinhado", "INTEGER", true, 0));
        hashMap2.put("italico", new TableInfo.Column("italico", "INTEGER", true, 0));
        hashMap2.put("negrito", new TableInfo.Column("negrito", "INTEGER", true, 0));
        hashMap2.put("visualizada", new TableInfo.Column("visualizada", "INTEGER", true, 0));
        TableInfo tableInfo2 = new TableInfo("Mensagens", hashMap2, new HashSet(0), new HashSet(0));
        TableInfo read2 = TableInfo.read(db, "Mensagens");
        if (!tableInfo2.equals(read2)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Migration didn't properly handle Mensagens(com.elnerel.emoji.Entidades.Mensagens).\n"
                    + " Expected:\n");
            sb2.append(tableInfo2);
            sb2.append("\n Found:\n");
            sb2.append(read2);
            throw new IllegalStateException(sb2.toString());
        }
    }
}
