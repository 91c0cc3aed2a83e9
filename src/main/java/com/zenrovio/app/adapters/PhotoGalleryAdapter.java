/*
 * Shows order photos, each with its label, a time of day and an image loaded through Glide.
 * setPhotos replaces the list, using an empty one in place of null, and redraws. Taps go to an
 * optional listener along with the photo and its bound position.
 */
package com.zenrovio.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.models.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Image-gallery adapter that shows order photos with labels.
 */
public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.PhotoViewHolder> {

    /**
     * Prefix for image paths that do not already start with "http".
     */
    private static final String BASE_URL = "https://app-backend.example/";

    private List<Order.OrderPhoto> photos = new ArrayList<>();
    /**
     * May be null; the click handler checks it before calling.
     */
    private OnPhotoClickListener listener;

    public interface OnPhotoClickListener {
        void onPhotoClick(Order.OrderPhoto photo, int position);
    }

    public PhotoGalleryAdapter(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public void setPhotos(List<Order.OrderPhoto> photos) {
        // Using an empty list keeps getItemCount and onBindViewHolder from ever reading a null
        // list.
        this.photos = photos != null ? photos : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_gallery, parent, false);
        return new PhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        Order.OrderPhoto photo = photos.get(position);

        // Label
        holder.tvLabel.setText(photo.getLabel());

        // Time
        if (photo.createdAt != null) {
            // Reparses the stored "yyyy-MM-dd HH:mm:ss" text as a 12-hour clock time, so a value
            // ending 14:05:00 shows as "02:05 PM" in an English locale. Any failure, including a
            // parse error, shows the raw text instead.
            try {
                SimpleDateFormat inFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat outFmt = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                Date d = inFmt.parse(photo.createdAt);
                holder.tvTime.setText(d != null ? outFmt.format(d) : photo.createdAt);
            } catch (Exception e) {
                holder.tvTime.setText(photo.createdAt);
            }
        } else {
            // Cleared explicitly so a reused holder does not keep the previous photo's time.
            holder.tvTime.setText("");
        }

        // Image
        if (photo.imagePath != null && !photo.imagePath.isEmpty()) {
            // For example, "photos/1.jpg" becomes BASE_URL + "photos/1.jpg"; the centre crop fills
            // the cell and the placeholder shows while loading.
            String url = photo.imagePath.startsWith("http") ? photo.imagePath : BASE_URL + photo.imagePath;
            Glide.with(holder.itemView.getContext())
                    .load(url)
                    .placeholder(R.drawable.ic_nav_offers)
                    .centerCrop()
                    .into(holder.ivPhoto);
        } else {
            // A recycled holder may still show, or be loading, the previous photo.
            Glide.with(holder.itemView.getContext()).clear(holder.ivPhoto);
            // A null drawable leaves the cell blank rather than showing the placeholder.
            holder.ivPhoto.setImageDrawable(null);
        }

        // The lambda captures the position at bind time; setPhotos rebinds every row, so it
        // matches the list after each replacement.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onPhotoClick(photo, position);
        });
    }

    @Override
    public int getItemCount() { return photos.size(); }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvLabel, tvTime;

        PhotoViewHolder(@NonNull View v) {
            super(v);
            ivPhoto = v.findViewById(R.id.iv_photo);
            tvLabel = v.findViewById(R.id.tv_label);
            tvTime  = v.findViewById(R.id.tv_time);
        }
    }
}
