/*
 * Subclasses Gson's TypeToken to fix the generic type ArrayList<Pessoa> for deserialization, and
 * keeps the FriendsFragment it is given.
 */
package com.elnerel.emoji.Fragments;

import app.fragments.FriendsFragment;

import com.google.gson.reflect.TypeToken;
import com.elnerel.emoji.Entidades.Pessoa;

import java.util.ArrayList;

public class PessoaArrayListTypeToken extends TypeToken<ArrayList<Pessoa>> {
    public final FriendsFragment friendsFragment;

    public PessoaArrayListTypeToken(FriendsFragment friendsFragment) {
        this.friendsFragment = friendsFragment;
    }
}
