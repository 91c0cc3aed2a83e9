/*
 * Lists user accounts for an admin screen: each row shows a name, a contact line, a colour-coded
 * role chip and a profile picture, with edit and suspend controls that hand the bound user to the
 * listener. RecyclerView recycles rows, so every bind resets text, chip colour, image and click
 * handlers for the user at that position. The list is replaced as a whole through updateData, and
 * a null list shows no rows.
 */
package com.zenrovio.app.admin.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrovio.app.R;
import com.zenrovio.app.models.UserListResponse;
import com.google.android.material.chip.Chip;

import java.util.List;

public class AdminUsersAdapter extends RecyclerView.Adapter<AdminUsersAdapter.UserViewHolder> {

    private List<UserListResponse.User> userList;
    private OnUserActionListener listener;

    public interface OnUserActionListener {
        void onEditClicked(UserListResponse.User user);
        void onSuspendClicked(UserListResponse.User user);
    }

    public AdminUsersAdapter(List<UserListResponse.User> userList, OnUserActionListener listener) {
        this.userList = userList;
        this.listener = listener;
    }

    public void updateData(List<UserListResponse.User> newUsers) {
        this.userList = newUsers;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        UserListResponse.User user = userList.get(position);
        holder.tvUserName.setText(user.full_name != null ? user.full_name : "Unknown");
        // The contact line falls back in order: email, then phone, then a fixed label, so a user
        // with only a phone shows the phone.
        holder.tvUserEmail.setText(user.email != null ? user.email : (user.phone != null ? user.phone : "No contact info"));
        
        // Role Chip styling
        holder.chipRole.setText(user.role != null ? user.role.toUpperCase() : "CLIENT");
        // equalsIgnoreCase is called on the constant so a null role does not throw here; a null
        // role, like any role other than vendor or admin, gets the default blue chip, while its
        // text reads "CLIENT".
        if ("vendor".equalsIgnoreCase(user.role)) {
            holder.chipRole.setChipBackgroundColor(ColorStateList.valueOf(0xFF9C27B0)); // Purple
        } else if ("admin".equalsIgnoreCase(user.role)) {
            holder.chipRole.setChipBackgroundColor(ColorStateList.valueOf(0xFFF44336)); // Red
        } else {
            holder.chipRole.setChipBackgroundColor(ColorStateList.valueOf(0xFF007AFF)); // Blue
        }

        // Profile Pic loading with Glide
        if (user.profile_pic != null && !user.profile_pic.isEmpty()) {
            // Glide loads into the recycled ImageView, which replaces any earlier request for that
            // view; the placeholder shows while loading and circleCrop clips the picture to a
            // circle.
            Glide.with(holder.itemView.getContext())
                    .load(user.profile_pic)
                    .placeholder(R.drawable.ic_user)
                    .circleCrop()
                    .into(holder.ivProfile);
        } else {
            // An empty URL is treated like null: a pending load for the row's previous user is
            // cleared and the default icon is set directly, without a Glide load.
            Glide.with(holder.itemView.getContext()).clear(holder.ivProfile);
            holder.ivProfile.setImageResource(R.drawable.ic_user);
        }

        // Click listeners
        if (holder.btnEditUser != null) {
            // Handlers are reassigned on every bind and capture the user for this position, so a
            // recycled row never reports the user it showed before.
            holder.btnEditUser.setOnClickListener(v -> {
                if (listener != null) listener.onEditClicked(user);
            });
        }

        if (holder.btnSuspendUser != null) {
            // The label follows account_status, matched without regard to case: "SUSPENDED" gives
            // "Unsuspend", and any other value or null gives "Suspend"; both labels invoke the
            // same callback, so the listener must read the status itself to tell the two actions
            // apart.
            holder.btnSuspendUser.setText("suspended".equalsIgnoreCase(user.account_status) ? "Unsuspend" : "Suspend");
            holder.btnSuspendUser.setOnClickListener(v -> {
                if (listener != null) listener.onSuspendClicked(user);
            });
        }
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProfile;
        TextView tvUserName, tvUserEmail;
        Chip chipRole;
        View btnEditUser;
        Button btnSuspendUser;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvUserEmail = itemView.findViewById(R.id.tvUserEmail);
            chipRole = itemView.findViewById(R.id.chipRole);
            btnEditUser = itemView.findViewById(R.id.btnEditUser);
            btnSuspendUser = itemView.findViewById(R.id.btnSuspendUser);
        }
    }
}
