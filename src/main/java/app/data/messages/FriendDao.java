package app.data.messages;

import androidx.room.Dao;

import com.elnerel.emoji.Entidades.Friends;

import java.util.List;

@Dao
public interface FriendDao {

    /**
     * Null when no friend has this id.
     */
    Friends getById(int id);

    void insert(Friends friend);

    void update(Friends friend);

    void delete(Friends friend);

    void deleteAll();

    /**
     * Rewrites only the fields the server owns; nickName, blocked and favorite stay as they are.
     */
    void updateProfile(int id, String uid, String frase, String name, String foto, int status, String coverPic);

    List<Friends> getAllFriends();

    /**
     * Every friend whose status is not 3 (invisible/offline).
     */
    List<Friends> getVisibleFriends();

    List<Friends> getFavorites();

    int count();
}
