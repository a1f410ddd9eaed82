/*
 * Pessoa subtype that adds a role and two social-profile links. getAll builds a new list of four
 * hard-coded entries on each call, setting ids, names, roles, links and photo URLs through the
 * Pessoa setters and the setters below.
 */
package com.elnerel.emoji.Entidades;

import android.content.Context;

import com.elnerel.emoji.R;

import java.util.ArrayList;

public class Apoiadores extends Pessoa {


    /**
     * These three fields are public and can also be set through the setters below; none of them is
     * validated.
     */
    public String instagram;
    public String funcao;
    public String facebook;


    /**
     * The context is used only to resolve localized role strings for the first two entries; the
     * last two use literal roles that are not translated. Entries keep insertion order, not id
     * order: 2, 297, 687625, 28560.
     */
    public static ArrayList<Apoiadores> getAll(Context context){
        ArrayList<Apoiadores> list = new ArrayList<>();
        // Each entry gets its own object because the list stores references; reusing one object
        // would make every entry the same.
        Apoiadores apoiadores = new Apoiadores();
        apoiadores.setId(2);
        apoiadores.setNome("Paulo Andrade");
        apoiadores.setFuncao(context.getString(R.string.desenvolvedor));
        apoiadores.setInstagram("https://www.instagram.com/paulo.andrade.dev/");
        apoiadores.setFacebook("https://www.facebook.com/paulo.andrade.dev");
        apoiadores.setFoto("https://images.example/apoiadores/paulo.jpg");
        list.add(apoiadores);

        apoiadores = new Apoiadores();
        apoiadores.setId(297);
        apoiadores.setNome("Rafael");
        apoiadores.setFuncao(context.getString(R.string.seguidor));
        apoiadores.setInstagram("https://www.instagram.com/rafael.apoio/");
        apoiadores.setFacebook("https://www.facebook.com/rafael.apoio");
        apoiadores.setFoto("https://images.example/apoiadores/rafael.jpg");
        list.add(apoiadores);

        apoiadores = new Apoiadores();
        apoiadores.setId(687625);
        apoiadores.setNome("Marcos Vieira");
        apoiadores.setInstagram("https://www.instagram.com/marcos.vieira.arte/");
        apoiadores.setFuncao("Designer");
        apoiadores.setFacebook("https://www.facebook.com/marcos.vieira.arte");
        apoiadores.setFoto("https://images.example/apoiadores/marcos.jpg");
        list.add(apoiadores);

        apoiadores = new Apoiadores();
        apoiadores.setId(28560);
        apoiadores.setNome("Lucas Prado");
        apoiadores.setInstagram("https://www.instagram.com/lucas.prado.db/");
        apoiadores.setFuncao("DBA");
        apoiadores.setFacebook("https://www.facebook.com/lucas.prado.db");
        apoiadores.setFoto("https://images.example/apoiadores/lucas.jpg");
        list.add(apoiadores);


        // Each call returns a new mutable list, so a caller's changes do not affect later calls.
        return list;
    }





    public String getInstagram() {
        return instagram;
    }

    public String getFuncao() {
        return funcao;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setFuncao(String funcao) {
        this.funcao = funcao;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }
}
