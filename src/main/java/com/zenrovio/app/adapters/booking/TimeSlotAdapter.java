/*
 * Renders a grid of bookable time slots as rounded cards built in code, each showing the time and
 * its AM/PM part on two lines. Each slot has a parallel availability flag, and each card is drawn
 * in one of three styles: selected, available or unavailable, with selected taking precedence.
 * Only available cards respond to taps. A tap moves selectedIndex to that card, redraws the old
 * and new cards and reports the new index to the listener. The three helpers at the end build the
 * card backgrounds, with corner radii and stroke widths scaled to screen density.
 */
package com.zenrovio.app.adapters.booking;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter for time-slot grid.
 */
public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.ViewHolder> {

    public interface OnTimeSlotSelectedListener {
        void onSelected(int index);
    }

    /**
     * slots and available are parallel lists. available must hold at least as many entries as
     * slots, because the row count comes from slots alone.
     */
    private final List<String> slots;
    private final List<Boolean> available;
    /**
     * Index of the highlighted slot, set first by the caller and then by taps. A value outside the
     * list, such as -1, highlights nothing.
     */
    private int selectedIndex;
    private final OnTimeSlotSelectedListener listener;

    public TimeSlotAdapter(List<String> slots, List<Boolean> available,
                           int selectedIndex, OnTimeSlotSelectedListener listener) {
        this.slots         = slots;
        this.available     = available;
        this.selectedIndex = selectedIndex;
        this.listener      = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        // Scaled by the float density, like the background helpers: at 2.75 the card is 143px.
        float dp = parent.getContext().getResources().getDisplayMetrics().density;
        int height = (int) (dp * 52);
        int sideMargin = (int) (dp * 4);
        // A 4dp margin on every side leaves an 8dp gap between neighbouring cards.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.setMargins(sideMargin, sideMargin, sideMargin, sideMargin);
        card.setLayoutParams(lp);

        // Time text
        TextView tvTime = new TextView(parent.getContext());
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTextSize(14f);
        // Turning off font padding removes extra space above and below the glyphs, keeping the two
        // lines close together inside the fixed-height card.
        tvTime.setIncludeFontPadding(false);

        // AM/PM sub-label
        TextView tvAmPm = new TextView(parent.getContext());
        tvAmPm.setGravity(Gravity.CENTER);
        tvAmPm.setTextSize(10f);
        tvAmPm.setIncludeFontPadding(false);

        card.addView(tvTime,  new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.addView(tvAmPm,  new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(card, tvTime, tvAmPm);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String label = slots.get(position);
        boolean isAvail    = available.get(position);
        boolean isSelected = (position == selectedIndex);

        // Split "10:00 AM" → time="10:00", ampm="AM"
        String[] parts = label.split(" ");
        String timePart = parts[0];
        // A label with no space, such as "14:00", leaves the AM/PM line empty. Any text after a
        // second space is dropped.
        String ampmPart = parts.length > 1 ? parts[1] : "";
        holder.tvTime.setText(timePart);
        holder.tvAmPm.setText(ampmPart);

        // Every branch sets colour, typeface and alpha for both lines. A recycled card keeps
        // whatever the previous slot left on it, such as the 0.6 alpha of a booked slot.
        if (isSelected) {
            applyRadiusSelected(holder.card, 12);
            // Enable selected-state text colors
            holder.tvTime.setTextColor(Color.parseColor("#0B51C1"));
            holder.tvTime.setTypeface(null, android.graphics.Typeface.BOLD);
            holder.tvAmPm.setTextColor(Color.parseColor("#0B51C1"));
            holder.tvAmPm.setTypeface(null, android.graphics.Typeface.NORMAL);
            holder.card.setAlpha(1f);
        } else if (isAvail) {
            applyRadiusBorder(holder.card, 12);
            // Enable available-state text colors
            holder.tvTime.setTextColor(Color.parseColor("#1e293b"));
            holder.tvTime.setTypeface(null, android.graphics.Typeface.NORMAL);
            holder.tvAmPm.setTextColor(Color.parseColor("#8E8E93"));
            holder.tvAmPm.setTypeface(null, android.graphics.Typeface.NORMAL);
            holder.card.setAlpha(1f);
        } else {
            // Unavailable (BOOKED)
            applyRadiusUnavailable(holder.card, 12);
            // Grey for unavailable text
            holder.tvTime.setTextColor(Color.parseColor("#C7C7CC"));
            holder.tvTime.setTypeface(null, android.graphics.Typeface.NORMAL);
            holder.tvAmPm.setTextColor(Color.parseColor("#C7C7CC"));
            holder.tvAmPm.setTypeface(null, android.graphics.Typeface.NORMAL);
            holder.card.setAlpha(0.6f);
        }

        // Click → only for available slots
        if (isAvail) {
            holder.card.setOnClickListener(v -> {
                int old = selectedIndex;
                // The position is read at tap time rather than captured at bind time, so it stays
                // correct if rows move before the card is rebound.
                selectedIndex = holder.getAdapterPosition();
                // Both cards must be redrawn: the old one to drop its highlight and the new one to
                // gain it. Tapping the already selected card simply redraws it twice.
                notifyItemChanged(old);
                notifyItemChanged(selectedIndex);
                if (listener != null) listener.onSelected(selectedIndex);
            });
        } else {
            // Clearing the listener stops a recycled card that was once available from keeping its
            // old tap handler.
            holder.card.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null slots list counts as empty.
        return slots != null ? slots.size() : 0;
    }

    // ─── ViewHolder ──────────────────────────────────────────────────────────

    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout card;
        final TextView tvTime;
        final TextView tvAmPm;

        ViewHolder(LinearLayout card, TextView tvTime, TextView tvAmPm) {
            super(card);
            this.card  = card;
            this.tvTime = tvTime;
            this.tvAmPm = tvAmPm;
        }
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private void applyRadiusBorder(View v, int radiusDp) {
        // At density 2.75 the 12dp radius is 33px, and the 1dp stroke truncates to 2px.
        float r = radiusDp * v.getContext().getResources().getDisplayMetrics().density;
        android.graphics.drawable.GradientDrawable d =
                new android.graphics.drawable.GradientDrawable();
        d.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        d.setCornerRadius(r);
        d.setColor(Color.WHITE);
        d.setStroke((int)(1f * v.getContext().getResources().getDisplayMetrics().density),
                    Color.parseColor("#E5E7EB"));
        v.setBackground(d);
    }

    private void applyRadiusSelected(View v, int radiusDp) {
        float r = radiusDp * v.getContext().getResources().getDisplayMetrics().density;
        android.graphics.drawable.GradientDrawable d =
                new android.graphics.drawable.GradientDrawable();
        d.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        d.setCornerRadius(r);
        d.setColor(Color.parseColor("#EDF2FB"));
        // The selected stroke is 1.5dp, so at density 2.75 it truncates from 4.125 to 4px, thicker
        // than the available border.
        d.setStroke((int)(1.5f * v.getContext().getResources().getDisplayMetrics().density),
                    Color.parseColor("#0B51C1"));
        v.setBackground(d);
    }

    private void applyRadiusUnavailable(View v, int radiusDp) {
        float r = radiusDp * v.getContext().getResources().getDisplayMetrics().density;
        android.graphics.drawable.GradientDrawable d =
                new android.graphics.drawable.GradientDrawable();
        d.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        d.setCornerRadius(r);
        d.setColor(Color.parseColor("#F2F2F7"));
        // The unavailable style has a fill only, with no stroke.
        v.setBackground(d);
    }
}
