/*
 * Lists notification sounds for picking and previewing: row 0 is the system default notification
 * sound and the other rows are bundled raw sounds, each with a name, a play/pause button and a
 * seek bar. Tapping a name saves its label in the "SONSCONFIG" preferences under the key in conf
 * and recolors the list. Tapping the button plays that row's sound through one shared MediaPlayer.
 * currentPlayingPosition and playingHolder record which row is playing, so rebinding and recycling
 * can move the playing state between views. SeekBarUpdater reposts itself every 100 ms to move the
 * bar, and releaseMediaPlayer or stopPlayer ends playback.
 */
package com.elnerel.emoji.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.base.RankLabelPair;
import app.ui.adapters.MusicPlayerReleaseListener;
import app.ui.adapters.SonsReleaseListener;

import com.elnerel.emoji.R;

import java.util.ArrayList;

public class SonsAdapter extends RecyclerView.Adapter<SonsAdapter.SongViewHolder>
{
    /**
     * Only one sound plays at a time; this is null before the first play and after
     * releaseMediaPlayer.
     */
    public MediaPlayer mediaPlayer;
    public ArrayList<RankLabelPair>audioItems;
    public LayoutInflater inflater;
    public Context c;

    /**
     * Label of the chosen sound, compared case-insensitively while binding, so it must not be
     * null.
     */
    public String songSelected;
    /**
     * Adapter position of the row whose sound is loaded, or -1 when none is.
     */
    public int currentPlayingPosition;
    /**
     * Preferences key under which the chosen label is stored.
     */
    public String conf;
    public SharedPreferences sharedPreferences;
    public SeekBarUpdater seekBarUpdater;
    /**
     * View holder currently showing the playing row; set to null when that view is recycled.
     */
    public SongViewHolder playingHolder;

    public  SonsAdapter(Context context,String songSelected,String conf)
    {
        this.c = context;
        this.inflater = (LayoutInflater) this.c.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        audioItems = new ArrayList<>();
        // first entry is the system default notification sound
        audioItems.add(createItem(-1,RingtoneManager.getRingtone
                (context,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).getTitle(context)));
        // From here on, rank holds the raw resource id passed to startMediaPlayer(int); row 0 has
        // rank -1 and is played from the default notification URI instead.
        audioItems.add(createItem(R.raw.alien,"Alien"));
        audioItems.add(createItem(R.raw.band_intro,"Band intro"));
        audioItems.add(createItem(R.raw.cafe_in_paris,"Cafe in Paris"));
        audioItems.add(createItem(R.raw.contact_online,"Contact online"));
        audioItems.add(createItem(R.raw.driving_bass,"Driving bass"));
        audioItems.add(createItem(R.raw.electric_guitar,"Electric guitar"));
        audioItems.add(createItem(R.raw.gong,"Gong"));
        audioItems.add(createItem(R.raw.incoming_call,"Incoming call"));
        audioItems.add(createItem(R.raw.kiss,"Kiss"));
        audioItems.add(createItem(R.raw.life_in_redmond,"Life in redmond"));
        audioItems.add(createItem(R.raw.new_alert,"New alert"));
        audioItems.add(createItem(R.raw.new_email,"New email"));
        audioItems.add(createItem(R.raw.nudge,"Nudge"));
        audioItems.add(createItem(R.raw.online,"Online"));
        audioItems.add(createItem(R.raw.outgoing,"Outgoing"));
        audioItems.add(createItem(R.raw.outgoing_call,"Outgoing call"));
        audioItems.add(createItem(R.raw.phone,"Phone"));
        audioItems.add(createItem(R.raw.piano,"Piano"));
        audioItems.add(createItem(R.raw.smooth_sax,"Smooth sax"));
        audioItems.add(createItem(R.raw.type,"Type"));
        audioItems.add(createItem(R.raw.vimdone,"Vimdone"));


        this.songSelected = songSelected;
        sharedPreferences = context.getSharedPreferences("SONSCONFIG", Context.MODE_PRIVATE);
        currentPlayingPosition = -1;
        this.conf = conf;
        seekBarUpdater = new SeekBarUpdater();
    }

    // builds an entry holding the sound's raw resource id and its display name
    private static RankLabelPair createItem(int rank, String label)
    {
        RankLabelPair item = new RankLabelPair();
        item.label = label;
        item.rank = rank;
        return item;
    }

    /**
     * Calls release without a null check, so mediaPlayer must be non-null; stopPlayer is the
     * guarded entry. The row view is reset first so its seek bar stops scheduling updates.
     */
    public final void releaseMediaPlayer()
    {
        if (playingHolder != null) {
            updateNonPlayingView(playingHolder);
        }
        mediaPlayer.release();
        mediaPlayer = null;
        currentPlayingPosition = -1;
    }

    /**
     * Plays the default notification sound for row 0 and gives the adapter to a
     * SonsReleaseListener as its completion listener.
     */
    private void startMediaPlayer()
    {
        mediaPlayer = MediaPlayer.create(c, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mediaPlayer.setOnCompletionListener(new SonsReleaseListener(this));
        mediaPlayer.start();
    }

    /**
     * Cancels the pending SeekBarUpdater, then disables the bar, sets it to 0 and shows the play
     * icon.
     */
    private void updateNonPlayingView(SongViewHolder holder) {
        if (holder != null && holder.progressBar != null) {
            holder.progressBar.removeCallbacks(seekBarUpdater);
            holder.progressBar.setEnabled(false);
            holder.progressBar.setProgress(0);
            holder.playPauseButton.setImageResource(R.drawable.ic_play_circle);
        }
    }

    /**
     * Needs non-null playingHolder and mediaPlayer. The bar max is the duration in milliseconds,
     * so bar values match the seekTo units used in onProgressChanged.
     */
    private void updatePlayingView() {
        playingHolder.progressBar.setMax(mediaPlayer.getDuration());
        playingHolder.progressBar.setProgress(mediaPlayer.getCurrentPosition());
        playingHolder.progressBar.setEnabled(true);
        if (mediaPlayer.isPlaying()) {
            // Starts the 100 ms refresh loop only while audio is actually playing; when paused,
            // the loop is cancelled.
            playingHolder.progressBar.postDelayed(seekBarUpdater, 100);
            playingHolder.playPauseButton.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
        } else {
            playingHolder.progressBar.removeCallbacks(seekBarUpdater);
            playingHolder.playPauseButton.setImageResource(R.drawable.ic_play_circle);

        }
    }

    private class SeekBarUpdater implements Runnable {
        @Override
        public void run() {
            // The loop ends by itself once the holder is detached or the player is released.
            if (playingHolder != null && mediaPlayer != null) {
                playingHolder.progressBar.setProgress(mediaPlayer.getCurrentPosition());
                playingHolder.progressBar.postDelayed(this, 100);
            }
        }
    }

    @Override
    public int getItemCount() {
        return audioItems.size();
    }

    public void stopPlayer()
    {
        if(mediaPlayer != null)
        {
            releaseMediaPlayer();
        }
    }

    @Override

    public void onBindViewHolder(SongViewHolder holder, int position)
    {

        // Clicking a name saves it as the chosen sound without starting playback.
        holder.nameText.setOnClickListener(t->
        {
            String song = audioItems.get(position).label;
            sharedPreferences.edit().putString(conf,song).apply();
            holder.nameText.setTextColor(c.getResources().getColor(R.color.text_dark));
            songSelected = audioItems.get(position).label;
            // Rebinding every row recolors them all, so only the new choice stays dark.
            notifyDataSetChanged();
        });

        holder.nameText.setTextColor(
                songSelected.equalsIgnoreCase(audioItems.get(position).label)?
                        c.getResources().getColor(R.color.text_dark) : Color.parseColor("#808080"));


        holder.nameText.setText(audioItems.get(position).label);

        // A playing row rebound into a new holder takes over the progress display.
        if (position == currentPlayingPosition)
        {
            playingHolder = holder;
            updatePlayingView();
        }
        else
        {
            updateNonPlayingView(holder);
        }
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View v = inflater.inflate(R.layout.item_sound,null);
        return new SongViewHolder(v);
    }

    //Lifecycle

    @Override

    public void onViewRecycled(SongViewHolder holder)
    {
        // Playback goes on, but the view that scrolled away stops updating until the row is bound
        // again.
        if (currentPlayingPosition == holder.getAdapterPosition()) {
            updateNonPlayingView(playingHolder);
            playingHolder = null;
        }
    }

    /**
     * Plays a bundled raw sound and gives the adapter to a MusicPlayerReleaseListener as its
     * completion listener.
     */
    private void startMediaPlayer(int rawResId)
    {
        this.mediaPlayer = MediaPlayer.create(this.c, rawResId);
        this.mediaPlayer.setOnCompletionListener(new MusicPlayerReleaseListener(this));
        this.mediaPlayer.start();
    }

    //Inner

    class SongViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener,
            SeekBar.OnSeekBarChangeListener
    {

        public TextView nameText;
        public ImageView playPauseButton;
        public SeekBar progressBar;
        public SongViewHolder(View itemView)
        {
            super(itemView);

            playPauseButton = itemView.findViewById(R.id.ivPlayPause);
            playPauseButton.setOnClickListener(this);
            progressBar = itemView.findViewById(R.id.sbProgress);
            progressBar.setOnSeekBarChangeListener(this);
            nameText = itemView.findViewById(R.id.txtNome);

        }

        @Override
        public void onClick(View v)
        {


            // A tap on the loaded row toggles pause and resume.
            if (getAdapterPosition() == currentPlayingPosition)
            {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                else
                {
                    mediaPlayer.start();
                }
            }
            else
            {
                // A tap on another row releases the old player, resets that row's view and starts
                // this row's sound.
                currentPlayingPosition = getAdapterPosition();
                if (mediaPlayer != null)
                {
                    if (playingHolder != null) {
                        updateNonPlayingView(playingHolder);
                    }
                    mediaPlayer.release();
                }
                playingHolder =this;

                // Example: position 0 (rank -1) uses the notification URI; position 3 uses its raw
                // id, R.raw.cafe_in_paris.
                if(currentPlayingPosition == 0)
                startMediaPlayer();
                else
                startMediaPlayer(audioItems.get(currentPlayingPosition).rank);
            }
            // Runs on both paths so the icon and the refresh loop match the new play state.
            updatePlayingView();

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; the updater's own setProgress calls pass false and are
            // ignored.
            if (fromUser){
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }
    }


}
