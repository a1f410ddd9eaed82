package app.data.messages;

import androidx.room.Dao;

@Dao
public interface FriendDao {
}
