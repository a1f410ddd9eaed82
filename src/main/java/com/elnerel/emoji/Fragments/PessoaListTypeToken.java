/*
 * Subclasses Gson's TypeToken to fix the generic type List<Pessoa> for deserialization, and keeps
 * the NewPeopleFragment it is given.
 */
package com.elnerel.emoji.Fragments;

import app.fragments.NewPeopleFragment;

import com.google.gson.reflect.TypeToken;
import com.elnerel.emoji.Entidades.Pessoa;

import java.util.List;

public class PessoaListTypeToken extends TypeToken<List<Pessoa>> {
    public final NewPeopleFragment newPeopleFragment;

    public PessoaListTypeToken(NewPeopleFragment newPeopleFragment) {
        this.newPeopleFragment = newPeopleFragment;
    }
}
