/*
 * Lists the supporters returned by Apoiadores.getAll in a RecyclerView, one row per entry with
 * avatar, name and role. Each bind attaches a fresh ApoiadorClickListener carrying that row's
 * supporter to the row and to its three buttons. The listener picks the target by the clicked
 * view's id: it opens the Instagram or Facebook link in an external viewer, or otherwise the
 * profile screen. onViewRecycled removes those listeners so a reused row never fires for its
 * previous supporter. The context must be an Activity, since avatar loading casts it.
 */
package com.elnerel.emoji.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.AvatarImageHelper;

import com.elnerel.emoji.Entidades.Apoiadores;
import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaPerfil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ApoiadoresAdapter extends RecyclerView.Adapter<ApoiadoresAdapter.ApoiadorViewHolder> {

    public Context c;
    public ArrayList<Apoiadores> list;

    public ApoiadoresAdapter(Context c) {
        this.c = c;
        // The list is fetched once, at construction; getItemCount and every bind read this same
        // instance.
        this.list = Apoiadores.getAll(c);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ApoiadorViewHolder holder, int position) {
        Apoiadores a = list.get(position);
        // The cast throws ClassCastException if the adapter was built with a non-Activity context
        // such as the application context.
        AvatarImageHelper.loadAvatar((Activity) c, holder.getFoto(), a.getFoto());
        holder.getNome().setText(a.getNome());
        holder.getFuncao().setText(a.getFuncao());
        // All four views get the same kind of listener, and onClick tells them apart by view id,
        // so the row itself and the btnClm button both reach the default branch and open the
        // profile.
        holder.itemView.setOnClickListener(new ApoiadorClickListener(a));
        holder.getClmButton().setOnClickListener(new ApoiadorClickListener(a));
        holder.getFaceButton().setOnClickListener(new ApoiadorClickListener(a));
        holder.getInstaButton().setOnClickListener(new ApoiadorClickListener(a));
    }

    @Override
    public ApoiadorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(c).inflate(R.layout.item_apoiador, parent, false);
        return new ApoiadorViewHolder(v);
    }

    @Override
    public void onViewRecycled(@NonNull ApoiadorViewHolder holder) {
        // These removals pair with the four listeners set in onBindViewHolder, which installs them
        // again when the holder is reused.
        holder.itemView.setOnClickListener(null);
        holder.getClmButton().setOnClickListener(null);
        holder.getFaceButton().setOnClickListener(null);
        holder.getInstaButton().setOnClickListener(null);
    }

    private class ApoiadorClickListener implements View.OnClickListener{

        public Apoiadores apoiador;

        ApoiadorClickListener(Apoiadores apoiador) {
            this.apoiador = apoiador;
        }

        @Override
        public void onClick(View v) {
            Intent i;

            // Example: a tap on btnInsta builds an ACTION_VIEW intent with the Instagram string
            // parsed as a Uri, while any other id, including the whole row, builds an explicit
            // intent to TelaPerfil.
            switch (v.getId()){
                case R.id.btnInsta:
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(apoiador.getInstagram()));
                    break;

                case R.id.btnFace:
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(apoiador.getFacebook()));
                    break;

                default:
                    // The profile screen receives the supporter's id under the key "id".
                    i = new Intent(c, TelaPerfil.class).putExtra("id", apoiador.getId());
                    break;
            }

            c.startActivity(i);
        }
    }

    /**
     * Looks up the row's views once at creation, so binding does not repeat findViewById.
     */
    class ApoiadorViewHolder extends RecyclerView.ViewHolder {

        public TextView nome;
        public CircleImageView foto;
        public TextView funcao;
        public ImageButton instaButton;
        public ImageButton clmButton;
        public ImageButton faceButton;

        public ApoiadorViewHolder(@NonNull View itemView) {
            super(itemView);
            nome = itemView.findViewById(R.id.txtNome);
            foto = itemView.findViewById(R.id.imageView);
            funcao = itemView.findViewById(R.id.txtFuncao);
            instaButton = itemView.findViewById(R.id.btnInsta);
            clmButton = itemView.findViewById(R.id.btnClm);
            faceButton = itemView.findViewById(R.id.btnFace);
        }

        public CircleImageView getFoto() {
            return foto;
        }

        public TextView getFuncao() {
            return funcao;
        }

        public ImageButton getInstaButton() {
            return instaButton;
        }

        public TextView getNome() {
            return nome;
        }

        public ImageButton getFaceButton() {
            return faceButton;
        }

        public ImageButton getClmButton() {
            return clmButton;
        }
    }
}
