package app.data.messages;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public class UpdateFriendStatement extends SharedSQLiteStatement {

    /**
     * @param dao the DAO implementation that owns this statement (unused)
     * @param database the {@link RoomDatabase} instance
     */
    public UpdateFriendStatement(FriendDaoImpl dao, RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "UPDATE friends set uid=?, frase=?,name=?,foto=?,status=?,coverPic=? where id=?";
    }
}
