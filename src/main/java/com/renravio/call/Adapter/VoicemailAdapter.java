/*
 * Lists audio recording files in a RecyclerView and lets the user play, select and delete them.
 * updateData turns a list of File objects into PlayModel rows, and onBindViewHolder puts each
 * row's position into view tags that the click listeners read back. One MediaPlayer is used both
 * to measure durations while loading and to play recordings, so loading interrupts any playback.
 * The current field tracks the row last started in the player, and selected tracks the chosen row.
 * lastGreetingFilePath carries the selection across reloads, and the listener hears of selection
 * changes.
 */
package com.renravio.call.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VoicemailAdapter extends RecyclerView.Adapter<VoicemailAdapter.VoicemailViewHolder> {

    /**
     * Raw list of PlayModel rows whose indexes are the adapter positions; every listener casts its
     * entries back to PlayModel.
     */
    private List items;

    private Context context;

    /**
     * Row last handed to the player; it stays set after a pause or after playback completes, and
     * is cleared only when that row is deleted.
     */
    private PlayModel current;

    /**
     * this is selected voicemail
     */
    private PlayModel selected;

    /**
     * Shared by initPlayModels for probing durations and by playBtnClick for playback, and reset
     * by both, so a reload cuts off whatever is playing.
     */
    public MediaPlayer mediaPlayer;

    /**
     * the file path of the last selected voicemail
     */
    public String lastGreetingFilePath;

    /**
     * Optional; it is passed the tapped row, the row restored by a reload, or null when the
     * selected row is deleted.
     */
    private VoicemailItemClickListener voicemailItemClickListener;



    private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.delete);
            builder.setMessage(R.string.whether_to_confim_th_deletion);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    // The tag is read when the deletion is confirmed, so it is the position bound
                    // last, not a value captured at the long press.
                    int position = (int) v.getTag();
                    PlayModel playModel = (PlayModel) items.get(position);
                    playModel.playFile.delete();
                    // A deleted recording stops playing and is no longer current or selected.
                    if (playModel.equals(current)) {
                        mediaPlayer.reset();
                        current = null;
                    }
                    items.remove(position);
                    notifyItemRemoved(position);
                    // The full refresh rebinds the rows after the removed one, so their view tags
                    // hold their new, shifted positions.
                    notifyDataSetChanged();
                    if(playModel.equals(selected) && voicemailItemClickListener != null){
                        voicemailItemClickListener.voicemailItemClick(null);
                    }
                    if (playModel.equals(selected)) selected = null;
                }
            });
            // Cancelling only closes the dialog, and returning true consumes the long press so no
            // click follows it.
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return true;
        }
    };

    private View.OnClickListener playBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            PlayModel playItem = (PlayModel) items.get(position);
            if (current != null) {
                // A second tap on the playing row pauses it, and current keeps pointing at it.
                if (playItem.equals(current) && playItem.isPlay) {
                    mediaPlayer.pause();
                    playItem.isPlay = false;
                    notifyItemChanged(position);
                    return;
                }
                // A later tap on a paused row falls through to here, and the player is reset and
                // prepared again, so playback restarts from the beginning.
                int prePos = items.indexOf(current);
                current.isPlay = false;
                notifyItemChanged(prePos);
            }
            playItem.isPlay = true;
            notifyItemChanged(position);
            // The reset is needed because setDataSource only works on an idle player, and the
            // player may still hold the previous file or a probed one.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(playItem.playPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing plays, so the item shows its play icon again.
                playItem.isPlay = false;
                notifyItemChanged(position);
            }
            current = playItem;

        }
    };

    private View.OnClickListener itemOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int pos = (int) view.getTag();
            PlayModel item = (PlayModel) items.get(pos);
            // Only one row is shown as selected, so the previous selection's mark is cleared
            // first.
            if (selected != null && !selected.equals(item)) {
                int prePos = items.indexOf(selected);
                selected.isSelected = false;
                notifyItemChanged(prePos);
            }
            // This toggles the mark, yet selected and lastGreetingFilePath are set and the
            // listener is called on every tap, so isSelected() tells whether this tap marked or
            // cleared the row.
            item.setSelected(!item.isSelected);
            notifyItemChanged(pos);
            lastGreetingFilePath = item.playPath;
            selected = item;
            if (voicemailItemClickListener != null) {
                voicemailItemClickListener.voicemailItemClick(item);
            }
        }
    };

    @Override
    @NonNull
    public VoicemailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.voicemail_item, viewGroup, false);
        return new VoicemailViewHolder(view);
    }

    /**
     * Expects a list of File objects, since each entry is cast to File, and replaces all rows.
     */
    public void updateData(List files) {
        initPlayModels(files);
    }

    /**
     * init PlayModels from files
     */
    private void initPlayModels(List files) {
        this.items = new ArrayList();
        for (Object obj : files) {
            PlayModel model = new PlayModel();
            File file = (File) obj;
            String playPath = file.getPath();
            int duration = 0;
            try {
                // Each file is prepared only to read its length, which getDuration gives in
                // milliseconds, so duration holds whole seconds; if preparing fails the duration
                // stays 0.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(playPath);
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration() / 1000;
            } catch (IOException e) {
                e.printStackTrace();
            }
            model.duration = duration;
            String time = diffTime(playPath);
            model.playTime = time;
            model.playFile = file;
            model.playPath = playPath;
            // For 125 seconds this builds "(02:05)", and for 45 seconds the else branch builds
            // "(00:45)".
            if (duration > 60) {
                model.playTitle = String.format("%s (%02d:%02d)", context.getString(R.string.voice_audio), duration / 60, duration % 60);
            } else {
                model.playTitle = String.format("%s (00:%02d)", context.getString(R.string.voice_audio), duration);
            }
            // After a reload, the row whose path matches the remembered one is marked again and
            // reported to the listener.
            if (lastGreetingFilePath != null && model.playPath.equals(lastGreetingFilePath)) {
                model.isSelected = true;
                selected = model;
                if (voicemailItemClickListener != null) {
                    voicemailItemClickListener.voicemailItemClick(model);
                }
            }
            // Inserting at index 0 reverses the order of the given files, so the last file becomes
            // the first row.
            items.add(0, model);
        }
        notifyDataSetChanged();
    }

    /**
     * The file name up to its first dot must be a millisecond timestamp; otherwise Long.parseLong
     * throws NumberFormatException and loading stops.
     */
    private String diffTime(String path) {
        String file = path.split("/")[path.split("/").length - 1];
        long time = Long.parseLong(file.split("\\.")[0]);
        long diff = new Date().getTime() - time;
        diff = diff / 1000;
        // Seconds elapsed choose the text: 90000 gives a date, 7500 gives "2" with the hours text,
        // 150 gives "2" with the minutes text, 45 gives "45" with the seconds text, and 30 or less
        // gives the just-now text.
        if (diff > 60 * 60 * 24) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
        } else if (diff > 60 * 60) {
            return String.format("%d %s", diff / (60 * 60), context.getString(R.string.hours_ago));
        } else if (diff > 60) {
            return String.format("%d %s", diff / (60), context.getString(R.string.minutes_ago));
        } else if (diff > 30) {
            return String.format("%d %s", diff, context.getString(R.string.seconds_ago));
        } else {
            return context.getString(R.string.just_now);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VoicemailViewHolder voicemailViewHolder, int i) {
        PlayModel item = (PlayModel) items.get(i);
        // The item view and the play button both carry this position, because the shared listeners
        // have no other way to find their row.
        voicemailViewHolder.itemView.setTag(i);
        voicemailViewHolder.playTitle.setText(item.playTitle);
        voicemailViewHolder.playTime.setText(item.playTime);
        voicemailViewHolder.itemView.setOnLongClickListener(itemLongClick);
        voicemailViewHolder.itemView.setOnClickListener(itemOnClick);
        voicemailViewHolder.playBtn.setTag(i);
        voicemailViewHolder.playBtn.setOnClickListener(playBtnClick);

        // The stop icon marks the playing row, and the selected icon marks the chosen row.
        if (item.isPlay) {
            voicemailViewHolder.playBtn.setBackgroundResource(R.mipmap.btn_stop_normal);
        } else {
            voicemailViewHolder.playBtn.setBackgroundResource(R.mipmap.btn_play_normal);
        }
        if (item.isSelected) {
            voicemailViewHolder.selectedBtn.setBackgroundResource(R.mipmap.ic_slected_ep);
        } else {
            voicemailViewHolder.selectedBtn.setBackgroundResource(R.mipmap.contact_normal);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setVoicemailItemClickListener(VoicemailItemClickListener voicemailItemClickListener) {
        this.voicemailItemClickListener = voicemailItemClickListener;
    }

    public VoicemailAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        this.mediaPlayer = new MediaPlayer();
        // When a recording ends, the row drawn as playing switches back to its play icon.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (current != null) {
                    int prePos = items.indexOf(current);
                    current.isPlay = false;
                    notifyItemChanged(prePos);
                }
            }
        });
    }

    /**
     * Caches the four child views of one row so that binding does not look them up again.
     */
    public class VoicemailViewHolder extends RecyclerView.ViewHolder {

        private TextView playTitle;
        private TextView playTime;
        private Button playBtn;
        private ImageView selectedBtn;

        public VoicemailViewHolder(View itemView) {
            super(itemView);
            this.playBtn = itemView.findViewById(R.id.play_btn);
            this.selectedBtn = itemView.findViewById(R.id.play_selected);
            this.playTitle = itemView.findViewById(R.id.play_title);
            this.playTime = itemView.findViewById(R.id.play_time);
        }
    }

    public interface VoicemailItemClickListener {
        void voicemailItemClick(PlayModel item);
    }

    /**
     * State of one row, built only in initPlayModels. It does not override equals, so the equals
     * and indexOf calls above match the exact instance.
     */
    public class PlayModel {
        /**
         * recording duration
         */
        private int duration;
        /**
         * recording creation time
         */
        private String playTime;
        /**
         * this is the title of the recording file
         */
        private String playTitle;
        /**
         * Is the current recording playing
         */
        private boolean isPlay;
        /**
         * File path of recording
         */
        private String playPath;
        /**
         * Is it selected as a voicemail function
         */
        private boolean isSelected;
        /**
         * Recorded file instance
         */
        private File playFile;

        public String getPlayPath() {
            return playPath;
        }

        public void setPlayPath(String playPath) {
            this.playPath = playPath;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
