/*
 * Turns a job's order items into a checklist of required before-work photos and tracks which of
 * them are uploaded. buildSlots must run first. It expands each item into one slot, or two for AC
 * items, and marks as uploaded any slot whose serviceKey matches a name in the already-uploaded
 * list. The host then calls markUploaded and setCapturedBitmap by position as photos come in, and
 * reads progress from the count and completion methods. Tapping a pending row reports its position
 * and slot to the listener; uploaded rows ignore taps.
 */
package com.zenrovio.app.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.models.Order;
import com.zenrovio.app.models.OrderItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InspectionAdapter extends RecyclerView.Adapter<InspectionAdapter.InspectionViewHolder> {

    /**
     * Called with the tapped row's position and slot, and only for slots not yet uploaded.
     */
    public interface OnInspectionClickListener {
        void onInspectionClick(int position, InspectionSlot slot);
    }

    // ── Data per row ─────────────────────────────────────────────────────────────
    public static class InspectionSlot {
        public String serviceKey;       // matched against already-uploaded service names
        public String displayName;      // title shown in the row
        public String instruction;      // shown below name
        /**
         * Starts false; buildSlots sets it from the uploaded keys and markUploaded sets it later.
         */
        public boolean isUploaded;
        public Bitmap  capturedBitmap;  // set after capture

        public InspectionSlot(String serviceKey, String displayName, String instruction) {
            this.serviceKey   = serviceKey;
            this.displayName  = displayName;
            this.instruction  = instruction;
            this.isUploaded   = false;
            this.capturedBitmap = null;
        }
    }

    // ── Fields ────────────────────────────────────────────────────────────────────
    private final List<InspectionSlot>     slots = new ArrayList<>();
    /**
     * May be null, in which case row taps do nothing.
     */
    private OnInspectionClickListener      listener;

    // serviceNames that are already uploaded (locked)
    private final Set<String> uploadedKeys = new HashSet<>();

    public InspectionAdapter(OnInspectionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Build slot list from order items + already-uploaded images.
     * AC items expand into 2 slots; all others become 1 slot.
     */
    public void buildSlots(List<OrderItem> items,
                           List<Order.InspectionImage> alreadyUploaded) {
        // Both collections are cleared first, so calling this again rebuilds from scratch instead
        // of appending.
        slots.clear();
        uploadedKeys.clear();

        // Mark already uploaded service names as locked
        if (alreadyUploaded != null) {
            for (Order.InspectionImage img : alreadyUploaded) {
                // The set collapses duplicate uploaded names into one key.
                uploadedKeys.add(img.serviceName);
            }
        }

        if (items == null) return;

        for (OrderItem item : items) {
            // Items without a name all share the key "Service", so one upload under that name
            // marks every such slot uploaded.
            String name = item.serviceName != null ? item.serviceName : "Service";

            // For an AC item "Split AC", the keys are "Split AC - Indoor" and "Split AC -
            // Gas/Meter", while the titles read "Split AC - AC Display" and "Split AC - Gas
            // Gauge". Only the keys are matched against uploads.
            if (item.isAC) {
                String acIndoor = name + " - Indoor";
                String acMeter  = name + " - Gas/Meter";

                InspectionSlot indoor = new InspectionSlot(
                        acIndoor,
                        name + " - AC Display",
                        "Take a clear photo of the AC indoor unit display panel"
                );
                indoor.isUploaded = uploadedKeys.contains(acIndoor);

                InspectionSlot meter = new InspectionSlot(
                        acMeter,
                        name + " - Gas Gauge",
                        "Connect gauge meter to running AC and take a clear photo of the meter reading"
                );
                meter.isUploaded = uploadedKeys.contains(acMeter);

                slots.add(indoor);
                slots.add(meter);
            } else {
                // For any other item, the key and the title are both the service name itself.
                InspectionSlot slot = new InspectionSlot(
                        name,
                        name,
                        "Take a clear before-work photo of the service area"
                );
                slot.isUploaded = uploadedKeys.contains(name);
                slots.add(slot);
            }
        }
        notifyDataSetChanged();
    }

    // ── Stats ─────────────────────────────────────────────────────────────────────
    public int getTotalCount()    { return slots.size(); }

    public int getUploadedCount() {
        int count = 0;
        for (InspectionSlot s : slots) if (s.isUploaded) count++;
        return count;
    }

    /**
     * Returns false for an empty list, so having no slots never counts as complete.
     */
    public boolean areAllInspectionsComplete() {
        for (InspectionSlot s : slots) {
            if (!s.isUploaded) return false;
        }
        return !slots.isEmpty();
    }

    /** Mark a slot at position as uploaded */
    public void markUploaded(int position) {
        // Out-of-range positions are ignored silently, as in setCapturedBitmap; getSlot returns
        // null for them.
        if (position >= 0 && position < slots.size()) {
            slots.get(position).isUploaded = true;
            notifyItemChanged(position);
        }
    }

    /** Set captured bitmap preview for a slot */
    public void setCapturedBitmap(int position, Bitmap bitmap) {
        if (position >= 0 && position < slots.size()) {
            slots.get(position).capturedBitmap = bitmap;
            notifyItemChanged(position);
        }
    }

    public InspectionSlot getSlot(int position) {
        if (position >= 0 && position < slots.size()) return slots.get(position);
        return null;
    }

    /** Returns position of first non-uploaded slot, -1 if all done */
    public int getFirstPendingPosition() {
        // Scans in slot order, so slots [uploaded, pending, pending] return 1.
        for (int i = 0; i < slots.size(); i++) {
            if (!slots.get(i).isUploaded) return i;
        }
        return -1;
    }

    // ── RecyclerView ──────────────────────────────────────────────────────────────
    @NonNull
    @Override
    public InspectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_inspection_row, parent, false);
        return new InspectionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull InspectionViewHolder holder, int position) {
        InspectionSlot slot = slots.get(position);

        holder.tvServiceName.setText(slot.displayName);
        holder.tvInstruction.setText(slot.instruction);

        // Status badge + background ring
        if (slot.isUploaded) {
            // Uploaded rows get the green badge and ring, and pending rows get red text with a
            // blue ring. Both branches set every property because row views are recycled.
            holder.tvStatus.setText("✅ Uploaded");
            holder.tvStatus.setTextColor(0xFF2E7D32);
            holder.tvStatus.setBackgroundResource(R.drawable.bg_badge_done);
            holder.ivCameraIcon.setBackgroundResource(R.drawable.bg_circle_green);
        } else {
            holder.tvStatus.setText("⏳ Pending");
            holder.tvStatus.setTextColor(0xFFC62828);
            holder.tvStatus.setBackgroundResource(R.drawable.bg_badge_pending);
            holder.ivCameraIcon.setBackgroundResource(R.drawable.bg_circle_blue);
        }

        // Thumbnail
        if (slot.capturedBitmap != null) {
            // A missing bitmap hides the preview, so a recycled row does not show another slot's
            // photo.
            holder.ivPreview.setVisibility(View.VISIBLE);
            holder.ivPreview.setImageBitmap(slot.capturedBitmap);
        } else {
            holder.ivPreview.setVisibility(View.GONE);
        }

        // The lambda keeps the position and slot from this bind. Taps on uploaded slots are
        // swallowed here, and those rows are also dimmed to 70% opacity.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null && !slot.isUploaded) {
                listener.onInspectionClick(position, slot);
            }
        });
        holder.itemView.setAlpha(slot.isUploaded ? 0.7f : 1.0f);
    }

    @Override
    public int getItemCount() { return slots.size(); }

    static class InspectionViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCameraIcon, ivPreview;
        TextView tvServiceName, tvInstruction, tvStatus;

        InspectionViewHolder(@NonNull View v) {
            super(v);
            ivCameraIcon   = v.findViewById(R.id.iv_camera_icon);
            ivPreview      = v.findViewById(R.id.iv_preview);
            tvServiceName  = v.findViewById(R.id.tv_service_name);
            tvInstruction  = v.findViewById(R.id.tv_instruction);
            tvStatus       = v.findViewById(R.id.tv_status);
        }
    }
}
