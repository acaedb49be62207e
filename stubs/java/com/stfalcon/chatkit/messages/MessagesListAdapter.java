// Stand-in for com.stfalcon.chatkit.messages.MessagesListAdapter (the ChatKit library as the app extended
// it, not served): draws each message as an outgoing or incoming bubble of text, picture, video or
// voicemail, with its progress, retry button and locked state, and reports clicks on it.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessagesListAdapter.MessageHolder> {

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageViewClickListener<MESSAGE extends IMessage> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }

    private static final int VIEW_TYPE_INCOMING = 0;
    private static final int VIEW_TYPE_OUTGOING = 1;

    private final String senderId;
    // newest first: position 0 is drawn at the bottom of the MessagesList
    private final List<MESSAGE> items = new ArrayList<>();
    private final SparseArray<OnMessageViewClickListener<MESSAGE>> viewClickListeners = new SparseArray<>();
    private final Set<String> selectedIds = new HashSet<>();
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private SelectionListener selectionListener;
    private OnLoadMoreListener loadMoreListener;
    private int loadMoreRequests;
    private RecyclerView recyclerView;

    /** Messages whose author id equals senderId are outgoing. No avatars are drawn, so imageLoader may be null. */
    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
    }

    /** A long click selects or unselects a message. */
    public void enableSelectionMode(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /** Called when the list is scrolled up to its oldest message. */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void registerViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        viewClickListeners.put(viewId, listener);
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    public MESSAGE getMessage(String id) {
        int position = positionOf(id);
        return position < 0 ? null : items.get(position);
    }

    public void update(MESSAGE message) {
        int position = positionOf(message.getId());
        if (position >= 0) {
            items.set(position, message);
            notifyItemChanged(position);
        }
    }

    public void clear() {
        items.clear();
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /** Adds older messages above the ones shown; reverse when the list runs oldest to newest. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    /** Adds the newest message at the bottom. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private int positionOf(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // This asks again on every upward scroll event once the list is at its top, with
                // no guard until more messages arrive; ChatKit asks while a few messages are still
                // left above and then waits for the item count to grow.
                if (dy < 0 && !view.canScrollVertically(-1) && loadMoreListener != null) {
                    loadMoreListener.onLoadMore(++loadMoreRequests, items.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There are only incoming and outgoing rows here, with no date-header rows between days as
        // ChatKit inserts, so an adapter position is always an index into items.
        return senderId.equals(items.get(position).getUser().getId()) ? VIEW_TYPE_OUTGOING : VIEW_TYPE_INCOMING;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_OUTGOING ? R.layout.chatkit_item_outgoing : R.layout.chatkit_item_incoming;
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, int position) {
        final MESSAGE message = items.get(position);
        Context context = holder.itemView.getContext();
        int type = message.getMessageType();
        int state = message.getMessageState();
        boolean isText = type != 0 && type != 3 && type != 100;
        boolean locked = message.getIsVerifyCode() && message.getIsTryNumber() && message.getMessagePaid() < 100;
        byte[] data = type == 0 || type == 3 ? message.getMMSData() : null;
        Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        // a video's length comes in seconds, a voicemail's in milliseconds (as the player gives it)
        int seconds = type == 100 ? message.getDuration() / 1000 : message.getDuration();
        String duration = String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);

        holder.bubble.setVisibility(isText && !locked ? View.VISIBLE : View.GONE);
        holder.bubble.setText(message.getText());
        holder.locked.setVisibility(isText && locked ? View.VISIBLE : View.GONE);
        holder.image.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        holder.video.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        holder.image.setImageBitmap(type == 0 ? picture : null);
        holder.videoFrame.setImageBitmap(type == 3 ? picture : null);
        holder.videoPlay.setText(context.getString(R.string.chatkit_play_video, duration));
        holder.voice.setVisibility(type == 100 ? View.VISIBLE : View.GONE);
        holder.voice.setText(context.getString(message.isPlay() ? R.string.chatkit_voice_pause : R.string.chatkit_voice_play, duration));
        holder.progress.setVisibility(state == 1 || state == 3 || state == 11 ? View.VISIBLE : View.GONE);
        holder.progress.setProgress(message.getProgress());
        holder.failed.setVisibility(state == 2 || state == 12 ? View.VISIBLE : View.GONE);
        holder.time.setText(DateFormatter.format(message.getCreatedAt(), "HH:mm"));
        holder.itemView.setBackgroundColor(selectedIds.contains(message.getId()) ? 0x331E88E5 : Color.TRANSPARENT);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short click always goes to the click listener, even while messages are
                // selected; in ChatKit, once a long click has started selection mode, a short
                // click also selects or unselects the message.
                if (onMessageClickListener != null) {
                    onMessageClickListener.onMessageClick(message);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selectionListener == null) {
                    return false;
                }
                if (!selectedIds.remove(message.getId())) {
                    selectedIds.add(message.getId());
                }
                notifyItemChanged(holder.getAdapterPosition());
                selectionListener.onSelectionChanged(selectedIds.size());
                return true;
            }
        });
        for (int i = 0; i < viewClickListeners.size(); i++) {
            final OnMessageViewClickListener<MESSAGE> listener = viewClickListeners.valueAt(i);
            View view = holder.itemView.findViewById(viewClickListeners.keyAt(i));
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMessageViewClick(v, message);
                    }
                });
            }
        }
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView bubble;
        final TextView locked;
        final ImageView image;
        final View video;
        final ImageView videoFrame;
        final Button videoPlay;
        final TextView voice;
        final ProgressBar progress;
        final View failed;
        final TextView time;

        MessageHolder(View itemView) {
            super(itemView);
            bubble = (TextView) itemView.findViewById(R.id.bubble);
            locked = (TextView) itemView.findViewById(R.id.chatkit_locked);
            image = (ImageView) itemView.findViewById(R.id.chatkit_image);
            video = itemView.findViewById(R.id.chatkit_video);
            videoFrame = (ImageView) itemView.findViewById(R.id.chatkit_video_frame);
            videoPlay = (Button) itemView.findViewById(R.id.videoPlay);
            voice = (TextView) itemView.findViewById(R.id.voice_bubble);
            progress = (ProgressBar) itemView.findViewById(R.id.chatkit_progress);
            failed = itemView.findViewById(R.id.faildbtn);
            time = (TextView) itemView.findViewById(R.id.chatkit_time);
        }
    }
}
