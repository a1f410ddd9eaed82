/*
 * Shows every sticker from WinkSticker.getAll() as an image and supports choosing one. A tap
 * records the row in pos, marks that sticker selected, clears the flag on the others and rebinds
 * the list. Binding sets only the image, so the selection flag is kept for callers that read
 * getList or getPos. A recycled view loses its click listener until it is bound again.
 */
package com.elnerel.emoji.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.WinkSticker;

import com.elnerel.emoji.R;

import java.util.List;

public class WinksAdapter extends  RecyclerView.Adapter<WinksAdapter.WinkViewHolder>
{
    public List<WinkSticker> list;
    public LayoutInflater inflater;
    /**
     * Position of the last tapped sticker; it stays 0 until the first tap.
     */
    public int pos;

    public  WinksAdapter(Context context)
    {
        this.list=WinkSticker.getAll();
        inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    public List<WinkSticker> getList() {
        return list;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public void onBindViewHolder(@NonNull WinkViewHolder holder, int position) {

        WinkSticker winkSticker =list.get(position);

        // The lambda captures the position and sticker from this bind, and a later bind replaces
        // the listener.
        holder.itemView.setOnClickListener( (t)->
        {
            setPos(position);
          winkSticker.setSelected(true);
          for(WinkSticker w : list)
          {
              if(!w.equals(winkSticker))
              {
                  w.setSelected(false);
              }
              this.notifyDataSetChanged();
          }
        });
        holder.imageView.setImageResource(list.get(position).getDrawableRes());
    }

    @NonNull
    @Override
    public WinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WinkViewHolder(inflater.inflate(R.layout.item_wink_recycleview,parent,false));
    }

    @Override
    public void onViewRecycled(@NonNull WinkViewHolder holder) {
        // Clearing the listener keeps a recycled view from acting on a stale position before it is
        // rebound.
        holder.itemView.setOnClickListener(null);
    }

    //Component

    class WinkViewHolder extends  RecyclerView.ViewHolder
    {
        public ImageView imageView;

        public WinkViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
