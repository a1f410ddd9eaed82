/*
 * Shows a list of friends in a RecyclerView, using one of four row layouts that the constructor's
 * type picks for every row. The 236, 164 and default layouts use FriendHolder and bindFriends,
 * which shows the newest unread message, its time and the unread count, or the friend's phrase, or
 * a typing notice. Type 496 uses SimpleFriendHolder and bindSimpleFriends, which show a status
 * icon, the name and the phrase. A scene color read from UserSession once, at construction, tints
 * the dates, the badges, the icons and the preview text. Clicking any row starts a conversation
 * with that friend.
 */
package com.elnerel.emoji.Adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.base.util.StringUtil;
import app.model.UserSession;
import app.media.AvatarImageHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Entidades.YoutubeContent;
import com.elnerel.emoji.R;
import com.elnerel.emoji.Views.TextViewCLM;

import java.text.DateFormat;
import java.util.List;

public  class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    public Context c;
    public LayoutInflater layoutInflater;
    /**
     * The single view type that getItemViewType returns for every position. onCreateViewHolder
     * maps 496, 236 and 164 to their own layouts and any other value to the large layout.
     */
    public int type = 0; // tipo da view
    /**
     * The caller's list itself, held by reference. clear and reset change it in place, so the
     * caller sees those changes.
     */
    public List<Friends> friendsList;
    public DateFormat dateFormat;
    /**
     * Read once in the constructor. Every row bound later uses this captured value.
     */
    public int colorScene=0;

    public FriendsAdapter(Context mContext, int type, List<Friends> friends) {
        c = mContext;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;

        friendsList= friends;

        // Short time style in the default locale, so a row shows only the time of the message and
        // no day.
        dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
          colorScene = UserSession.getInstance(mContext).getScene().getCor();

    }

    /**
     * An inner, non-static class, so its constructor can read colorScene. Each holder is tinted
     * once, when it is created, not on every bind.
     */
    public class  FriendHolder extends RecyclerView.ViewHolder{

        public TextView nameView;
        public ImageView frameImageView;
        public TextViewCLM phraseView;
        public TextView unreadView,dateView;


        public FriendHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtNome);
            frameImageView = itemView.findViewById(R.id.frameImg);
            phraseView = itemView.findViewById(R.id.txtFrase);
            unreadView = itemView.findViewById(R.id.txtNaoLidas);
            dateView = itemView.findViewById(R.id.txtData);
            dateView.setTextColor(colorScene);
            // SRC_ATOP keeps the shape and alpha of the badge background and paints it in the
            // scene color.
            unreadView.getBackground().setColorFilter(colorScene, PorterDuff.Mode.SRC_ATOP);
        }
    }

    class SimpleFriendHolder extends  RecyclerView.ViewHolder{

        public TextViewCLM nameView;
        public TextViewCLM phraseView;
        public ImageView avatarView;

        public SimpleFriendHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtNome);
            phraseView = itemView.findViewById(R.id.txtFrase);
            avatarView = itemView.findViewById(R.id.imageView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
         RecyclerView.ViewHolder holder;

        if(type == 496){
            View v = layoutInflater.inflate(R.layout.item_friends,parent,false);
             holder = new SimpleFriendHolder(v);
        }else if(type == 236){
            View v = layoutInflater.inflate(R.layout.item_friends_pequeno,parent,false);
             holder = new FriendHolder(v);
        }else if(type == 164) {
            View v = layoutInflater.inflate(R.layout.item_friends_medio,parent,false);
             holder = new FriendHolder(v);
        }else{
            View v = layoutInflater.inflate(R.layout.item_friends_grande,parent,false);
            holder = new FriendHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        // Must mirror onCreateViewHolder. Only 496 created a SimpleFriendHolder, so every other
        // type is cast to FriendHolder.
        if(getItemViewType(i) != 496){
            bindFriends((FriendHolder) holder,i);
        }else{
            bindSimpleFriends((SimpleFriendHolder) holder,i);
        }
    }

    /**
     * Picks one of three states: there are unread messages, there are none and the friend is not
     * typing, or the friend is typing with none unread. Each branch sets the text, the typeface
     * and the visibility of the date and badge itself, because a recycled holder keeps whatever an
     * earlier row left there.
     */
    public void bindFriends(@NonNull FriendHolder holder, int i) {

        Friends amigo = friendsList.get(i);
        holder.nameView.setText(amigo.getNameToShow());

        AvatarImageHelper.loadAvatarWithStatus(c,holder.frameImageView,amigo.getFotoRight(),amigo.getStatus());

        // Set again on every bind so the lambda captures the friend now at this position, not the
        // one a recycled holder showed before.
        holder.itemView.setOnClickListener(view -> {
            amigo.startConversation(c);

        });


        if(amigo.getNaoLidas() != null && !amigo.getNaoLidas().isEmpty()) {

            // The last element of the unread list is taken as the newest. Both the preview and the
            // time come from it.
            Mensagens ultimaMensagem = amigo.getNaoLidas().get(amigo.getNaoLidas().size()-1);

            // While the friend is typing, the typing notice replaces the preview, but the time and
            // count below are still shown.
            if (!amigo.isDigitando()) {


                // A message type matched by none of these branches shows no preview text.
                if (ultimaMensagem.getTipo() == Mensagens.TEXT ) {

                    // The two leading spaces matter. Index 0 is replaced by the icon ImageSpan and
                    // index 1 keeps a gap, so "oi" becomes "  oi" with the icon over the first
                    // space.
                    String st = "  " +
                            ultimaMensagem.getMessage();

                    SpannableString ss = new SpannableString(st);
                    Drawable d = c.getResources().getDrawable(R.drawable.ic_sms_24dp);
                    d.setColorFilter(colorScene, PorterDuff.Mode.SRC_ATOP);
                    // The icon is a square one text line high, so it lines up with the text.
                    d.setBounds(0, 0, holder.phraseView.getLineHeight(), holder.phraseView.getLineHeight());
                    ImageSpan span = new ImageSpan(d);
                    ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.phraseView.setText(ss);


                } else if (ultimaMensagem.getTipo() == Mensagens.WINK ) {

                    String st = "  " +
                            c.getResources().getString(R.string.enviou_wink);
                    SpannableString ss = new SpannableString(st);
                    Drawable d = c.getResources().getDrawable(R.drawable.ee_3);
                    d.setBounds(0, 0, holder.phraseView.getLineHeight(), holder.phraseView.getLineHeight());

                    ImageSpan span = new ImageSpan(d);
                    ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.phraseView.setText(ss);
                }else if ( ultimaMensagem.getTipo() == Mensagens.IMAGE ) {

                    holder.phraseView.setText(R.string.enviou_uma_imagem);
                }
                else if (ultimaMensagem.getTipo() == Mensagens.YOUTUBE_CONTENT ) {

                    // The message body of a video-link message holds JSON that maps to
                    // YoutubeContent. Only its title is shown.
                    String message = ultimaMensagem.getMessage();
                    // If the message is empty, is not JSON or Gson returns null, titulo stays null
                    // and the preview shows the icon alone.
                    String titulo = null;
                    if (StringUtil.isNotEmpty(message)) {
                        try {
                            YoutubeContent content = new Gson().fromJson(message, YoutubeContent.class);
                            if (content != null) {
                                titulo = content.getTitulo();
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                    String st = "  " +
                            (titulo != null ? titulo : "");
                    SpannableString ss = new SpannableString(st);
                    Drawable d = c.getResources().getDrawable(R.drawable.ic_slow_motion_video_primary_24dp);

                    d.setBounds(0, 0, holder.phraseView.getLineHeight(), holder.phraseView.getLineHeight());

                    ImageSpan span = new ImageSpan(d);
                    ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.phraseView.setText(ss);
                }
                else if (ultimaMensagem.getTipo() == Mensagens.VIDEO ) {
                    holder.phraseView.setText(c.getString(R.string.enviou_um_video));
                }
                else if (ultimaMensagem.getTipo() == Mensagens.FILE  ) {
                    holder.phraseView.setText(c.getString(R.string.enviou_um_arquivo));
                }
                else if (ultimaMensagem.getTipo() == Mensagens.AUDIO  ) {
                    holder.phraseView.setText(c.getString(R.string.enviou_um_audio));
                }
                else if (ultimaMensagem.getTipo() == Mensagens.VOICE_MESSAGE ) {
                    holder.phraseView.setText(c.getString(R.string.enviou_uma_mensagen_de_voz));
                }
                else {
                    holder.phraseView.setText("");
                }

            } else {
                holder.phraseView.setText(R.string.esta_digitando);
            }
            // Applied after whichever preview branch ran, so the typing notice is also drawn in
            // the scene color.
            holder.phraseView.setTextColor(colorScene);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(dateFormat.format(ultimaMensagem.getTime()));

            holder.unreadView.setVisibility(View.VISIBLE);
            // The badge shows the size of the unread list. Three unread messages show "3".
            holder.unreadView.setText(String.valueOf(amigo.getNaoLidas().size()));
            holder.phraseView.setTypeface(null, Typeface.BOLD);

             //caso n tenha  mensagem nao lidas

        } else if(!amigo.isDigitando()){

            // Clears the bold that a row with unread messages may have left on this recycled
            // holder.
            holder.phraseView.setTypeface(null);
            holder.phraseView.setFrase(amigo.getFrase());
            holder.dateView.setText("");
            holder.dateView.setVisibility(View.GONE);

            holder.unreadView.setVisibility(View.GONE);

        //  caso esteja digitando
        }else {
            // The typing state with nothing unread also hides the date and badge that an earlier
            // binding may have shown.
            holder.phraseView.setTextColor(colorScene);
            holder.phraseView.setText(R.string.esta_digitando);
            holder.phraseView.setTypeface(null, Typeface.BOLD);
            holder.dateView.setVisibility(View.GONE);
            holder.unreadView.setVisibility(View.GONE);
        }
    }

    public void bindSimpleFriends(@NonNull SimpleFriendHolder holder, int i) {

        Friends amigo = friendsList.get(i);
        holder.nameView.setText(amigo.getNameToShow());

        // Status 0, 1 and 2 each have their own icon. Any other value, including a negative one,
        // shows the invisible icon.
        switch (amigo.getStatus()){

            case 0:
                holder.avatarView.setImageResource(R.drawable.online);
                break;
            case 1:
                holder.avatarView.setImageResource(R.drawable.ocupado);
                break;
            case 2:
                holder.avatarView.setImageResource(R.drawable.ausente);
                break;
            default:
                holder.avatarView.setImageResource(R.drawable.invisivel);
                break;
        }


       // append builds on the name set just above, so the " - " separator is never doubled when a
       // holder is bound again.
       if(amigo.isDigitando()){
           holder.nameView.append(" - ");
           holder.phraseView.setText(c.getResources().getString(R.string.esta_digitando));
           // Typing uses the app's primary dark color, not the scene color.
           holder.phraseView.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
       }else if(!amigo.getFrase().isEmpty()){
           holder.nameView.append(" - ");
           holder.phraseView.setFrase(amigo.getFrase());
       }else {
           holder.phraseView.setText("");
       }

       holder.itemView.setOnClickListener(v -> amigo.startConversation(c));

    }


    @Override
    public int getItemCount() {
        return friendsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has the same type, so one adapter never mixes layouts.
        return type;
    }

    /**
     * Replaces the elements in place, at positions 0 to the current size minus one. friends must
     * have at least that many entries, any extra ones are ignored, and the size never changes. A
     * non-null payload lets the default item animator rebind the existing holder. The bind methods
     * ignore payloads, so each row is fully rebound.
     */
    public void reset(List<Friends> friends){
        for (int i = 0; i < friendsList.size(); i++) {
            friendsList.set(i,friends.get(i));
            notifyItemChanged(i,new Object());
        }
    }
    /**
     * Empties the list that was passed to the constructor, which is shared with the caller, then
     * redraws everything.
     */
    public void clear(){
        friendsList.clear();
        notifyDataSetChanged();
    }
    /**
     * Returns the live list, not a copy. Changes made through it need their own notify call.
     */
    public List<Friends> getFriendsList(){
        return friendsList;
    }
}
