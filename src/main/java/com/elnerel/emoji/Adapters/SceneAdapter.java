/*
 * Shows the scenes a user can pick. The label appears on the row that equals the scene read from
 * UserSession when the adapter was built. Clicking a row redraws the list, saves that scene into
 * the session by calling setNewUser again with every other session field unchanged, and then calls
 * updateScene.
 */
package com.elnerel.emoji.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Scene;
import app.model.UserSession;

import com.elnerel.emoji.R;

import java.util.ArrayList;

public  class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.SceneHolder> {


    public Context c;
    public ArrayList<Scene> list;
    /**
     * The scene captured in the constructor. onBindViewHolder compares every row against it, and
     * onClick does not reassign it.
     */
    public Scene scene;
    public LayoutInflater inflater;


    public  class SceneHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView labelView;
        public ImageView imageView;
        public SceneHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            labelView = itemView.findViewById(R.id.txtEssa);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The clicked scene is looked up by the holder's current adapter position.
            final Scene scene = list.get(getAdapterPosition());


            notifyDataSetChanged();

            UserSession session = UserSession.getInstance(c);

            // Every other session field is passed back as it is, so only the scene changes. The
            // scene is stored as the string from toString.
            UserSession.getInstance(c).setNewUser(session.getId(),
                    session.getUid(),session.getEmail(), session.getNome(),
                    session.getStatus(), session.getFoto(),
                    session.getFrase(), scene.toString(),session.getEnderecoId());

            UserSession.getInstance(c).updateScene(c, scene);

        }
    }

    public SceneAdapter(Context context, ArrayList<Scene> list) {
        this.c = context;
        this.list = list;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scene = UserSession.getInstance(context).getScene();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public SceneHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View v = inflater.inflate(R.layout.item_scene,parent,false);
        return new SceneHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SceneHolder holder, int i) {

        final Scene mscene = list.get(i);
        // Only a row equal to the captured scene shows the label, in that scene's own color. Every
        // other row hides it, which resets recycled holders.
        if(scene.equals(list.get(i))) {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setTextColor(mscene.getCor());
        }
        else
            holder.labelView.setVisibility(View.GONE);

        // getImagem holds a drawable resource id written as decimal digits. Integer.parseInt
        // throws NumberFormatException if it is not numeric.
        holder.imageView.setBackgroundResource(Integer.parseInt(mscene.getImagem()));

    }
}
