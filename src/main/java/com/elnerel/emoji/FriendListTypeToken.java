/*
 * Captures the List of Friends type so Gson can deserialize a JSON array into friend records.
 */
package com.elnerel.emoji;

import com.google.gson.reflect.TypeToken;
import com.elnerel.emoji.Entidades.Friends;

import java.util.List;

public class FriendListTypeToken extends TypeToken<List<Friends>> {
}
