/*
 * Room database definition with the Friends and Mensagens tables at schema version 3, exposing one
 * abstract DAO accessor per table for Room to implement.
 */
package com.elnerel.emoji.Database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.data.messages.FriendDao;
import app.data.messages.MessageDao;

import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;

@Database(entities = {Friends.class,Mensagens.class},exportSchema = false,version = 3)
public abstract class Banco extends RoomDatabase implements AutoCloseable {
    public abstract FriendDao friendsDao();
    public abstract MessageDao mensagensDao();
}
