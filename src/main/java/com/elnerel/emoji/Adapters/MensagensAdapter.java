/*
 * Binds a list of chat messages to RecyclerView rows, choosing a layout and holder from each
 * message's type code and sharing one media player across voice and audio rows. onBindViewHolder
 * first loads the message time into a shared calendar, then bindDataDrawable draws the balloon,
 * time and delivery status, and then a type-specific binder fills in the content. Playback state
 * lives in the adapter: the loaded position, the holder showing it, and a runnable that moves that
 * holder's seek bar every 100 ms. VoiceHolder.onClick starts, pauses or switches playback, and
 * releaseMediaPlayer resets it on completion or through stopPlayer. add and remove keep the list
 * and RecyclerView notifications in step, and add drops messages that neither come from nor go to
 * friendId.
 */
package com.elnerel.emoji.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.model.WinkSticker;
import com.bumptech.glide.Glide;
import app.util.text.common.StringUtil;

import com.bumptech.glide.request.RequestOptions;
import com.elnerel.emoji.Entidades.AudioMessage;
import com.elnerel.emoji.Entidades.DocumentMessage;
import com.elnerel.emoji.Entidades.FotoMessage;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Entidades.VideoMessage;
import com.elnerel.emoji.Entidades.VoiceMessage;
import com.elnerel.emoji.Entidades.YoutubeContent;
import com.elnerel.emoji.R;
import com.elnerel.emoji.VisualizarImagem;

import jp.wasabeef.glide.transformations.BlurTransformation;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Holders are inner classes, so their click and seek handlers reach the adapter's list, player,
 * context and playback fields directly.
 */
public class MensagensAdapter
extends RecyclerView.Adapter<MensagensAdapter.MessageHolder> {
    
    /**
     * The list object passed to the constructor is kept as is, so getList, add, remove and clear
     * all act on the caller's list.
     */
    private List<Mensagens> list;
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Reused for every bind. onBindViewHolder loads the message time into it and bindDataDrawable
     * reads the hour and minute from it, so it must be set before that method runs.
     */
    private GregorianCalendar calendar;

    /**
     * Holder currently showing playback. The seek-bar updater reads it on each tick, and
     * onViewRecycled sets it to null so ticks stop writing into a reused view.
     */
    private VoiceHolder playingHolder;
    /**
     * Single player shared by all voice and audio rows; it is null when nothing is loaded.
     */
    private android.media.MediaPlayer mediaPlayer;
    /**
     * A single runnable instance, so removeCallbacks with it on a seek bar cancels whatever tick
     * is pending there.
     */
    private SeekBarUpdater seekBarUpdater;
    /**
     * Adapter position of the loaded message, or -1 when none. The voice and audio binders compare
     * it with their own position to restore the playing look after scrolling.
     */
    private int currentPlayingPosition;

    /**
     * Formats millisecond durations as minutes and seconds, so 65000 gives 01:05. UTC keeps the
     * device time-zone offset out of the result. Durations of an hour or more show only the
     * minutes within the hour, so 3725000 gives 02:05.
     */
    private SimpleDateFormat sdf;

    /**
     * Id of the other chat participant. add ignores any message whose sender and receiver are both
     * different from it.
     */
    private int friendId;


    /**
     * currentPlayingPosition starts at -1, so no row is drawn in the playing state until a play
     * button is tapped.
     */
    public MensagensAdapter(Context context, List<Mensagens> list, int friendId) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        calendar = new GregorianCalendar();
        currentPlayingPosition = -1;
        seekBarUpdater = new SeekBarUpdater();
        this.friendId = friendId;
        sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    /**
     * Styles the frame shared by every type except wink: the time label, the side of the screen,
     * the balloon shape and tint, and the delivery icon. It relies on the calendar that
     * onBindViewHolder set for this same position.
     */
    private void bindDataDrawable(MessageHolder holder, int position) {
        com.elnerel.emoji.Entidades.Mensagens mensagens = list.get(position);
        // Only the minute is zero-padded, so 8:05 shows as "8:05" and 14:30 as "14:30".
        String s = new StringBuilder()
            .append(calendar.get(Calendar.HOUR_OF_DAY))
            .append(calendar.get(Calendar.MINUTE) > 9 ? ":" : ":0")
            .append(calendar.get(Calendar.MINUTE))
            .toString();
        MessageHolder.getDateText(holder).setText(s);

        // Sent messages sit at the end with a left gap, and received ones sit at the start with a
        // right gap.
        if (mensagens.isISent()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
            // 30 dp converted to pixels with the system display density, so a density of 2.0 gives
            // a 60-pixel margin.
            int width = (int) (Resources.getSystem().getDisplayMetrics().density * 30);
            //define os margims
            params.setMargins(width,0,0,0);
            MessageHolder.getRootLayout(holder).setGravity(Gravity.END);
            //Chamando o background

            android.graphics.drawable.Drawable d;
            // When the row above comes from the same sender, the balloon_outgoing_normal_ext
            // drawable is used instead of the normal one. The first row has no row above, so it
            // always gets the normal balloon.
            if (position > 0) {
                if (mensagens.getDe() == list.get(position - 1).getDe()) {
                    d	 = context.getResources().getDrawable(R.drawable.balloon_outgoing_normal_ext);
                } else {
                    d = context.getResources().getDrawable(R.drawable.balloon_outgoing_normal);
                }
            } else
				d = context.getResources().getDrawable(R.drawable.balloon_outgoing_normal);

            // SRC_IN keeps the balloon's shape but paints it entirely in the message color.
            d.setColorFilter(new PorterDuffColorFilter(mensagens.getColor(), PorterDuff.Mode.SRC_IN));
            MessageHolder.getBackgroundLayout(holder).setBackground(d);
            // The checks run in this order, so a viewed message shows the double check even if it
            // is also flagged as sent. A message with neither flag shows the clock.
            if (mensagens.isVisualizada()) {
                MessageHolder.getStatusButton(holder).setImageResource(R.drawable.ic_done_all);
            } else if (mensagens.isEnviado()) {
                MessageHolder.getStatusButton(holder).setImageResource(R.drawable.ic_done_sms);
            } else {
                MessageHolder.getStatusButton(holder).setImageResource(R.drawable.ic_access_time);
            }
        } else {
			
           android.graphics.drawable.Drawable d;
           if (position > 0) {
               // Same rule as for sent messages: a second message in a row from the same sender
               // gets the incoming _ext balloon.
               if ((list.get(position - 1).getDe() == list.get(position).getDe())) {
                   d = context.getResources().getDrawable(R.drawable.balloon_incoming_normal_ext);
               } else {
                   d = context.getResources().getDrawable(R.drawable.balloon_incoming_normal);
               }
           } else {
               d = context.getResources().getDrawable(R.drawable.balloon_incoming_normal);
           }
           d.setColorFilter(new PorterDuffColorFilter(list.get(position).getColor(), PorterDuff.Mode.SRC_IN));
           MessageHolder.getBackgroundLayout(holder).setBackground(d);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
			int width = (int) (Resources.getSystem().getDisplayMetrics().density * 30);
			//define os margims
			params.setMargins(0,0,width,0);
            MessageHolder.getRootLayout(holder).setGravity(Gravity.START);
            // A color of 0 is fully transparent and would tint the balloon invisible, so the plain
            // message_field background replaces the tinted drawable.
            if (list.get(position).getColor() == 0)
                MessageHolder.getBackgroundLayout(holder).setBackgroundResource(R.drawable.message_field);
        }
        // Delivery status belongs only to sent messages; received rows hide the button completely.
        MessageHolder.getStatusButton(holder).setVisibility(mensagens.isISent() ? View.VISIBLE :View.GONE);
    }

    /**
     * A sent audio shows the spinner until the message has a URL, and a received one until it has
     * a received local path. The play button always takes the opposite visibility.
     */
    private void bindMensagemAudio(AudioHolder holder, int position) {
        com.elnerel.emoji.Entidades.Mensagens mensagens = list.get(position);
        AudioMessage audioMessage = new AudioMessage(mensagens.getMessage());

        // The duration is passed to the formatter as milliseconds since the epoch, which is why
        // the formatter uses UTC.
        holder.totalTimeText.setText(sdf.format(audioMessage.getDuration()));
        if (mensagens.isISent()) {
            AudioHolder.getAudioProgress(holder).setVisibility(!StringUtil.hasContent(audioMessage.getUrl()) ? View.VISIBLE : View.GONE);
            holder.playPauseButton.setVisibility(!StringUtil.hasContent(audioMessage.getUrl()) ? View.GONE : View.VISIBLE);
        } else {
            // the built text is not used
            new StringBuilder().append(position).append(" path is ").append(audioMessage.getPathRecebido()).toString();
            AudioHolder.getAudioProgress(holder).setVisibility(!StringUtil.hasContent(audioMessage.getPathRecebido()) ? View.VISIBLE : View.GONE);
            holder.playPauseButton.setVisibility(!StringUtil.hasContent(audioMessage.getPathRecebido()) ? View.GONE : View.VISIBLE);
        }
        // A recycled holder bound at the loaded position becomes playingHolder, so the seek-bar
        // ticks follow the view that is now on screen.
        if (position == currentPlayingPosition) {
            playingHolder = holder;
            updatePlayingView();
        } else {
            updateNonPlayingView(holder);
        }
    }

    /**
     * The full message object goes to ChatHelpers, and it styles the text view after the text has
     * been set.
     */
    private void bindMensagemDeTexto(RecyclerView.ViewHolder holder, int position) {
        TextHolder textHolder = (TextHolder)holder;
        Mensagens mensagens = list.get(position);
        TextHolder.getMessageText(textHolder).setText(mensagens.getMessage());
        ChatHelpers.applyMessageStyle(TextHolder.getMessageText(textHolder), mensagens);
    }

    /**
     * Follows the same flow as bindMensagemAudio. VoiceHolder's progressBar is the view with id
     * R.id.progress, the same one an AudioHolder reaches.
     */
    private void bindMensagemDeVoz(VoiceHolder holder, int position) {
        Mensagens mensagens = list.get(position);
        VoiceMessage voiceMessage = new VoiceMessage(mensagens.getMessage());

        holder.totalTimeText.setText(sdf.format(voiceMessage.getDuration()));
        
        if (mensagens.isISent()) {
            VoiceHolder.getProgressBar(holder).setVisibility(!StringUtil.hasContent(voiceMessage.getUrl()) ? View.VISIBLE : View.GONE);
            holder.playPauseButton.setVisibility(!StringUtil.hasContent(voiceMessage.getUrl()) ? View.GONE : View.VISIBLE);

		} else {
			VoiceHolder.getProgressBar(holder).setVisibility(!StringUtil.hasContent(voiceMessage.getPathRecebido()) ? View.VISIBLE : View.GONE);
			holder.playPauseButton.setVisibility(!StringUtil.hasContent(voiceMessage.getPathRecebido()) ? View.GONE : View.VISIBLE);

		}
        if (position == currentPlayingPosition) {
            playingHolder = holder;
            updatePlayingView();
        } else {
            updateNonPlayingView(holder);
        }
    }

    private void bindMensagemFile(FileHolder holder, final com.elnerel.emoji.Entidades.Mensagens mensagem) {
        final DocumentMessage documentMessage = new DocumentMessage(mensagem.getMessage());
        // Final so the click listener can capture it. It holds the local path when one is known
        // and the URL otherwise, and the spinner shows only in the URL case.
        final String path;

        if (mensagem.isISent()) {
            if (StringUtil.hasContent(documentMessage.getPathEnviado())) {
                path = documentMessage.getPathEnviado();
                FileHolder.getFileProgress(holder).setVisibility(View.GONE);
            } else {
                FileHolder.getFileProgress(holder).setVisibility(View.VISIBLE);
                path = documentMessage.getUrl();
				
            }
        } else {
            if (StringUtil.hasContent(documentMessage.getPathRecebido())) {
                path = documentMessage.getPathRecebido();
                FileHolder.getFileProgress(holder).setVisibility(View.GONE);
            } else {
                path = documentMessage.getUrl();
                FileHolder.getFileProgress(holder).setVisibility(View.VISIBLE);
            }
        }
        FileHolder.getTitleText(holder).setText(documentMessage.getName());
        // Renders the byte count as a short human-readable size with its unit, using the context's
        // locale.
        FileHolder.getSizeText(holder).setText(Formatter.formatShortFileSize(context,documentMessage.getSize()));
        Glide.with(context).load(documentMessage.getIcone()).into(FileHolder.getIconImage(holder));
        
        holder.itemView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // The handler opens only files that exist on disk. When path holds the URL,
                    // new File(url) does not exist, so the error toast appears instead.
                    if (path == null)
                        return;
                    File file = new File(path);
                    if (!file.exists()) {
                        Toasty.error(context, R.string.esse_arquivo_nao_existe_mais_no_seu_dispositivo).show();
                        return;
					}
                // From API 24 the file is shared as a content URI under the app's FileProvider
                // authority, with read and write grants so the viewing app can open it.
                if (Build.VERSION.SDK_INT >= 24) {
							Uri uriFromFile = FileProvider.getUriForFile(
								context, "com.elnerel.emoji.provider", file);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uriFromFile, documentMessage.getMimeType());
							intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							context.startActivity(intent);
				} else {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), documentMessage.getMimeType());
							// Below API 24 a file URI is handed to a chooser. NEW_TASK allows
							// the launch from a context that is not an Activity.
							intent = Intent.createChooser(intent, "Open File");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
                    }
				}
            });
    }

    private void bindMensagemImagem(PhotoHolder holder, final com.elnerel.emoji.Entidades.Mensagens mensagem) {
        final FotoMessage fotoMessage = new FotoMessage(mensagem.getMessage());
        final String path;
        // A sent photo uses its sent path whenever one is recorded, without checking that the file
        // is still on disk.
        if (mensagem.isISent()) {
            if (StringUtil.hasContent(fotoMessage.getPathEnviado()))
                path = fotoMessage.getPathEnviado();
            else
                path = fotoMessage.getUrl();

        } else {
            // A received photo uses its local copy only if the file is still on disk; otherwise
            // Glide loads the URL.
            if (StringUtil.hasContent(fotoMessage.getPathRecebido())) {
                if (new File(fotoMessage.getPathRecebido()).exists())
                    path = fotoMessage.getPathRecebido();
                else
                    path = fotoMessage.getUrl();
            } else {
                path = fotoMessage.getUrl();
            }
        }
        Glide.with(context).load(path).into(PhotoHolder.getPhotoImage(holder));
        holder.itemView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // The viewer receives the chosen path, either local or URL, and the caption
                    // under the extras keys path and texto.
                    context.startActivity(new Intent(context, VisualizarImagem.class).putExtra("path", path).putExtra("texto", fotoMessage.getText()));
                }
            });
        // The caption view collapses when the photo has no text.
        PhotoHolder.getTextView(holder).setVisibility(StringUtil.hasContent(fotoMessage.getText()) ? View.VISIBLE : View.GONE);
        PhotoHolder.getTextView(holder).setText(fotoMessage.getText());
        // The spinner stays visible until the message has a URL.
        PhotoHolder.getProgressBar(holder).setVisibility(StringUtil.hasContent(fotoMessage.getUrl()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Wink rows skip bindDataDrawable, so they get no balloon, time or status; only the row's
     * gravity follows the sender.
     */
    private void bindMensagemWink(RecyclerView.ViewHolder holder, int position) {
        WinkHolder winkHolder = (WinkHolder)holder;
        WinkHolder.getWinkLayout(winkHolder).setGravity(list.get(position).isISent() ? Gravity.END : Gravity.START);
        // The message text is the sticker index. Text that is not a number makes parseInt throw
        // NumberFormatException. An index at or above the sticker count leaves the image
        // unchanged, which on a recycled row means the previous sticker stays.
        int index = Integer.parseInt(list.get(position).getMessage());
        if (index < WinkSticker.getAll().size()) {
            WinkHolder.getWinkImage(winkHolder).setImageResource(WinkSticker.getAll().get(index).getDrawableRes());
        }
    }

    private void bindVideo(VideoHolder holder, final Mensagens mensagem) {
        final VideoMessage message = new VideoMessage(mensagem.getMessage());
        final String path;

        // Same path and spinner choice as bindMensagemFile: the local path hides the spinner, and
        // falling back to the URL shows it.
        if (mensagem.isISent()) {
            if (StringUtil.hasContent(message.getPathEnviado())) {
                path = message.getPathEnviado();
                holder.videoProgress.setVisibility(View.GONE);
            } else {
                holder.videoProgress.setVisibility(View.VISIBLE);
                path = message.getUrl();
				
            }
        } else {
            if (StringUtil.hasContent(message.getPathRecebido())) {
                path = message.getPathRecebido();
                holder.videoProgress.setVisibility(View.GONE);
            } else {
                path = message.getUrl();
                holder.videoProgress.setVisibility(View.VISIBLE);
            }
        }
        holder.titleText.setText(message.getName());
        
        RequestOptions options = new RequestOptions();
        // Loads a center-cropped bitmap from the local file or the URL and blurs it with radius 25
        // and sampling 1.
        Glide.with(context)
            .asBitmap()
            .load(path)
            .centerCrop()
            .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 1)))
            .apply(options)
            .into(holder.thumbImage);

        holder.itemView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // An existing local file is passed as a FileProvider content URI. Otherwise
                    // path is parsed as a URI, so a URL goes straight to the chosen player. The
                    // MIME type is always video/mp4.
                    Intent op = new Intent(Intent.ACTION_VIEW);
                    File file = new File(path);
                    if (file.exists()) {
                        Uri path = FileProvider.getUriForFile(context, "com.elnerel.emoji.provider", file);
                        op.setDataAndType(path, "video/mp4");
                    } else {
                        op.setDataAndType(Uri.parse(path), "video/mp4");
                    }
                    // The read grant lets the player chosen from the chooser open the content URI.
                    op.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(op,context.getString(R.string.selecione_um_reprodutor_de_video)));
                }
            });
    }

    private void bindYoutubeContent(YoutubeHolder holder, int position) {
        // The message string is parsed into the link text, title and thumbnail address.
        final YoutubeContent content = new YoutubeContent(list.get(position).getMessage());

        holder.thumbImage.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Only the first web address in the message text is opened as the link.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtil.extractUrls(content.getMessage()).get(0))));
                }
            });
    
        holder.messageText.setText(content.getMessage());
        holder.titleText.setText(content.getTitulo());
        // The thumbnail image doubles as the tap target that opens the link.
        Glide.with(context).load(content.getThumb()).centerCrop().into(holder.thumbImage);
    }

    /**
     * Must only run while mediaPlayer is non-null; stopPlayer checks this, and the completion
     * listener fires only from a live player. It resets the playing row's view, abandons the focus
     * that was requested with the same null listener, and clears the position. playingHolder
     * itself is left set.
     */
    private void releaseMediaPlayer() {
        VoiceHolder holder = playingHolder;
        if (holder != null)
            updateNonPlayingView(holder);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        
        mediaPlayer.release();
        mediaPlayer = null;
        currentPlayingPosition = -1;
    }

    /**
     * MediaPlayer.create prepares the player at once and returns null on failure. In that case the
     * position is reset and a toast is shown, so callers must check mediaPlayer before using it.
     */
    private void startMediaPlayer(String path) {
        mediaPlayer = android.media.MediaPlayer.create(context, Uri.fromFile(new File(path)));
        if (mediaPlayer == null) {
            currentPlayingPosition = -1;
            Toasty.error(context, R.string.nao_e_possivel_reproduzir_essa_mensagem).show();
            return;
        }
        // When playback reaches the end, the player is released and the row returns to the idle
        // look.
        mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener(){

                @Override
                public void onCompletion(android.media.MediaPlayer player) {
                    releaseMediaPlayer();
                }
            });
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested on STREAM_MUSIC as a transient gain that lets others duck. Playback
        // starts only if focus is granted; otherwise the player stays created but paused, and
        // updatePlayingView shows the play icon.
        int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
								AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mediaPlayer.start(); 
        }
    }

    /**
     * Returns a row to idle: it cancels the pending seek-bar tick, disables and zeroes the bar,
     * shows 00:00 and the play icon. It accepts null, so a cleared playingHolder can be passed in.
     */
    private void updateNonPlayingView(VoiceHolder holder) {
        if (holder != null && holder.seekBar != null) {
            holder.seekBar.removeCallbacks(seekBarUpdater);
            holder.seekBar.setEnabled(false);
            holder.seekBar.setProgress(0);
            holder.currentTimeText.setText("00:00");
            holder.playPauseButton.setImageResource(R.drawable.ic_play_circle_filled_white_24dp);
        }
    }

    /**
     * Needs both playingHolder and mediaPlayer to be set. The seek bar range is the duration in
     * milliseconds, so a 42000 ms clip gives max 42000 and the progress equals the playback
     * position. While playing, a tick is posted after 100 ms; while paused, any pending tick is
     * removed.
     */
    private void updatePlayingView() {

        playingHolder.seekBar.setMax(mediaPlayer.getDuration());
        playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
        playingHolder.seekBar.setEnabled(true);

        if (mediaPlayer.isPlaying()) {
            playingHolder.seekBar.postDelayed(seekBarUpdater, 100);
            playingHolder.playPauseButton.setImageResource(R.drawable.ic_pause_circle_filled_white_24dp);
        } else {
            playingHolder.seekBar.removeCallbacks(seekBarUpdater);
            playingHolder.playPauseButton.setImageResource(R.drawable.ic_play_circle_filled_white_24dp);
        }
    }


    /**
     * Messages are matched through Mensagens.equals by contains and indexOf. A match is replaced
     * in place and redrawn. Otherwise the message is appended at the end, whatever its time.
     */
    public void add(Mensagens mensagens) {
        if (mensagens.getDe() != friendId && mensagens.getPara() != friendId)
            return;
        if (list.contains(mensagens)) {
            int i = list.indexOf(mensagens);
            list.set(i, mensagens);
            notifyItemChanged(i);
        } else {
            list.add(mensagens);
            // No equal element existed before the add, so indexOf returns the new last index.
            notifyItemInserted(list.indexOf(mensagens));
        }
    }

    /**
     * The whole list changes, so every row is rebound.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The message time serves as the id, so two messages with the same timestamp share an id.
     */
    @Override
    public long getItemId(int position) {
        return list.get(position).getTime();
    }

    /**
     * The same type code selects the layout in onCreateViewHolder and the binder in
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).getTipo();
    }

    /**
     * Returns the live list; edits made through it are not reported to RecyclerView.
     */
    public List<Mensagens> getList() {
        return list;
    }


    /**
     * Only the first element equal to the argument is removed, and its old index is reported.
     */
    public void remove(Mensagens mensagens) {
        if (list.contains(mensagens)) {
            int i = list.indexOf(mensagens);
            list.remove(i);
            notifyItemRemoved(i);
        }
    }

    /**
     * Does nothing when no player is loaded.
     */
    public void stopPlayer() {
        if (mediaPlayer != null)
            releaseMediaPlayer();
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        // Must run before any binder, because bindDataDrawable formats the time from this
        // calendar.
        calendar.setTimeInMillis(list.get(position).getTime());
        // Switching on the holder's own type keeps each cast in step with the holder class that
        // onCreateViewHolder built for that code.
        switch (holder.getItemViewType()) {
            case Mensagens.AUDIO: // audio
                bindDataDrawable(holder, position);
                bindMensagemAudio((AudioHolder)holder, position);
                break;
            case Mensagens.IMAGE: // photo
                bindDataDrawable(holder, position);
                bindMensagemImagem((PhotoHolder)holder, list.get(position));
                break;
            case Mensagens.TEXT: // text
                bindDataDrawable(holder, position);
                bindMensagemDeTexto(holder, position);
                break;
            case Mensagens.VOICE_MESSAGE: // voice
                bindDataDrawable(holder, position);
                bindMensagemDeVoz((VoiceHolder)holder, position);
                break;
            case Mensagens.YOUTUBE_CONTENT: // youtube
                bindDataDrawable(holder, position);
                bindYoutubeContent((YoutubeHolder)holder, position);
                break;
            case Mensagens.VIDEO: // video
                bindDataDrawable(holder, position);
                bindVideo((VideoHolder)holder, list.get(position));
                break;
            case Mensagens.WINK: // wink
                bindMensagemWink(holder, position);
                break;
            case Mensagens.FILE: // file
                bindDataDrawable(holder, position);
                bindMensagemFile((FileHolder)holder, list.get(position));
                break;
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case Mensagens.AUDIO: // audio
                view = layoutInflater.inflate(R.layout.item_audio_mensagem, parent, false);
                return new AudioHolder(view);
            case Mensagens.IMAGE: // photo
                view = layoutInflater.inflate(R.layout.item_mensagem_foto, parent, false);
                return new PhotoHolder(view);
            case Mensagens.TEXT: // text
                view = layoutInflater.inflate(R.layout.item_mensagens, parent, false);
                return new TextHolder(view);
            case Mensagens.VOICE_MESSAGE: // voice
                view = layoutInflater.inflate(R.layout.item_mensagem_de_voz, parent, false);
                return new VoiceHolder(view);
            case Mensagens.YOUTUBE_CONTENT: // youtube
                view = layoutInflater.inflate(R.layout.youtube_content, parent, false);
                return new YoutubeHolder(view);
            case Mensagens.VIDEO: // video
                view = layoutInflater.inflate(R.layout.item_video, parent, false);
                return new VideoHolder(view);
            case Mensagens.WINK: // wink
                view = layoutInflater.inflate(R.layout.item_wink, parent, false);
                return new WinkHolder(view);
            case Mensagens.FILE: // file
                view = layoutInflater.inflate(R.layout.item_mensagem_file, parent, false);
                return new FileHolder(view);
        }
        // Unknown type codes fall back to a text row. onBindViewHolder matches no case for such a
        // code, so these rows are never bound.
        view = layoutInflater.inflate(R.layout.item_mensagens, parent, false);
        return new TextHolder(view);
    }


    @Override
    public void onViewRecycled(@NonNull MessageHolder holder) {
        // If the row leaving the screen is the playing one, the stored playing holder is reset and
        // detached, so ticks stop writing into a view that will show another message.
        if (currentPlayingPosition == holder.getAdapterPosition()) {
            updateNonPlayingView(playingHolder);
            playingHolder = null;
        }
        // VideoHolder extends YoutubeHolder, so for video rows only the thumbnail listener is
        // cleared here; their row listener is replaced on the next bind.
        if (holder instanceof YoutubeHolder) {
            ((YoutubeHolder)holder).thumbImage.setOnClickListener(null);
        } else if (holder instanceof PhotoHolder) {
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Audio rows reuse the whole voice-playback holder. audioProgress is looked up by the same
     * R.id.progress as VoiceHolder's progressBar, so both fields point to one view.
     */
    public class AudioHolder  extends VoiceHolder {

        private ProgressBar audioProgress;
        public AudioHolder(View itemView) {
            super(itemView);
            audioProgress = itemView.findViewById(R.id.progress);
        }
        public static ProgressBar getAudioProgress(AudioHolder holder) {
            return holder.audioProgress;
        }
    }

    /**
     * Holds the frame views that bindDataDrawable styles. Binders reach these private views
     * through the static getters, which take the holder as an argument.
     */
    class MessageHolder extends RecyclerView.ViewHolder {
        private android.widget.ImageButton statusButton;

        private TextView dateText;

        private RelativeLayout backgroundLayout;

        private LinearLayout rootLayout;

        public MessageHolder(@NonNull android.view.View itemView) {
            super(itemView);
            backgroundLayout = itemView.findViewById(R.id.fundo);
            dateText = itemView.findViewById(R.id.txtData);
            statusButton = itemView.findViewById(R.id.btnStatus);
            rootLayout = itemView.findViewById(R.id.root);
        }

        public static TextView getDateText(MessageHolder holder) {
            return holder.dateText;
        }

        public static LinearLayout getRootLayout(MessageHolder holder) {
            return holder.rootLayout;
        }

        public static RelativeLayout getBackgroundLayout(MessageHolder holder) {
            return holder.backgroundLayout;
        }

        public static ImageButton getStatusButton(MessageHolder holder) {
            return holder.statusButton;
        }
        
    }

    /**
     * Adds the message text view to the common frame.
     */
    public class TextHolder extends MessageHolder {
        private TextView messageText;

        public TextHolder(android.view.View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.txtMessagem);
        }
		
        public static TextView getMessageText(TextHolder holder) {
            return holder.messageText;
        }

    }

    /**
     * Serves as the listener for its own play button and seek bar and drives the adapter's shared
     * player through the outer fields.
     */
    public class VoiceHolder  extends MessageHolder implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        public  ImageView playPauseButton;
        private ProgressBar progressBar;
        public  SeekBar seekBar;
        public TextView currentTimeText;
        public TextView totalTimeText;
        public VoiceHolder(View itemView) {
            super(itemView);
            playPauseButton = itemView.findViewById(R.id.playPause);
            playPauseButton.setOnClickListener(this);
            seekBar = itemView.findViewById(R.id.seekBar);
            seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            seekBar.setOnSeekBarChangeListener(this);
            currentTimeText = itemView.findViewById(R.id.txtTempoAtual);
            totalTimeText = itemView.findViewById(R.id.txtTempoTotal);
            progressBar = itemView.findViewById(R.id.progress);
        }


        public static ProgressBar getProgressBar(VoiceHolder holder) {
            return holder.progressBar;
        }

        /**
         * Tapping the row that is already loaded toggles between pause and play and then refreshes
         * its view. Tapping any other row releases the old player, resets the old row and loads
         * this one.
         */
        @Override
        public void onClick(View view) {
            if ((mediaPlayer != null) && getAdapterPosition() == currentPlayingPosition) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                updatePlayingView();
                return;
            }

            // The position is recorded before the path is checked, and every failure branch below
            // sets it back to -1.
            currentPlayingPosition = getAdapterPosition();
            if (mediaPlayer != null) {
                if (playingHolder != null)
                    updateNonPlayingView(playingHolder);
                mediaPlayer.release();
                mediaPlayer = null;
            }
            
            playingHolder = this;

            Mensagens mensagens = list.get(currentPlayingPosition);
            String path = null;
            VoiceMessage audioMessage = new VoiceMessage(list.get(currentPlayingPosition).getMessage());
            
            if (mensagens.isISent()) {
                if(StringUtil.hasContent(audioMessage.getPathEnviado()))
                    path = audioMessage.getPathEnviado();
                else
                    // the URL is not assigned, so the path stays null
                    audioMessage.getUrl();
            } else {
                if (StringUtil.hasContent(audioMessage.getPathRecebido())) {
                    path = audioMessage.getPathRecebido();
                
                } else {
                    path = audioMessage.getUrl();
                }
            }
            
            
            // Playback needs a file on disk. A received message whose path fell back to the URL
            // fails here with a toast, because new File(url) does not exist.
            if (!StringUtil.hasContent(path) || !new File(path).exists()) {
                currentPlayingPosition = -1;
                Toasty.error(context, R.string.nao_e_possivel_reproduzir_essa_mensagem).show();
                return;
            }
            startMediaPlayer(path);
            // startMediaPlayer leaves mediaPlayer null when creation fails, so the view is
            // refreshed only on success.
            if (mediaPlayer != null)
                updatePlayingView();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    /**
     * The layout is aligned by sender, and the image shows the sticker chosen in bindMensagemWink.
     */
    public class WinkHolder extends MessageHolder {
        private ImageView winkImage;

        private LinearLayout winkLayout;
        public WinkHolder(View itemView) {
            super(itemView);
            winkLayout = itemView.findViewById(R.id.wink);
            winkImage = itemView.findViewById(R.id.imageView6);
        }

        public static LinearLayout getWinkLayout(WinkHolder holder) {
            return holder.winkLayout;
        }

        public static ImageView getWinkImage(WinkHolder holder) {
            return holder.winkImage;
        }
    }

    /**
     * Reuses YoutubeHolder's thumbnail, title and text lookups and adds the progress spinner.
     */
    public class VideoHolder extends YoutubeHolder {
        public ProgressBar videoProgress;
        public VideoHolder(View itemView) {
            super(itemView);
            videoProgress = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * Holds the photo, its caption and the spinner shown until the photo has a URL.
     */
    public class PhotoHolder  extends MessageHolder {
        private ImageView photoImage;
        private TextView textView;
        private ProgressBar progressBar;

        public PhotoHolder(android.view.View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.foto);
            textView = itemView.findViewById(R.id.txtTexto);
            progressBar = itemView.findViewById(R.id.progress);
        }

        public static ImageView getPhotoImage(PhotoHolder holder) {
            return holder.photoImage;
        }

        public static TextView getTextView(PhotoHolder holder) {
            return holder.textView;
        }

        public static ProgressBar getProgressBar(PhotoHolder holder) {
            return holder.progressBar;
        }
    }

    /**
     * Holds the thumbnail, title and message text views. VideoHolder builds on these lookups.
     */
    public class YoutubeHolder extends MessageHolder {

        

        public ImageView thumbImage;
        public TextView messageText;
        public TextView titleText;
        public YoutubeHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.imgThumb);
            titleText = itemView.findViewById(R.id.txtTitle);
            messageText = itemView.findViewById(R.id.txtMessagem);

        }
    }

    /**
     * Holds the document icon, name, size and the spinner shown while only a URL is known.
     */
    public class FileHolder extends MessageHolder {
        private ImageView iconImage;
        private TextView titleText;
        private TextView sizeText;
        private ProgressBar fileProgress;

        public FileHolder(@NonNull android.view.View itemView) {
            super(itemView);

            iconImage = itemView.findViewById(R.id.imgIcone);
            titleText = itemView.findViewById(R.id.txtTitle);
            sizeText = itemView.findViewById(R.id.txtTamanho);
            fileProgress = itemView.findViewById(R.id.progress);
        }

        public static ProgressBar getFileProgress(FileHolder holder) {
            return holder.fileProgress;
        }

        public static TextView getSizeText(FileHolder holder) {
            return holder.sizeText;
        }

        public static TextView getTitleText(FileHolder holder) {
            return holder.titleText;
        }

        public static ImageView getIconImage(FileHolder holder) {
            return holder.iconImage;
        }
    }

    /**
     * Every 100 ms it copies the player position into playingHolder's seek bar and time label,
     * then posts itself again on the same bar; at 65300 ms, for example, the label reads 01:05. It
     * stops once playingHolder is null or a pending tick is removed by updateNonPlayingView or
     * updatePlayingView.
     */
    private class SeekBarUpdater implements Runnable
    {
        @Override
        public void run()
        {
            // playingHolder is read again on every tick, so reassigning it after a scroll or
            // switch moves the updates to the new row.
            VoiceHolder voiceHolder = playingHolder;
            if(voiceHolder != null)
            {
                voiceHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
                voiceHolder.seekBar.postDelayed(this, 100);
                playingHolder.currentTimeText.setText(sdf.format(mediaPlayer.getCurrentPosition()));
            }
        }
    }
}
