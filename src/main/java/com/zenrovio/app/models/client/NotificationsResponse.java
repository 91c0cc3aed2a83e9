/*
 * Notification list reply read by Gson. unreadCount is taken as the server sends it and is not
 * worked out from the items' isRead flags. Each NotificationItem carries a type string and an
 * integer referenceId.
 */
package com.zenrovio.app.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * NotificationsResponse — the client's notifications
 */
public class NotificationsResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("notifications")
    public List<NotificationItem> notifications;

    @SerializedName("unread_count")
    public int unreadCount;

    public static class NotificationItem {
        @SerializedName("id")
        public int id;

        @SerializedName("type")
        public String type;

        @SerializedName("title")
        public String title;

        @SerializedName("body")
        public String body;

        @SerializedName("is_read")
        public boolean isRead;

        /**
         * Reads 0 when the key is absent, so 0 cannot be told apart from a missing reference.
         */
        @SerializedName("reference_id")
        public int referenceId;

        @SerializedName("created_at")
        public String createdAt;
    }
}
