/*
 * Renders a one-to-one chat as a RecyclerView list. It picks a row layout and holder from each
 * message's type code, then fills the row in onBindViewHolder through one bind method per type.
 * Media rows use the local sent or received path when one is set and fall back to the remote URL
 * otherwise. Voice and audio rows share one MediaPlayer: currentPlayingPosition and playingHolder
 * mark the active row, VoiceHolder.onClick starts or toggles playback, SeekBarUpdater polls the
 * player every 100 ms, and releaseMediaPlayer resets the player and position.
 */
package com.elnerel.emoji.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.text.format.Formatter;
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

import app.common.base.util.StringUtil;
import app.model.WinkSticker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnerel.emoji.Entidades.AudioMessage;
import com.elnerel.emoji.Entidades.DocumentMessage;
import com.elnerel.emoji.Entidades.FotoMessage;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Entidades.VideoMessage;
import com.elnerel.emoji.Entidades.VoiceMessage;
import com.elnerel.emoji.Entidades.YoutubeContent;
import com.elnerel.emoji.R;
import com.elnerel.emoji.VisualizarImagem;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MensagensAdapterMSN extends RecyclerView.Adapter<MensagensAdapterMSN.MessageHolder> {
	public LayoutInflater layoutInflater;
	public GregorianCalendar calendar;
	/**
	 * The adapter holds this list by reference: add, remove and clear change it and getList
	 * returns it, so callers share the same list object.
	 */
	public List<Mensagens> list;
	public Context c;
	public SimpleDateFormat sdf;
	/**
	 * The chat partner. add ignores messages whose sender and recipient ids both differ from its
	 * id, and bindDataDrawable shows its display name on received messages.
	 */
	public Friends friend;
	/** The views of the row currently playing */
	public VoiceHolder playingHolder;
	/** The media player of the app */
	public MediaPlayer mediaPlayer;
	/** The adapter position of the currently playing item */
	public int currentPlayingPosition;
	/**
	 * One Runnable is shared by all rows, so removeCallbacks on whichever seek bar holds it
	 * cancels the pending tick before it is posted again.
	 */
	public SeekBarUpdater seekBarUpdater;
	
	public MensagensAdapterMSN(Context context, List<Mensagens> list, Friends f) {
		this.c = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		calendar = new GregorianCalendar();
		// NO_POSITION means no row is playing; the voice and audio bind methods compare each
		// position with this value to decide which row shows live progress.
		currentPlayingPosition = RecyclerView.NO_POSITION;
		seekBarUpdater = new SeekBarUpdater();
		friend  =f;
		// Durations in milliseconds are formatted as minutes and seconds in UTC; 75000 ms shows
		// 01:15 and whole hours are dropped.
		sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		
	}
	
	@Override
	public int getItemViewType(int position) {
		// The message type code is also the view type, so onCreateViewHolder and onBindViewHolder
		// must switch on the same Mensagens constants.
		return list.get(position).getTipo();
	}
	
	@Override
	public long getItemId(int position) {
		// The message timestamp serves as the item id, so two messages with the same time get the
		// same id.
		return list.get(position).getTime();
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}
	
	@Override
	public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		// Each type gets its own layout and holder class; the holder looks up its views once here,
		// and every later bind reuses them.
		switch (viewType) {
			case Mensagens.IMAGE:
				v = layoutInflater.inflate(R.layout.item_mensagem_foto, parent, false);
				return new ImageHolder(v);
			
			case Mensagens.FILE:
				v = layoutInflater.inflate(R.layout.item_mensagem_file, parent, false);
				return new FileHolder(v);
			
			case Mensagens.VIDEO:
				v = layoutInflater.inflate(R.layout.item_video, parent, false);
				return new VideoHolder(v);
			
			case Mensagens.YOUTUBE_CONTENT:
				v = layoutInflater.inflate(R.layout.youtube_content, parent, false);
				return new YoutubeHolder(v);
			
			case Mensagens.AUDIO:
				v = layoutInflater.inflate(R.layout.item_audio_mensagem, parent, false);
				return new AudioHolder(v);
			
			case Mensagens.VOICE_MESSAGE:
				v = layoutInflater.inflate(R.layout.item_mensagem_de_voz, parent, false);
				return new VoiceHolder(v);
			
			case Mensagens.WINK:
				v = layoutInflater.inflate(R.layout.item_wink_msn, parent, false);
				return new WinkHolder(v);
			
			default:
				// text messages and every other type
				v = layoutInflater.inflate(R.layout.item_mensagens_msn, parent, false);
				return new TextHolder(v);
		}
	}
	
	@Override
	public void onBindViewHolder(MessageHolder holder, int position) {
		// The shared calendar is moved to this message's time before the row is bound.
		calendar.setTimeInMillis(list.get(position).getTime());
		// Switching on the holder's own view type keeps each cast below matched to the class built
		// in onCreateViewHolder. Types that onCreateViewHolder sends to the text layout but that
		// have no case here, other than TEXT, get no binding.
		switch (holder.getItemViewType()) {
			case Mensagens.TEXT:
				bindDataDrawable(holder, position);
				bindMensagemDeTexto(holder, position);
				
				break;
			case Mensagens.IMAGE:
				bindDataDrawable(holder, position);
				bindMensagemImagem((ImageHolder) holder, list.get(position));
				break;
			
			case Mensagens.YOUTUBE_CONTENT:
				bindDataDrawable(holder, position);
				bindYoutubeContent((YoutubeHolder) holder, position);
				break;
			case Mensagens.WINK:
				bindDataDrawable(holder, position);
			bindMensagemWink(holder, position);
				
				break;
			case Mensagens.AUDIO:
				bindDataDrawable(holder, position);
				bindMensagemAudio((AudioHolder) holder, position);
				break;
			case Mensagens.VOICE_MESSAGE:
				bindDataDrawable(holder, position);
				bindMensagemDeVoz((VoiceHolder) holder, position);
				
				break;
			case Mensagens.FILE:
				bindDataDrawable(holder, position);
				bindMensagemFile((FileHolder) holder, list.get(position));
				break;
			case Mensagens.VIDEO:
				bindDataDrawable(holder, position);
				bindVideo((VideoHolder) holder, list.get(position));
				
				break;
			
			
		}
		
		
	}
	
	private void bindDataDrawable(MessageHolder holder, int position) {
		Mensagens mensagem = list.get(position);
		// Only layouts that contain a whoSay view get a header; in other layouts whoSay is null
		// and this step is skipped.
		if(holder.whoSay!=null) {
			// consecutive text messages from the same sender show the name only once
			if(position>0 &&mensagem.getDe()== list.get(position-1).getDe()&& mensagem.getTipo()==Mensagens.TEXT) {
				if(holder.whoSay!=null)

				holder.whoSay.setVisibility(View.GONE);
			}
			else {
				if(holder.whoSay!=null)

				holder.whoSay.setVisibility(View.VISIBLE);
				// Sent messages use a fixed label and received ones the friend's display name.
				// Example: three texts in a row from one sender show the header only on the first;
				// an image that follows shows it again, because the type check fails for it.
				String from = mensagem.isISent() ? "Você " : friend.getNameToShow() + " ";
				switch (mensagem.getTipo()){
					case Mensagens.IMAGE:
						holder.whoSay.setText(from + c.getString(R.string.enviou_uma_imagem).toLowerCase());
						break;
					case Mensagens.WINK:
						holder.whoSay.setText(from + c.getString(R.string.enviou_um_wink).toLowerCase());
						break;
					default:
						holder.whoSay.setText(from + "diz:");
						break;
					
					
				}
				}
			}
		
	}
	
	/**
	 * Handles rendering of a video message and its interactions
	 */
	private void bindVideo(VideoHolder holder, Mensagens mensagem) {
		// The body is parsed as a VideoMessage but held through its AudioMessage supertype, so
		// only AudioMessage accessors are used here.
		AudioMessage audioMessage = new VideoMessage(mensagem.getMessage());
		String path = null;
		// The direction decides which local path is read: the sent path for own messages, the
		// received path otherwise. When that path is empty, the remote URL is used and the
		// progress bar stays visible.
		if (mensagem.isISent()) {
			if (StringUtil.isNotEmpty(audioMessage.getPathEnviado())) {
				path = audioMessage.getPathEnviado();
				holder.progressBar.setVisibility(View.GONE);
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				path = audioMessage.getUrl();
			}
			
		} else {
			if (StringUtil.isNotEmpty(audioMessage.getPathRecebido())) {
				path = audioMessage.getPathRecebido();
				holder.progressBar.setVisibility(View.GONE);
			} else {
				path = audioMessage.getUrl();
				holder.progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		
		holder.title.setText(audioMessage.getName());
		RequestOptions options = new RequestOptions();
		// Glide decodes a bitmap from the path or URL, blurs it with radius 25 and sampling 1, and
		// loads it into the thumbnail that VideoHolder inherits from YoutubeHolder.
		Glide.with(c)
				.asBitmap()
				.load(path)
				.centerCrop()
				.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 1)))
				
				.apply(options)
				.into(((YoutubeHolder) holder).thumb);
		final  String finalPath = path;
		// On tap, an existing local file is passed through the FileProvider authority with a read
		// grant; any other value is parsed as a URI, so a remote URL goes straight to the chosen
		// player. The MIME type is always video/mp4.
		holder.itemView.setOnClickListener(v -> {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(finalPath);
			if (file.exists()) {
				Uri videoURI = FileProvider.getUriForFile(c, "com.elnerel.emoji.provider", file);
				intent.setDataAndType(videoURI, "video/mp4");
			} else {
				Uri videoURI = Uri.parse(finalPath);
				intent.setDataAndType(videoURI, "video/mp4");
			}
			
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			c.startActivity(Intent.createChooser(intent, c.getString(R.string.selecione_um_reprodutor_de_video)));
		});
	}
	
	/**
	 * Handles rendering of a youtube message and its interactions
	 */
	private void bindYoutubeContent(YoutubeHolder holder, int position) {
		YoutubeContent youtubeContent = new YoutubeContent(list.get(position).getMessage());
		// The URL is pulled from the message text only when the thumbnail is tapped, and the first
		// match is opened with ACTION_VIEW.
		holder.thumb.setOnClickListener(v -> c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtil.extractUrls(youtubeContent.getMessage()).get(0)))));
		holder.messageText.setText(youtubeContent.getMessage());
		holder.title.setText(youtubeContent.getTitulo());
		Glide.with(c)
				.load(youtubeContent.getThumb())
				.centerCrop()
				.into(holder.thumb);
	}
	
	private void bindMensagemWink(MessageHolder holder, int position) {
		
			WinkHolder w = (WinkHolder) holder;
		Mensagens mensagem = list.get(position);
			int index;
			// The body holds an index into WinkSticker.getAll(), and non-numeric text becomes -1.
			// Example: "3" shows the fourth sticker, while "-2", "abc" or an index equal to the
			// list size clear the image, so a recycled row doesn't keep an old sticker.
			try {
				index = Integer.parseInt(mensagem.getMessage());
			} catch (NumberFormatException e) {
				index = -1;
			}
			if (index < 0 || index >= WinkSticker.getAll().size()) {
				w.img.setImageDrawable(null);
				return;
			}
			w.img.setImageResource(WinkSticker.getAll().get(index).getDrawableRes());
	}
	
	private void bindMensagemFile(FileHolder holder, Mensagens mensagem) {
		DocumentMessage documentMessage = new DocumentMessage(mensagem.getMessage());
		String path = null;
		// The same path choice as the video row: the local sent or received path when set, else
		// the URL with the progress bar visible.
		if (mensagem.isISent()) {
			if (StringUtil.isNotEmpty(documentMessage.getPathEnviado())) {
				path = documentMessage.getPathEnviado();
				holder.progressBar.setVisibility(View.GONE);
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);
				path = documentMessage.getUrl();
			}
			
		} else {
			if (StringUtil.isNotEmpty(documentMessage.getPathRecebido())) {
				path = documentMessage.getPathRecebido();
				holder.progressBar.setVisibility(View.GONE);
			} else {
				path = documentMessage.getUrl();
				holder.progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		holder.title.setText(documentMessage.getName());
	// The size is shown in the platform's short form, so 1536000 bytes reads as about 1.5 MB.
	holder.size.setText(Formatter.formatShortFileSize(c, documentMessage.getSize()));
		Glide.with(c)
				.load(documentMessage.getIcone())
				.into(holder.icon);
		final  String finalPath = path;
		holder.itemView.setOnClickListener(v -> {
			// A null path does nothing. A URL or a deleted file doesn't exist on disk, so either
			// one shows the error toast instead of opening.
			if (finalPath == null) return;
			File file = new File(finalPath);
			if (!file.exists()) {
				Toasty.error(c, R.string.esse_arquivo_nao_existe_mais_no_seu_dispositivo).show();
				return;
			}
			// From API 24 the file goes out as a FileProvider content URI with read and write
			// grants, because file URIs can't be handed to other apps there. Older versions pass a
			// file URI through a chooser, with NEW_TASK added to the chooser intent.
			if (Build.VERSION.SDK_INT >= 24) {
				Uri photoURI = FileProvider.getUriForFile(c, "com.elnerel.emoji.provider", file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(photoURI, documentMessage.getMimeType());
				intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				c.startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), documentMessage.getMimeType());
				Intent chooser = Intent.createChooser(intent, "Open File");
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(chooser);
			}
			
		});
	}
	
	private void bindMensagemImagem(ImageHolder holder, Mensagens mensagem) {
		FotoMessage fotoMessage = new FotoMessage(mensagem.getMessage());
		String path = null;
		// The path is chosen as in the other media rows, but the progress bar is left to the check
		// at the end of this method.
		if (mensagem.isISent()) {
			if (StringUtil.isNotEmpty(fotoMessage.getPathEnviado())) {
				path = fotoMessage.getPathEnviado();
				
			} else {
				path = fotoMessage.getUrl();
			}
			
		} else {
			if (StringUtil.isNotEmpty(fotoMessage.getPathRecebido())) {
				path = fotoMessage.getPathRecebido();

				
			} else {
				path = fotoMessage.getUrl();

				
				
			}
		}
		Glide.with(c)
				.load(path).into(holder.photo);
		final  String f = path;
		// The viewer activity gets the chosen path or URL and the caption as the extras "path" and
		// "texto".
		holder.itemView.setOnClickListener(view ->
				c.startActivity(new Intent(c, VisualizarImagem.class)
						.putExtra("path", f)
						.putExtra("texto", fotoMessage.getText())));
		// The caption view is removed from layout when there is no text, so rows without a caption
		// take no extra space.
		holder.text.setVisibility(StringUtil.isNotEmpty(fotoMessage.getText()) ? View.VISIBLE : View.GONE);
		holder.text.setText(fotoMessage.getText());
		
		// This progress bar depends only on the URL: it stays visible until the message has a
		// remote URL, even when a local path exists.
		holder.progressBar.setVisibility(StringUtil.isNotEmpty(fotoMessage.getUrl()) ? View.GONE : View.VISIBLE);
	}
	
	private void bindMensagemDeTexto(MessageHolder holder, int position) {
		TextHolder textHolder = (TextHolder) holder;
		Mensagens mensagem = list.get(position);
		textHolder.messageText.setText(mensagem.getMessage());
		
		// The helper's styling runs first and the message's own color is set after it, so the
		// stored color wins if the style also sets one.
		ChatHelpers.applyMessageStyle(textHolder.messageText, mensagem);
		textHolder.messageText.setTextColor(mensagem.getColor());
		
	}
	
	private void bindMensagemDeVoz(VoiceHolder holder, int position) {
		VoiceMessage voiceMessage = new VoiceMessage(list.get(position).getMessage());
		// The duration is formatted by sdf, so 42000 ms shows 00:42.
		holder.totalTimeText.setText(sdf.format(voiceMessage.getDuration()));
		// A row bound at the playing position becomes playingHolder again, so progress continues
		// on its new views. Any other row is reset to idle, which clears a recycled holder that
		// last showed playback.
		if (position == currentPlayingPosition) {
			playingHolder = holder;
			updatePlayingView();
		} else {
			updateNonPlayingView(holder);
		}
	}
	
	private void bindMensagemAudio(AudioHolder audioHolder, int position) {
		Mensagens mensagem = list.get(position);
		AudioMessage audioMessage = new AudioMessage(mensagem.getMessage());
		audioHolder.totalTimeText.setText(sdf.format(audioMessage.getDuration()));
		String path = null;
		if (mensagem.isISent()) {
			if (StringUtil.isNotEmpty(audioMessage.getPathEnviado())) {
				path = audioMessage.getPathEnviado();
				audioHolder.progressBar.setVisibility(View.GONE);
			} else {
				audioHolder.progressBar.setVisibility(View.VISIBLE);
				path = audioMessage.getUrl();
			}
			
		} else {
			if (StringUtil.isNotEmpty(audioMessage.getPathRecebido())) {
				path = audioMessage.getPathRecebido();
				audioHolder.progressBar.setVisibility(View.GONE);
			} else {
				path = audioMessage.getUrl();
				audioHolder.progressBar.setVisibility(View.VISIBLE);
			}
		}
		
		// The play button is hidden but keeps its space when neither a local path nor a URL is
		// available.
		audioHolder.playPauseButton.setVisibility(!StringUtil.isNotEmpty(path) ? View.INVISIBLE : View.VISIBLE);
		if (position == currentPlayingPosition) {
			playingHolder = audioHolder;
			updatePlayingView();
		} else {
			updateNonPlayingView(audioHolder);
		}
	}
	
	
	public void add(Mensagens mensagem) {
		// Messages with this friend as neither sender nor recipient are dropped.
		if(mensagem.getDe()!=friend.getId()&&mensagem.getPara()!=friend.getId())return;

		// Relies on Mensagens.equals: an equal message already in the list replaces the old one in
		// place and its row is refreshed; otherwise the message is appended, and indexOf then
		// finds it at the end.
		if (list.contains(mensagem)) {
			int index = list.indexOf(mensagem);
			list.set(index, mensagem);
			notifyItemChanged(index);
		} else {
			list.add(mensagem);
			notifyItemInserted(list.indexOf(mensagem));
		}
		
		
	}
	
	public void remove(Mensagens mensagem) {
		// Uses equals to find the first matching message; nothing happens when none matches.
		if (list.contains(mensagem)) {
			int index = list.indexOf(mensagem);
			list.remove(index);
			notifyItemRemoved(index);
			
		}
	}
	
	public void clear() {
		list.clear();
		// notifyDataSetChanged is used because the number of removed rows isn't reported to the
		// RecyclerView.
		notifyDataSetChanged();
	}
	
	public List<Mensagens> getList() {
		return list;
	}
	
	@Override
	public void onViewRecycled(@NonNull MessageHolder holder) {
		// When the playing row is recycled, its views are reset and playingHolder is dropped, so
		// SeekBarUpdater stops writing into views another message may reuse. The player itself
		// keeps running.
		if (currentPlayingPosition == holder.getAdapterPosition()) {
			updateNonPlayingView(playingHolder);
			playingHolder = null;
		}
		
		// Click listeners are cleared on thumbnail and image rows, so a recycled holder doesn't
		// keep a lambda tied to the old message.
		if (holder instanceof YoutubeHolder) {
			((YoutubeHolder) holder).thumb.setOnClickListener(null);
			
		}else if (holder instanceof ImageHolder) {
			holder.itemView.setOnClickListener(null);

		}
		
	}
	
	public void stopPlayer() {
		// Does nothing when no player exists; otherwise it releases the player and resets the
		// playing row.
		if (mediaPlayer != null) {
			releaseMediaPlayer();
		}
	}

	
	/**
	 * The order matters: the row is reset while playingHolder still points at it, then audio focus
	 * is given up, the player is released and cleared, and the position is reset so no row matches
	 * on the next bind.
	 */
	private void releaseMediaPlayer() {
		if (playingHolder != null) {
			updateNonPlayingView(playingHolder);
		}
		AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		am.abandonAudioFocus(null);
		mediaPlayer.release();
		mediaPlayer = null;
		currentPlayingPosition = RecyclerView.NO_POSITION;
	}

	private void startMediaPlayer(String pathEnviado) {
		// MediaPlayer.create prepares the file synchronously and returns null when it can't. In
		// that case the position is cleared, so the tapped row doesn't count as playing.
		mediaPlayer = MediaPlayer.create(c, Uri.fromFile(new File(pathEnviado)));
		if (mediaPlayer == null) {
			currentPlayingPosition = RecyclerView.NO_POSITION;
			Toasty.error(c, R.string.nao_e_possivel_reproduzir_essa_mensagem).show();
			return;
		}
		// When playback completes, everything is released, which puts the row back in its idle
		// view.
		mediaPlayer.setOnCompletionListener(mp -> releaseMediaPlayer());
		AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		// Transient focus with ducking is requested with no listener. If focus is refused, the
		// prepared player stays assigned but is never started.
		if (am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
			return;
		
		mediaPlayer.start();
	}
	
	private void updateNonPlayingView(VoiceHolder holder) {
		// Accepts null and holders without a seek bar. The shared updater is removed before the
		// bar is disabled, so no pending tick moves it again.
		if (holder != null && holder.seekBar != null) {
			holder.seekBar.removeCallbacks(seekBarUpdater);
			holder.seekBar.setEnabled(false);
			holder.seekBar.setProgress(0);
			holder.currentTimeText.setText("00:00");
			holder.playPauseButton.setImageResource(R.drawable.ic_play_circle_filled_white_24dp);
		}
	}
	
	private void updatePlayingView() {
		// Needs both mediaPlayer and playingHolder to be set. The seek bar max is the duration in
		// ms, so progress and seekTo use the same millisecond scale; while playing, the next tick
		// is scheduled 100 ms later and the pause icon is shown.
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

	private class SeekBarUpdater implements Runnable {
		@Override
		public void run() {
			// Each tick copies the player position to the bar and the time label, then posts
			// itself again 100 ms later until removeCallbacks runs or playingHolder is cleared. At
			// 65000 ms the label reads 01:05.
			if(playingHolder!=null) {
				playingHolder.seekBar.setProgress(mediaPlayer.getCurrentPosition());
				playingHolder.seekBar.postDelayed(this, 100);
				playingHolder.currentTimeText.setText(sdf.format(mediaPlayer.getCurrentPosition()));
				
			}
			
		}
	}

	class MessageHolder extends RecyclerView.ViewHolder {
		public TextView whoSay;
		public MessageHolder(@NonNull View t) {
			super(t);
			// Looks up shared row views, but only whoSay is kept in a field; it is null in layouts
			// without that id.
			RelativeLayout fundo = t.findViewById(R.id.fundo);
			TextView txtData = t.findViewById(R.id.txtData);
			ImageButton btnStatus = t.findViewById(R.id.btnStatus);
			LinearLayout root = t.findViewById(R.id.root);
			this.whoSay = t.findViewById(R.id.whoSay);
		
		}
	}

	
	public class TextHolder extends MessageHolder {
		public TextView messageText;
		
		public TextHolder(View v) {
			super(v);
			messageText = v.findViewById(R.id.txtMessagem);
		}
	}
	
	public class ImageHolder extends MessageHolder {
	public ImageView photo;
		public TextView text;
		public ProgressBar progressBar;
		
		public ImageHolder(View v) {
			super(v);
			photo = v.findViewById(R.id.foto);
			text = v.findViewById(R.id.txtTexto);
			progressBar = v.findViewById(R.id.progress);
		}

	}
	public class WinkHolder extends MessageHolder {
		public ImageView img;

		public WinkHolder(View t) {
			super(t);
			LinearLayout wink = t.findViewById(R.id.wink);
			img = t.findViewById(R.id.imageView6);
		}
	}
	
	public class FileHolder extends MessageHolder {
		public ImageView icon;
		public TextView size;
		public TextView title;
		public ProgressBar progressBar;
		
		
		public FileHolder(@NonNull View v) {
			super(v);
			icon = v.findViewById(R.id.imgIcone);
			title = v.findViewById(R.id.txtTitle);
			size = v.findViewById(R.id.txtTamanho);
			progressBar = v.findViewById(R.id.progress);

		}
	}
	
	public class VideoHolder extends YoutubeHolder {
		public ProgressBar progressBar;
		
		public VideoHolder(View v) {
			super(v);
			progressBar = v.findViewById(R.id.progress);
		}
	}
	
	public class YoutubeHolder extends MessageHolder {
		public ImageView thumb;
		public TextView title;
		public TextView messageText;
		
		public YoutubeHolder(View v) {
			super(v);
			thumb = v.findViewById(R.id.imgThumb);
			title = v.findViewById(R.id.txtTitle);
			messageText = v.findViewById(R.id.txtMessagem);
		}
	}
	
	public class VoiceHolder extends MessageHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
		public TextView totalTimeText;
		public ImageView playPauseButton;
		public SeekBar seekBar;
		public TextView currentTimeText;
		
		public VoiceHolder(View v) {
			super(v);
			// The holder is its own click and seek listener, so these callbacks act on the
			// adapter's shared player state through the outer instance.
			playPauseButton = itemView.findViewById(R.id.playPause);
			playPauseButton.setOnClickListener(this);
			seekBar = v.findViewById(R.id.seekBar);
			seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
			seekBar.setOnSeekBarChangeListener(this);
			currentTimeText = v.findViewById(R.id.txtTempoAtual);
			totalTimeText = v.findViewById(R.id.txtTempoTotal);
		}
		
		@Override
		public void onClick(View v) {
			// A tap on the row already at currentPlayingPosition only toggles the existing player.
			// On either path, updatePlayingView then refreshes the icon and the seek bar.
			if (getAdapterPosition() == currentPlayingPosition) {
				// Toggle play/pause, start/stop
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.start();
				}
			} else {
				// Mensagem de reprodução
				currentPlayingPosition = getAdapterPosition();
				// Any earlier player is released and its row reset before this row becomes
				// playingHolder, so one row at a time shows playback. The position is set before
				// the path check, and that check clears it again on failure.
				if (mediaPlayer != null) {
					if (playingHolder != null) {
						updateNonPlayingView(playingHolder);
					}
					mediaPlayer.release(); // Release resources
				}
				playingHolder = this;
				
				Mensagens mensagem = list.get(currentPlayingPosition);
				VoiceMessage voiceMessage = new VoiceMessage(list.get(currentPlayingPosition).getMessage());
				String path = null;
				if (mensagem.isISent()) {
					if (StringUtil.isNotEmpty(voiceMessage.getPathEnviado())) {
						path = (voiceMessage.getPathEnviado());
					} else {
						voiceMessage.getUrl();
					}
					
				} else {
					if (StringUtil.isNotEmpty(voiceMessage.getPathRecebido())) {
						path = (voiceMessage.getPathRecebido());
					} else {
						path = voiceMessage.getUrl();
					}
				}
				
				
				// Only a local file that exists can play: an empty path, or a URL that isn't on
				// disk, resets the position and shows an error.
				if (!StringUtil.isNotEmpty(path) || !new File(path).exists()) {
					currentPlayingPosition = RecyclerView.NO_POSITION;
					Toasty.error(c, R.string.nao_e_possivel_reproduzir_essa_mensagem).show();
					return;
				}
				startMediaPlayer(path);
				// startMediaPlayer leaves mediaPlayer null on failure, so the view update is
				// skipped.
				if (mediaPlayer == null) return;
			}
			updatePlayingView();
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags cause a seek. The updater's own setProgress calls also fire this
			// callback, but with fromUser false, so they are ignored and no seek loop starts.
			if (fromUser) {
				mediaPlayer.seekTo(progress);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Ignorando isso
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Ignorando isso
		}
	}
	
	public class AudioHolder extends VoiceHolder {
		/**
		 * Extends VoiceHolder so audio rows reuse the same play, seek and shared-player handling,
		 * and adds a progress bar that bindMensagemAudio shows while only a URL is known.
		 */
		public ProgressBar progressBar;
		public AudioHolder(View v) {
			super(v);
			progressBar = v.findViewById(R.id.progress);
		}

	}
	
	
	
	
}
