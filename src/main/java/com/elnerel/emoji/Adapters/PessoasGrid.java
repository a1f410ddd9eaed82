/*
 * Shows people in a grid, each cell with a name and an avatar. A click is passed to a
 * PessoaItemClickListener made from this adapter and the position the cell was bound at.
 */
package com.elnerel.emoji.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.PessoaItemClickListener;
import app.media.AvatarImageHelper;

import com.elnerel.emoji.Entidades.Pessoa;
import com.elnerel.emoji.R;

import java.util.ArrayList;

public  class PessoasGrid  extends RecyclerView.Adapter<PessoasGrid.GridHolder> {

    public Activity c;
    public LayoutInflater layoutInflater;
    public ArrayList<Pessoa> list;

    public PessoasGrid(Activity mContext, ArrayList<Pessoa> pessoas) {
        c = mContext;
        // The inflater is taken once from the Activity and reused for every cell.
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = pessoas;
    }

    public  class  GridHolder extends RecyclerView.ViewHolder{

        public ImageView imageView;
        public TextView nameView;

        public GridHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.txtNome);
        }
    }

    @NonNull
    @Override
    public GridHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View v = layoutInflater.inflate(R.layout.item_pessoas_grid,parent,false);

        return new  GridHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GridHolder holder, int i) {

        Pessoa pessoa = list.get(i);
        holder.nameView.setText(list.get(i).getNome());
        AvatarImageHelper.loadAvatar(c,holder.imageView,pessoa.getFotoRight());

        // A new listener on each bind, holding the position at bind time. If items move without a
        // rebind, it refers to the old index.
        holder.itemView.setOnClickListener(new PessoaItemClickListener(this,i));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses each person's id as the row id, converted to long.
        return list.get(position).getId();
    }
}
