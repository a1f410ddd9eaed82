package com.elnerel.emoji.Fragments;

import app.fragments.NewPeopleFragment;

import com.google.gson.reflect.TypeToken;
import com.elnerel.emoji.Entidades.Pessoa;

import java.util.List;

/**
 * Subclassing keeps List<Pessoa> readable at runtime for Gson, which erasure would otherwise drop.
 * It also holds the fragment passed in.
 */
public class FragmentNovidades$1 extends TypeToken<List<Pessoa>> {
    public final NewPeopleFragment newPeopleFragment;

    public FragmentNovidades$1(NewPeopleFragment newPeopleFragment) {
        this.newPeopleFragment = newPeopleFragment;
    }
}
