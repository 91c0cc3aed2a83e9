/*
 * Binds service items into full cards that show either a Book button or a minus/plus quantity
 * selector, keeping its own map of service id to cart quantity. Taps update that map and the row's
 * views at once, then report the new quantity to the listener after a short delay.
 * updateCartQuantities takes a new map, compares it with the previous one and rebinds only rows
 * whose count changed. setData narrows list updates the same way, refreshing in place when ids
 * line up and redrawing everything otherwise; tapping the card itself asks the listener for the
 * detail view.
 */
package com.zenrovio.app.adapters.client;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.zenrovio.app.R;
import com.zenrovio.app.models.client.ServicesResponse;
import com.zenrovio.app.utils.ServiceImageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicesFullAdapter extends RecyclerView.Adapter<ServicesFullAdapter.ViewHolder> {

    private List<ServicesResponse.ServiceItem> items;
    /**
     * Service id to quantity; an absent id means 0. After updateCartQuantities this field is the
     * caller's map itself, not a copy, and the click handlers write into it.
     */
    private Map<String, Integer> cartQuantities = new HashMap<>();
    private final OnServiceAddListener listener;

    public interface OnServiceAddListener {
        void onQuantityChanged(ServicesResponse.ServiceItem service, int newQty);
        void onServiceDetail(ServicesResponse.ServiceItem service);
    }

    public ServicesFullAdapter(List<ServicesResponse.ServiceItem> items, OnServiceAddListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void updateCartQuantities(Map<String, Integer> quantities) {
        // An empty current map, at the start or whenever the cart was emptied, forces a full
        // redraw; otherwise the snapshot taken before the swap is compared row by row.
        boolean firstLoad = this.cartQuantities.isEmpty();
        Map<String, Integer> oldQuantities = new HashMap<>(this.cartQuantities);
        this.cartQuantities = quantities;

        if (firstLoad) {
            notifyDataSetChanged();
            return;
        }

        // Diffing: Find which items actually changed
        for (int i = 0; i < items.size(); i++) {
            String id = items.get(i).id;
            // Missing ids count as 0, so an id going from absent to 1 rebinds that row, while
            // absent to absent does not.
            int oldQty = oldQuantities.containsKey(id) ? oldQuantities.get(id) : 0;
            int newQty = quantities.containsKey(id) ? quantities.get(id) : 0;
            if (oldQty != newQty) {
                // The payload lets RecyclerView rebind the existing holder; since no payload-aware
                // bind is overridden, the full bind below still runs.
                notifyItemChanged(i, "QTY_UPDATE");
            }
        }
    }

    public void setData(List<ServicesResponse.ServiceItem> newItems) {
        // Intelligent update: check if IDs match rather than just list size
        if (this.items != null && this.items.size() == newItems.size()) {
            boolean isSameOrder = true;
            for (int i = 0; i < this.items.size(); i++) {
                String oldId = this.items.get(i).id;
                String newId = newItems.get(i).id;
                // A pair where either id is null counts as matching, so only two non-null
                // differing ids break the same-order case.
                if (oldId != null && newId != null && !oldId.equals(newId)) {
                    isSameOrder = false;
                    break;
                }
            }

            if (isSameOrder) {
                // Same items in the same order: refresh in place
                this.items = newItems;
                // Same ids at every position: rows are rebound in place with a payload rather than
                // through a full data-set change.
                notifyItemRangeChanged(0, items.size(), "SILENT_UPDATE");
                return;
            }
        }

        this.items = newItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_full, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ServicesResponse.ServiceItem svc = items.get(position);

        if (holder.tvName != null) holder.tvName.setText(svc.name != null ? svc.name : "");
        
        if (holder.tvServiceSubtitle != null) {
            // Example: category "home-cleaning" becomes "Home cleaning" and the subtitle "Per Home
            // cleaning"; a null category gives "Per Service", an empty one just "Per ".
            String subcat = svc.category != null ? svc.category.replace("-", " ") : "Service";
            if (subcat.length() > 0) subcat = subcat.substring(0, 1).toUpperCase() + subcat.substring(1);
            holder.tvServiceSubtitle.setText("Per " + subcat);
        }

        // Rating badge
        if (holder.tvRating != null) {
            // Unlike the compact adapter, the badge is always shown; a null rating reads ★0 and
            // the string is never parsed.
            String ratingVal = svc.rating != null ? svc.rating : "0";
            holder.tvRating.setText("★" + ratingVal);
        }

        // Light Theme Logic
        holder.itemView.setBackgroundResource(R.drawable.bg_service_card_light);
        if (holder.tvName != null) holder.tvName.setTextColor(Color.parseColor("#111827"));
        if (holder.tvRating != null) holder.tvRating.setTextColor(Color.parseColor("#16A34A"));

        // Prices
        if (holder.tvPrice != null) {
            holder.tvPrice.setText("Rs. " + svc.price);
            holder.tvPrice.setTextColor(Color.parseColor("#1E40AF"));
        }

        if (holder.tvOldPrice != null) {
            // The struck-through price comes from the item and shows only when strictly higher
            // than the current price; equal or lower hides it.
            if (svc.oldPrice > svc.price) {
                holder.tvOldPrice.setText("Rs. " + svc.oldPrice);
                holder.tvOldPrice.setPaintFlags(holder.tvOldPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tvOldPrice.setVisibility(View.VISIBLE);
                holder.tvOldPrice.setTextColor(Color.parseColor("#6B7280"));
            } else {
                holder.tvOldPrice.setVisibility(View.GONE);
            }
        }

        // Service image — use real photo from backend, fall back to auto-category image
        if (holder.imgService != null) {
            // 8 dp converted to pixels and cut to an int: at a density of 2.0 the corners get a 16
            // px radius.
            int radius = (int) (8 * holder.itemView.getContext().getResources().getDisplayMetrics().density);
            
            String imageUrl;
            // Only images whose path contains uploads/ or images/ are used; any other non-empty
            // value is replaced by the helper's image, unlike the compact adapter, which loads it
            // as given. Relative paths get the fixed host and a slash if missing.
            if (svc.image != null && !svc.image.isEmpty() && (svc.image.contains("uploads/") || svc.image.contains("images/"))) {
                imageUrl = svc.image.startsWith("http") ? svc.image : "https://services.example" + (svc.image.startsWith("/") ? "" : "/") + svc.image;
            } else {
                imageUrl = ServiceImageHelper
                        .getServiceImageUrl(svc.id, svc.name, svc.category);
            }

            // error() also covers a failed load, so a bad URL ends on the placeholder.
            Glide.with(holder.itemView.getContext())
                .load(imageUrl)
                .placeholder(R.drawable.ic_service_placeholder)
                .error(R.drawable.ic_service_placeholder)
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .into(holder.imgService);

            holder.imgService.setScaleX(1.2f);
            holder.imgService.setScaleY(1.2f);
        }

        // Read from the local map, which the click handlers below may already have changed ahead
        // of the listener.
        int currentQty = cartQuantities.containsKey(svc.id) ? cartQuantities.get(svc.id) : 0;
        
        // A service in the cart shows its quantity selector; any other shows the Book button.
        if (holder.btnBook != null) holder.btnBook.setVisibility(currentQty > 0 ? View.GONE : View.VISIBLE);
        if (holder.llQuantitySelector != null) holder.llQuantitySelector.setVisibility(currentQty > 0 ? View.VISIBLE : View.GONE);
        if (holder.tvServiceQty != null) holder.tvServiceQty.setText(String.valueOf(currentQty));

        // Interactions
        holder.btnBook.setOnClickListener(v -> {
            android.view.animation.Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_scale_click);
            v.startAnimation(anim);
            
            cartQuantities.put(svc.id, 1);
            // That write keeps the listener's update from rebinding this row, so it switches to
            // the quantity selector here.
            holder.btnBook.setVisibility(View.GONE);
            holder.llQuantitySelector.setVisibility(View.VISIBLE);
            if (holder.tvServiceQty != null) holder.tvServiceQty.setText("1");
            
            // The listener is told after 50 ms, by which time the map and the row already show
            // quantity 1.
            v.postDelayed(() -> {
                if (listener != null) listener.onQuantityChanged(svc, 1);
            }, 50);
        });

        if (holder.tvMinusQty != null) {
            holder.tvMinusQty.setOnClickListener(v -> {
                android.view.animation.Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_scale_click);
                v.startAnimation(anim);
                
                int current = cartQuantities.containsKey(svc.id) ? cartQuantities.get(svc.id) : 0;
                // At 1 the row returns to the Book button and the id is dropped from the map;
                // current 1 reports 0 to the listener, while current 0 (no entry) reports nothing.
                if (current <= 1) {
                    holder.btnBook.setVisibility(View.VISIBLE);
                    holder.llQuantitySelector.setVisibility(View.GONE);
                    cartQuantities.remove(svc.id);
                } else {
                    if (holder.tvServiceQty != null) {
                        holder.tvServiceQty.setText(String.valueOf(current - 1));
                    }
                    cartQuantities.put(svc.id, current - 1);
                }

                v.postDelayed(() -> {
                    if (listener != null && current > 0) listener.onQuantityChanged(svc, current - 1);
                }, 50);
            });
        }

        if (holder.tvPlusQty != null) {
            holder.tvPlusQty.setOnClickListener(v -> {
                android.view.animation.Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_scale_click);
                v.startAnimation(anim);
                
                // Each tap adds one with no upper bound: from 2 the view shows 3, the map stores
                // 3, and the listener gets 3 after the delay.
                int current = cartQuantities.containsKey(svc.id) ? cartQuantities.get(svc.id) : 0;
                if (holder.tvServiceQty != null) {
                    holder.tvServiceQty.setText(String.valueOf(current + 1));
                }
                cartQuantities.put(svc.id, current + 1);

                v.postDelayed(() -> {
                    if (listener != null) listener.onQuantityChanged(svc, current + 1);
                }, 50);
            });
        }

        holder.itemView.setOnClickListener(v -> {
            android.view.animation.Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_scale_click);
            v.startAnimation(anim);
            
            // The detail callback runs 130 ms later, after the click animation has started.
            v.postDelayed(() -> {
                if (listener != null) listener.onServiceDetail(svc);
            }, 130);
        });
    }

    @Override public int getItemCount() { return items != null ? items.size() : 0; }

    /**
     * Each view is looked up once by id and is null if the layout lacks it; most binding steps
     * check for null first.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvServiceSubtitle, tvRating, tvPrice, tvOldPrice;
        ImageView imgService;
        View btnBook, llQuantitySelector;
        TextView tvMinusQty, tvServiceQty, tvPlusQty;

        ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvServiceFullName);
            tvServiceSubtitle = v.findViewById(R.id.tvServiceSubtitle);
            tvRating = v.findViewById(R.id.tvRating);
            tvPrice = v.findViewById(R.id.tvPrice);
            tvOldPrice = v.findViewById(R.id.tvOldPrice);
            imgService = v.findViewById(R.id.imgServiceFull);
            btnBook = v.findViewById(R.id.btnBookService);
            llQuantitySelector = v.findViewById(R.id.llQuantitySelector);
            tvMinusQty = v.findViewById(R.id.tvMinusQty);
            tvServiceQty = v.findViewById(R.id.tvServiceQty);
            tvPlusQty = v.findViewById(R.id.tvPlusQty);
        }
    }
}
