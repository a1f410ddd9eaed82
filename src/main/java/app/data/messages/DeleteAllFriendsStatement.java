package app.data.messages;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public class DeleteAllFriendsStatement extends SharedSQLiteStatement {

    /**
     * @param dao the DAO implementation that owns this statement (unused)
     * @param database the {@link RoomDatabase} instance
     */
    public DeleteAllFriendsStatement(FriendDaoImpl dao, RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM friends";
    }
}
