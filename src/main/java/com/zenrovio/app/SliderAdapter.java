/*
 * Feeds onboarding slides from a list of SliderItem values into a RecyclerView, inflating
 * slide_onboarding for each page. Each bind fills the image, title and description. On the last
 * page it hides Skip and relabels the next button. Button taps go to the
 * OnSlideInteractionListener, and Next passes the position its page was bound to.
 */
package com.zenrovio.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {
    /**
     * Stored as given, not copied; getItemCount and the last-slide check follow its current size.
     */
    private List<SliderItem> sliderItems;
    private OnSlideInteractionListener listener;

    /**
     * Callbacks for the host; the adapter never changes pages itself and only reports the taps.
     */
    public interface OnSlideInteractionListener {
        void onSkipClicked();
        void onNextClicked(int currentPosition);
    }

    public SliderAdapter(List<SliderItem> sliderItems, OnSlideInteractionListener listener) {
        this.sliderItems = sliderItems;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SliderViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.slide_onboarding, parent, false
                )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        holder.bind(sliderItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return sliderItems.size();
    }

    /**
     * Non-static, so bind can reach the adapter's listener and getItemCount.
     */
    class SliderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgSlideBackground;
        private TextView txtTitle, txtDesc;
        private TextView btnSlideSkip;
        private MaterialButton btnSlideNext;

        SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            imgSlideBackground = itemView.findViewById(R.id.imgSlideBackground);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDesc = itemView.findViewById(R.id.txtDesc);
            btnSlideSkip = itemView.findViewById(R.id.btnSlideSkip);
            btnSlideNext = itemView.findViewById(R.id.btnSlideNext);
        }

        void bind(SliderItem sliderItem, int position) {
            imgSlideBackground.setImageResource(sliderItem.getImage());
            txtTitle.setText(sliderItem.getTitle());
            txtDesc.setText(sliderItem.getDesc());

            // Hide Skip button on last slide
            if (position == getItemCount() - 1) {
                // INVISIBLE rather than GONE keeps the Skip button's space in the layout.
                btnSlideSkip.setVisibility(View.INVISIBLE);
                btnSlideNext.setText("Get Started 🚀");
            } else {
                // Reset on every bind because holders are recycled; otherwise a view that once
                // showed the last slide would keep Skip hidden.
                btnSlideSkip.setVisibility(View.VISIBLE);
                btnSlideNext.setText("Next →");
            }

            // Listeners are set again on each bind, and both callbacks do nothing when no listener
            // was given.
            btnSlideSkip.setOnClickListener(v -> {
                if (listener != null) listener.onSkipClicked();
            });

            btnSlideNext.setOnClickListener(v -> {
                // With three slides the last page reports 2, which the host can compare with the
                // slide count to finish.
                if (listener != null) listener.onNextClicked(position);
            });
        }
    }
}
