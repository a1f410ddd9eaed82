/*
 * Shows suggested people in a RecyclerView, each row with a name and an avatar loaded by
 * AvatarImageHelper from getFotoRight. Tapping a row opens TelaPerfil with the tapped Pessoa in
 * the "pessoa" extra. The adapter keeps the list reference it is given, so later changes to that
 * list show only after the caller notifies the adapter.
 */
package com.elnerel.emoji.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.AvatarImageHelper;

import com.elnerel.emoji.Entidades.Pessoa;
import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaPerfil;

import java.util.ArrayList;

public class SugestaoPessoasAdapter extends RecyclerView.Adapter<SugestaoPessoasAdapter.PessoaViewHolder>
{
    public  LayoutInflater layoutInflater;
    public Activity c;
    /**
     * Same list object the caller passed; it is not copied.
     */
    public ArrayList<Pessoa>list;
    public  SugestaoPessoasAdapter(Activity activity,ArrayList<Pessoa> list)
    {
        this.c = activity;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }
    @Override
    public PessoaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false applies the parent's layout params but lets RecyclerView
        // attach the view itself.
        View v = layoutInflater.inflate(R.layout.item_pessoas_sugestao,parent,false);
        return new PessoaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PessoaViewHolder holder, int position)
    {
        Pessoa pessoa  =list.get(position);
        holder.nameText.setText(list.get(position).getNome());

        AvatarImageHelper.loadAvatar(c,holder.imageView,pessoa.getFotoRight());
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }
    public class  PessoaViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener
    {
        public ImageView imageView;
        public TextView nameText;
        public PessoaViewHolder(View itemView)
        {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameText =itemView.findViewById(R.id.txtNome);
            // The whole row is the click target, not just the avatar or the name.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v)
        {
            // Looks up the person by getAdapterPosition at click time, so the tap follows the row
            // even after the list shifts. Putting a Pessoa into the extra requires it to be
            // Serializable or Parcelable.
            c.startActivity(new Intent(c, TelaPerfil.class)
            .putExtra("pessoa",list.get(getAdapterPosition())));

        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the person's id as the item id; RecyclerView uses it only when stable ids are
        // enabled.
        return list.get(position).getId();
    }
}
