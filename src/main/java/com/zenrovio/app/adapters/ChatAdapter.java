/*
 * Renders a chat conversation as a RecyclerView list. Each row is styled as an outgoing or
 * incoming bubble by comparing the message's senderId with the id given to the constructor.
 * onBindViewHolder picks one of three content modes per message from messageType: voice player,
 * image or plain text. It then fills in the time, read ticks and a reply preview. Relative media
 * and avatar paths get BASE_URL prepended before Glide loads them. Voice playback goes through one
 * shared MediaPlayer, so starting a clip releases the previous one, and releasePlayer frees it
 * from outside.
 */
package com.zenrovio.app.adapters;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    /**
     * BASE_URL already ends with a slash, so a relative path such as "uploads/a.jpg" is appended
     * as-is.
     */
    private static final String BASE_URL = "https://api-host.example/";

    /**
     * setMessages replaces this reference rather than copying it, so addMessage later appends to
     * whatever list the caller passed in.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Compared with each message's senderId to choose between outgoing and incoming styling.
     */
    private int currentUserId;
    /**
     * The single player shared by every row; it is null when nothing is loaded.
     */
    private MediaPlayer activePlayer;

    public ChatAdapter(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setMessages(List<ChatMessage> msgs) {
        this.messages = msgs;
        // A full refresh is used because the new list may differ at any position.
        notifyDataSetChanged();
    }

    public void addMessage(ChatMessage msg) {
        messages.add(msg);
        // Only the appended last position is announced, so the rows above keep their views.
        notifyItemInserted(messages.size() - 1);
    }

    /**
     * Returns the id of the last message in list order, or 0 when the list is empty.
     */
    public int getLastMessageId() {
        if (messages.isEmpty()) return 0;
        return messages.get(messages.size() - 1).id;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        ChatMessage msg = messages.get(position);
        // isOwn drives alignment, colors, avatar and name visibility, and whether a seen tick
        // appears.
        boolean isOwn = (msg.senderId == currentUserId);

        // Layout direction: own messages RIGHT, other LEFT
        LinearLayout root = (LinearLayout) holder.itemView;
        // Row views are recycled, so each branch resets every property the other branch changes;
        // leaving one out would carry an earlier message's styling into this row.
        if (isOwn) {
            // RTL reverses the child order of the horizontal LinearLayout, which puts the bubble
            // on the right edge.
            root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.ivSenderAvatar.setVisibility(View.GONE);
            holder.bubble.setBackgroundResource(R.drawable.bg_bubble_outgoing);
            holder.tvMessage.setTextColor(0xFFFFFFFF);
            holder.tvTime.setTextColor(0xB3FFFFFF);
            holder.tvSenderName.setVisibility(View.GONE);
        } else {
            root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holder.ivSenderAvatar.setVisibility(View.VISIBLE);
            holder.bubble.setBackgroundResource(R.drawable.bg_bubble_incoming);
            holder.tvMessage.setTextColor(0xFF374151);
            holder.tvTime.setTextColor(0xFF9CA3AF);
            holder.tvSenderName.setVisibility(View.VISIBLE);
            // A null senderName shows the fallback "User".
            holder.tvSenderName.setText(msg.senderName != null ? msg.senderName : "User");

            // Load avatar
            String imgUrl = msg.senderImage;
            if (imgUrl != null && !imgUrl.isEmpty()) {
                // startsWith("http") also matches "https", so absolute URLs pass through
                // unchanged.
                if (!imgUrl.startsWith("http"))
                    imgUrl = BASE_URL + imgUrl;
                Glide.with(holder.itemView.getContext())
                        .load(imgUrl)
                        .placeholder(R.drawable.ic_person)
                        .circleCrop()
                        .into(holder.ivSenderAvatar);
            } else {
                // Clearing any pending Glide request stops an earlier message's avatar load from
                // landing in this recycled view after the placeholder is set.
                Glide.with(holder.itemView.getContext()).clear(holder.ivSenderAvatar);
                holder.ivSenderAvatar.setImageResource(R.drawable.ic_person);
            }
        }

        // Content type handling
        String type = msg.messageType != null ? msg.messageType : "text";

        // Voice and audio messages carry the audio path in message, not in mediaUrl.
        if ("voice".equals(type) || "audio".equals(type)) {
            holder.tvMessage.setVisibility(View.GONE);
            holder.ivMedia.setVisibility(View.GONE);
            holder.voicePlayer.setVisibility(View.VISIBLE);
            holder.tvVoiceDuration.setText(msg.mediaDuration != null ? msg.mediaDuration : "0:00");

            // The listener is replaced on every bind, so a recycled button always plays the
            // message it currently shows.
            holder.btnPlay.setOnClickListener(v -> {
                String url = msg.message;
                if (url != null && !url.startsWith("http"))
                    url = BASE_URL + url;
                playVoice(url, holder);
            });

        } else if ("image".equals(type) || ("media".equals(type) && "image".equals(msg.mediaType))) {
            holder.tvMessage.setVisibility(View.GONE);
            holder.voicePlayer.setVisibility(View.GONE);
            holder.ivMedia.setVisibility(View.VISIBLE);

            // mediaUrl wins when present; for example, type "image" with mediaUrl null loads the
            // path held in message.
            String imgUrl = msg.message;
            if (msg.mediaUrl != null)
                imgUrl = msg.mediaUrl;
            if (imgUrl != null && !imgUrl.startsWith("http"))
                imgUrl = BASE_URL + imgUrl;

            Glide.with(holder.itemView.getContext())
                    .load(imgUrl)
                    .placeholder(R.drawable.bg_empty_state)
                    .centerCrop()
                    .into(holder.ivMedia);
        } else {
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.ivMedia.setVisibility(View.GONE);
            holder.voicePlayer.setVisibility(View.GONE);
            // A null message is shown as empty text so a recycled row does not keep its old text.
            holder.tvMessage.setText(msg.message != null ? msg.message : "");
        }

        // Time
        holder.tvTime.setText(formatTime(msg.createdAt));

        // Seen tick
        if (isOwn) {
            holder.ivSeenTick.setVisibility(View.VISIBLE);
            // Either the isRead flag or a "read" status counts as read. All three states use the
            // double-tick icon and differ only in tint: brand color for read, 0xB3 alpha (about
            // 70%) white for delivered, and 0x66 alpha (40%) white otherwise.
            if (msg.isRead || "read".equals(msg.status)) {
                holder.ivSeenTick.setImageResource(R.drawable.ic_double_tick);
                // Brand primary color for read status
                holder.ivSeenTick.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.brand_primary));
            } else if ("delivered".equals(msg.status)) {
                holder.ivSeenTick.setImageResource(R.drawable.ic_double_tick);
                holder.ivSeenTick.setColorFilter(0xB3FFFFFF); // Translucent white for delivered
            } else {
                holder.ivSeenTick.setImageResource(R.drawable.ic_double_tick);
                holder.ivSeenTick.setColorFilter(0x66FFFFFF); // Faded for sent
            }
        } else {
            holder.ivSeenTick.setVisibility(View.GONE);
        }

        // Reply preview
        if (msg.replyToMessage != null && !msg.replyToMessage.isEmpty()) {
            // The preview appears only when the reply text is non-empty; a null replyToSender
            // leaves the name blank.
            holder.replyPreview.setVisibility(View.VISIBLE);
            holder.tvReplyName.setText(msg.replyToSender != null ? msg.replyToSender : "");
            holder.tvReplyText.setText(msg.replyToMessage);
        } else {
            holder.replyPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text to a 12-hour clock, so a time of 14:05:00 becomes "2:05
     * PM". A value that cannot be parsed ends in the catch and returns an empty string. Both
     * formatters are created per call.
     */
    private String formatTime(String dateStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date d = sdf.parse(dateStr);
            SimpleDateFormat out = new SimpleDateFormat("h:mm a", Locale.US);
            return out.format(d);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Each tap tears down any previous player before building a new one, so at most one clip plays
     * at a time. prepareAsync loads without blocking the caller, and the prepared listener starts
     * playback once the player is ready.
     */
    private void playVoice(String url, MessageViewHolder holder) {
        try {
            if (activePlayer != null) {
                // stop() throws while the player is still preparing; release() ends it in any state.
                if (activePlayer.isPlaying()) activePlayer.stop();
                activePlayer.release();
            }
            activePlayer = new MediaPlayer();
            activePlayer.setDataSource(url);
            activePlayer.prepareAsync();
            activePlayer.setOnPreparedListener(mp -> mp.start());
            // On completion the player frees itself and clears the shared field, so releasePlayer
            // will not release it a second time.
            activePlayer.setOnCompletionListener(mp -> {
                mp.release();
                activePlayer = null;
            });
            // Returning false passes the error on to the completion listener, which releases.
            activePlayer.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(holder.itemView.getContext(), "Failed to play voice message", Toast.LENGTH_SHORT).show();
                return false;
            });
        } catch (Exception e) {
            // A setup failure, such as setDataSource rejecting the path, releases the half-built
            // player and shows a toast.
            releasePlayer();
            Toast.makeText(holder.itemView.getContext(), "Failed to play voice message", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Frees the shared player if there is one, swallowing any error from release, and always
     * clears the field so the next playVoice starts fresh.
     */
    public void releasePlayer() {
        if (activePlayer != null) {
            try {
                activePlayer.release();
            } catch (Exception e) {
                /* ignore */ }
            activePlayer = null;
        }
    }

    // === ViewHolder ===
    static class MessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * These view references are looked up once per inflated row and reused on every bind.
         */
        ImageView ivSenderAvatar, ivMedia, ivSeenTick;
        LinearLayout bubbleContainer, bubble, voicePlayer, replyPreview;
        TextView tvSenderName, tvMessage, tvTime, tvVoiceDuration, tvReplyName, tvReplyText;
        ImageButton btnPlay;
        SeekBar seekBarVoice;

        MessageViewHolder(View v) {
            super(v);
            ivSenderAvatar = v.findViewById(R.id.ivSenderAvatar);
            ivMedia = v.findViewById(R.id.ivMedia);
            ivSeenTick = v.findViewById(R.id.ivSeenTick);
            bubbleContainer = v.findViewById(R.id.bubbleContainer);
            bubble = v.findViewById(R.id.bubble);
            voicePlayer = v.findViewById(R.id.voicePlayer);
            replyPreview = v.findViewById(R.id.replyPreview);
            tvSenderName = v.findViewById(R.id.tvSenderName);
            tvMessage = v.findViewById(R.id.tvMessage);
            tvTime = v.findViewById(R.id.tvTime);
            tvVoiceDuration = v.findViewById(R.id.tvVoiceDuration);
            tvReplyName = v.findViewById(R.id.tvReplyName);
            tvReplyText = v.findViewById(R.id.tvReplyText);
            btnPlay = v.findViewById(R.id.btnPlay);
            seekBarVoice = v.findViewById(R.id.seekBarVoice);
        }
    }

    /**
     * Plain data holder. messageType selects the rendering: "voice" or "audio", then "image" or
     * "media" with mediaType "image", otherwise text. For voice and image rows, message holds a
     * path rather than text.
     */
    public static class ChatMessage {
        public int id, senderId, replyToId;
        public String senderType, senderName, senderImage, message, messageType, mediaType;
        public String mediaUrl, mediaDuration, status, createdAt, replyToMessage, replyToSender;
        public boolean isRead;
    }
}
