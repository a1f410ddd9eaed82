/*
 * Shows a list of friends as share targets, binding only each friend's display name. The
 * constructor that was used fixes what is shared: one stores a text, the other a Uri, and tipo
 * says which kind applies. For image shares, a tap goes to ShareItemClickListener with the adapter
 * and the row position. For text shares, a tap opens TelaConversa for that friend with the text
 * attached and closes the current screen. Rows whose tipo matches neither constant get no click
 * handler from binding.
 */
package com.elnerel.emoji.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import app.ui.adapters.ShareItemClickListener;

import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaConversa;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CompartilharAdapter extends RecyclerView.Adapter<CompartilharAdapter.CompartilharViewHolder>{
    public Banco db;
    public Uri u;
    public LayoutInflater layoutInflater;
    public List<Friends> list;
    public Context c;
    public int tipo;
    public String texto;



    /**
     * Text-sharing constructor, so u stays null; it also builds a Room database for the Banco
     * class named "amigos".
     */
    public CompartilharAdapter(Context c, List<Friends> list, int tipo, String texto) {
        this.c = c;
        layoutInflater = (LayoutInflater) c.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.list = list;
        db = Room.databaseBuilder(c,
                Banco.class, "amigos").build();
        this.tipo=tipo;
        this.texto=texto;

    }

    /**
     * Uri-sharing constructor, so texto stays null; the database setup is the same as in the text
     * constructor.
     */
    public CompartilharAdapter(Context c, List<Friends> list, int tipo, Uri u) {
        this.c = c;
        layoutInflater = (LayoutInflater) c.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.list = list;
        db = Room.databaseBuilder(c,
                Banco.class, "amigos").build();
        this.tipo=tipo;
        this.u=u;

    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final CompartilharViewHolder holder, int position) {

        // tipo is compared with the Mensagens constants, and a value equal to neither sets no
        // listener, leaving reused holders without one because onViewRecycled cleared it.
        if(tipo==Mensagens.IMAGE){
            // The listener gets this adapter, so it can read list, u or texto for the given
            // position.
            holder.itemView.setOnClickListener(new ShareItemClickListener(this, position));

        }
        else if(tipo==Mensagens.TEXT){
            // The position is fixed at bind time. A later rebind installs a new listener with the
            // current position.
            // After the chat opens the hosting screen closes, which requires c to be an Activity.
            holder.itemView.setOnClickListener(view -> {
                // The Friends object is sent whole and its fields are also copied into separate
                // extras, while TEXTEXTRA carries the shared text into the chat.
                c.startActivity(new Intent(c, TelaConversa.class).putExtra("friend", list.get(position)).putExtra("friendId", list.get(position).getId()).putExtra("NOME", list.get(position).getName())
                        .putExtra("APELIDO", list.get(position).getNickName())
                        .putExtra("FRASE", list.get(position).getFrase())
                        .putExtra("FOTO", list.get(position).getFotoRight()).putExtra("STATUS", list.get(position).getStatus())
                        .putExtra("TEXTEXTRA", texto));
                ((Activity)c).finish();
            });

        }


        // The row shows getNameToShow, which is independent of the NOME and APELIDO extras sent to
        // the chat.
        holder.getNome().setText(list.get(position).getNameToShow());

    }

    @Override
    public CompartilharViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.item_compartilhar, parent, false);
        // The holder is created without a listener, and clicks are attached per bind instead.
        return new CompartilharViewHolder(v, null);
    }

    @Override
    public void onViewRecycled(CompartilharViewHolder holder) {
        // Removing both listeners keeps a reused holder from acting on the position it showed
        // before.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnTouchListener(null);
    }

    public class CompartilharViewHolder extends RecyclerView.ViewHolder {
        public TextView nome;

        public CompartilharViewHolder(View itemView, ShareItemClickListener listener) {
            super(itemView);
            nome = itemView.findViewById(R.id.txtNome);
            CircleImageView imgFoto = itemView.findViewById(R.id.imgFoto);
            TextView txtFrase = itemView.findViewById(R.id.txtFrase);
            TextView txtNaoLidas = itemView.findViewById(R.id.txtNaoLidas);
        }

        public TextView getNome() {
            return nome;
        }
    }
}
