/*
 * Binds Offer objects to item_offer_card views in a RecyclerView. setOffers replaces the list and
 * refreshes every card. onBindViewHolder fills the text, loads a banner through Glide when the
 * offer has an image path, and sets the card's alpha from isActive.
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
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * Offer cards for OffersFragment: title, description, discount and an optional banner image.
 * Inactive offers are shown dimmed.
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    /**
     * Starts empty, so no cards show until setOffers is called.
     */
    private List<Offer> offers = new ArrayList<>();

    /** A null list means no offers. */
    public void setOffers(List<Offer> offers) {
        this.offers = offers != null ? offers : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offer_card, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferViewHolder holder, int position) {
        Offer offer = offers.get(position);

        holder.txtOfferTitle.setText(offer.title);
        holder.txtOfferDesc.setText(offer.description != null ? offer.description : "");
        // The value is joined as it prints, so a discount that prints as 15 shows as "15% OFF".
        holder.txtDiscount.setText(offer.discountPercentage + "% OFF");

        // Relative image paths are served by the backend
        if (offer.image != null && !offer.image.isEmpty()) {
            // A path that starts with "http" is used whole; anything else is appended to
            // ApiClient.BASE_URL, so "uploads/a.jpg" becomes BASE_URL followed by "uploads/a.jpg".
            String fullUrl = offer.image.startsWith("http") ? offer.image : ApiClient.BASE_URL + offer.image;
            // Set visible again here because a recycled holder may have been hidden by an offer
            // with no image.
            holder.imgOffer.setVisibility(View.VISIBLE);
            Glide.with(holder.itemView.getContext()).load(fullUrl).centerCrop().into(holder.imgOffer);
        } else {
            holder.imgOffer.setVisibility(View.GONE);
        }

        // Set on every bind, 1 included, so a recycled card from an inactive offer doesn't stay
        // dimmed.
        holder.itemView.setAlpha(offer.isActive ? 1f : 0.5f);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    static class OfferViewHolder extends RecyclerView.ViewHolder {
        TextView txtOfferTitle, txtOfferDesc, txtDiscount;
        ImageView imgOffer;

        public OfferViewHolder(@NonNull View itemView) {
            super(itemView);
            txtOfferTitle = itemView.findViewById(R.id.txtOfferTitle);
            txtOfferDesc = itemView.findViewById(R.id.txtOfferDesc);
            txtDiscount = itemView.findViewById(R.id.txtDiscount);
            imgOffer = itemView.findViewById(R.id.imgOffer);
        }
    }
}
