/*
 * Shows a search list that mixes people with native ads. getItemViewType looks at the runtime
 * class of each element to pick a type. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the element back to Pessoa or UnifiedNativeAd. A person row shows the
 * name, the phrase (with a default text), the avatar and the person's scene, and a click opens
 * TelaPerfil for that person. An ad row fills its views from the ad and registers them with the ad
 * view.
 */
package com.elnerel.emoji.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.base.util.StringUtil;
import com.bumptech.glide.Glide;
import app.model.Scene;
import app.media.AvatarImageHelper;

import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.elnerel.emoji.Entidades.Pessoa;
import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaPerfil;
import com.elnerel.emoji.Views.TextViewCLM;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public  class PessoasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * CONTENT_TYPE is any element that is not a UnifiedNativeAd. AD_TYPE is a UnifiedNativeAd.
     */
    public static final int CONTENT_TYPE = 0, AD_TYPE = 1;

    public Activity c;
    /**
     * Holds only Pessoa and UnifiedNativeAd objects. Any element that is not an ad is cast to
     * Pessoa in bindPeople.
     */
    public ArrayList<Object> list;


    public  class PersonHolder extends RecyclerView.ViewHolder{

        public TextViewCLM nameView;
        public ImageView sceneView;
        public CircleImageView avatarView;
        public TextViewCLM phraseView;

        public PersonHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.txtNome);
            phraseView = itemView.findViewById(R.id.edtFrase);
            sceneView = itemView.findViewById(R.id.imgScene);
        }
    }

    public  class AdHolder extends RecyclerView.ViewHolder{


        public ImageView iconView;
        public TextView bodyView;
        public TextView titleView;
        public TextView ctaView;
        public UnifiedNativeAdView nativeAdView;
        public MediaView mediaView;

        public AdHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.txtTitle);
            bodyView = itemView.findViewById(R.id.txtDesc);
            ctaView = itemView.findViewById(R.id.cta);
            nativeAdView = itemView.findViewById(R.id.native_ad_view);
            mediaView = itemView.findViewById(R.id.media_view);
        }
    }

    public PessoasAdapter(Activity activity, ArrayList<Object> list) {
        this.c = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

        RecyclerView.ViewHolder holder;
        // Any type other than CONTENT_TYPE gets the ad layout. getItemViewType only ever returns
        // the two constants.
        if (type == CONTENT_TYPE) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_pessoas, viewGroup, false);
            holder = new PersonHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_ad_busca_pessoas, viewGroup, false);
             holder = new AdHolder(itemView);

        }

        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        int viewType = getItemViewType(i);

        switch (viewType) {
            case CONTENT_TYPE:
                bindPeople((PersonHolder) holder,i);
                break;
            case AD_TYPE:
                bindAds((AdHolder) holder,i);
                break;
        }
    }
    private void bindPeople(PersonHolder holder,int i) {

        Pessoa pessoa = (Pessoa) list.get(i);

        // putExtra with an object needs Pessoa to be Serializable or Parcelable. The screen that
        // opens must read it under the same key, "pessoa".
        holder.itemView.setOnClickListener(v -> c.startActivity(new Intent(c, TelaPerfil.class).putExtra("pessoa", pessoa)));


        // An empty name empties nameView's text.
        if(StringUtil.isNotEmpty(pessoa.getNome()))
            holder.nameView.setText(pessoa.getNome());
        else
            holder.nameView.setText("");


        // An empty phrase falls back to a default greeting string, so the row is never blank.
        holder.phraseView.setText(
                pessoa.getFrase().isEmpty() ? c.getResources().getString(R.string.oi_estou_no_clm) :
                        pessoa.getFrase());

        AvatarImageHelper.loadAvatar(c, holder.avatarView, pessoa.getFotoRight());

        // The person's scene string is turned into a Scene. Its color tints the name and the
        // avatar border, and its image fills sceneView.
        Scene scene = new Scene(pessoa.getScene());
        holder.nameView.setTextColor(scene.getCor());

        AvatarImageHelper.loadItemWithReflection(c,holder.sceneView,scene,false);

        holder.avatarView.setBorderColor(scene.getCor());
    }

    /**
     * Drops the click lambda, which holds the Pessoa and the Activity, while the holder sits
     * unused in the pool. bindPeople sets a new one on the next bind.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {

        holder.itemView.setOnClickListener(null);
    }
    public void bindAds(AdHolder holder, int i) {

        holder.itemView.setVisibility(View.VISIBLE);
        // The cast is safe because this method only runs for positions that getItemViewType found
        // to be ads.
        UnifiedNativeAd unifiedNativeAd = (UnifiedNativeAd)list.get(i);
        String store = unifiedNativeAd.getStore();
        String advertiser = unifiedNativeAd.getAdvertiser();
        String headline = unifiedNativeAd.getHeadline();
        String body = unifiedNativeAd.getBody();
        String cta = unifiedNativeAd.getCallToAction();
        Double starRating = unifiedNativeAd.getStarRating();
        NativeAd.Image icon = unifiedNativeAd.getIcon();

        if (icon != null) {
            holder.iconView.setVisibility(View.VISIBLE);

            // A drawable the ad already loaded comes first. The icon URI is used only if there is
            // no drawable.
            if (icon.getDrawable() != null) {

                Glide.with(c).load(icon.getDrawable()).into((holder.iconView));

            }else if (icon.getUri() != null) {


                Glide.with(c).load(icon.getUri()).into((holder.iconView));

            }

        } else {
            holder.iconView.setVisibility(View.GONE);
        }


        holder.titleView.setText(headline);

        holder.bodyView.setText(body);
        holder.ctaView.setText(cta);

        // Every asset view is registered with the UnifiedNativeAdView before setNativeAd runs
        // last, so the ads library can track clicks and impressions on each of them.
        holder.nativeAdView.setMediaView(holder.mediaView);

        holder.mediaView.setMediaContent(unifiedNativeAd.getMediaContent());
        holder.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        holder.nativeAdView.setIconView(holder.iconView);
        // Makes the whole row the view that confirms a click on the ad.
        holder.nativeAdView.setClickConfirmingView(holder.itemView);


        holder.nativeAdView.setBodyView(holder.bodyView);
        holder.nativeAdView.setHeadlineView(holder.titleView);
        holder.nativeAdView.setCallToActionView(holder.ctaView);
        holder.nativeAdView.setNativeAd(unifiedNativeAd);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the element's class, not from its position, so ads can go anywhere
        // in the list.
        return (list.get(position) instanceof UnifiedNativeAd) ? AD_TYPE : CONTENT_TYPE;
    }

    private void enableCustomMuteWithReasons(List<MuteThisAdReason> reasons) {


    }

    private void hideCustomMute() {

    }
}
