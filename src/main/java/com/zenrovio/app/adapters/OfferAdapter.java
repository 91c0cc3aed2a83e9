package com.zenrovio.app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.models.Offer;

import java.util.List;

// SKELETON: to be written whole by its owner.
public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public void setOffers(List<Offer> items) {}
    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) { return new RecyclerView.ViewHolder(new View(parent.getContext())) {}; }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {}
    @Override
    public int getItemCount() { return 0; }
}
