/*
 * Shows auto-reply options from maps, each row with a selection mark, a title and a play button. A
 * map supplies either "title" with "subTitle", or a millisecond "duration" shown as the voice
 * audio label with minutes and seconds. Optional "selected" and "playing" flags pick the images.
 * Row taps reach selectionChangedAction and play button taps reach playButtonClickAction, both as
 * positions. The adapter keeps no selection or playback state of its own, so visible changes come
 * only from map values passed in through updateData.
 */
package com.renravio.call.Adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.R;
import com.dalvomex.DalvoMex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallAutoReplyAdapter extends RecyclerView.Adapter<CallAutoReplyAdapter.CallAutoReplyViewHolder> implements View.OnClickListener{
    public interface CallAutoReplyItemClickListener {
        void playButtonClickAction(int position);

        void selectionChangedAction(int position);
    }

    /**
     * The empty list is replaced by the constructor's argument before any use.
     */
    public List<Map> list = new ArrayList<>();
    private CallAutoReplyItemClickListener numberItemClickListener;

    public CallAutoReplyAdapter(List<Map> list, CallAutoReplyItemClickListener listener) {
        this.list = list;
        this.numberItemClickListener = listener;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, which is how changed "selected" or "playing" flags reach the screen.
     */
    public void updateData(List<Map> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CallAutoReplyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.call_autoreply_item, viewGroup, false);
        return new CallAutoReplyViewHolder(view);
    }

    /**
     * Shared handler for row taps; the position comes from the tag written in onBindViewHolder.
     */
    @Override
    public void onClick(View v) {
        numberItemClickListener.selectionChangedAction((int)v.getTag());
    }

    @Override
    public void onBindViewHolder(@NonNull CallAutoReplyViewHolder autoReplyViewHolder, final int position) {
        autoReplyViewHolder.itemView.setTag(position);
        // The listener must come from the constructor, as both tap handlers call it without a
        // check.
        autoReplyViewHolder.itemView.setOnClickListener(this);
        // Each bind attaches a new listener capturing that bind's position for the play button.
        autoReplyViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberItemClickListener.playButtonClickAction(position);
            }
        });

        Map map = list.get(position);
        if (map.containsKey("title")) {
            configAttributedString(autoReplyViewHolder.title, (String) map.get("title"), (String)map.get("subTitle"));
        } else {
            // Milliseconds are cut to whole seconds. duration/3600*60 + (duration%3600)/60 works
            // out to total minutes, so hours fold into minutes: 3725 seconds gives 60 + 2 = 62 and
            // shows (62:05).
            Long duration = (Long)map.get("duration") / 1000;
            configAttributedString(autoReplyViewHolder.title, String.format("%s (%02d:%02d)",
                    DalvoMex.getApplicationContext().getString(R.string.voice_audio), (duration/3600*60 + (duration%3600)/60), duration%60), null);
        }

        // A missing "selected" means unselected; when present it must hold a Boolean to be cast.
        if (map.containsKey("selected") && (boolean)map.get("selected")) {
            autoReplyViewHolder.selectImg.setImageResource(R.mipmap.ic_slected_ep);
        } else {
            autoReplyViewHolder.selectImg.setImageResource(R.mipmap.contact_normal);
        }

        // Row 0's button always shows the next icon and ignores "playing"; the other rows switch
        // between stop and play images by that flag.
        if (position == 0) {
            autoReplyViewHolder.playButton.setImageResource(R.mipmap.ic_next);
        } else {
            if (map.containsKey("playing") && (boolean)map.get("playing")) {
                autoReplyViewHolder.playButton.setImageResource(R.mipmap.btn_stop_normal);
            } else {
                autoReplyViewHolder.playButton.setImageResource(R.mipmap.btn_play_normal);
            }
        }
    }

    /**
     * string1 is the dark gray headline at 1.2x size; a non-null string2 follows on a new line and
     * may wrap up to three lines. The limits are reset on every call because recycled labels keep
     * earlier settings.
     */
    private void configAttributedString(TextView label, String string1, String string2) {
        Spannable spannable;
        if (string2 == null) {
            label.setMinLines(1);
            label.setMaxLines(1);
            spannable = new SpannableString(string1);
        } else {
            label.setMinLines(2);
            label.setMaxLines(3);
            spannable = new SpannableString(string1 + "\n" + string2);
        }
        spannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.2f), 0, string1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Row 0 gets its own view type, so its holder is never reused for other rows, though both
     * types inflate the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public class CallAutoReplyViewHolder extends RecyclerView.ViewHolder {
        ImageView selectImg;
        ImageButton playButton;
        TextView title;
        public CallAutoReplyViewHolder(View itemView) {
            super(itemView);
            selectImg = itemView.findViewById(R.id.autoreply_selectImg);
            playButton = itemView.findViewById(R.id.autoreply_play_button);
            title = itemView.findViewById(R.id.autoreply_title);
        }
    }
}
