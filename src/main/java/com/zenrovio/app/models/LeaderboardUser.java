package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * One leaderboard entry; the image may come as profile_image or profile_pic,
 * and initials may be supplied by the API.
 */
public class LeaderboardUser {

    @SerializedName("id")
    public int id;

    @SerializedName("full_name")
    public String fullName;

    @SerializedName("rank")
    public int rank;

    @SerializedName("rating")
    public double rating;

    @SerializedName("total_orders")
    public int totalOrders;

    @SerializedName("month_orders")
    public int monthOrders;

    @SerializedName("earnings")
    public double earnings;

    @SerializedName("month_earnings")
    public double monthEarnings;

    /**
     * Both image fields are mapped; profile_image is preferred when non-empty.
     */
    @SerializedName("profile_image")
    public String profileImage;

    @SerializedName("profile_pic")
    public String profilePic;

    /** Initials supplied by the API — used directly if present */
    @SerializedName("initials")
    public String initials;

    /** Returns whichever image field has a value */
    public String getDisplayImage() {
        // An empty string counts as absent, so an empty profile_image falls through to
        // profile_pic.
        if (profileImage != null && !profileImage.isEmpty()) return profileImage;
        if (profilePic  != null && !profilePic.isEmpty())   return profilePic;
        // Null only when both fields are null or empty.
        return null;
    }

    /** Returns API-provided initials or computes from full_name */
    public String getDisplayInitials() {
        // API initials win even when longer than two characters.
        if (initials != null && !initials.isEmpty()) return initials;
        if (fullName == null || fullName.isEmpty()) return "?";
        // Takes the first letter of each word, uppercased, keeping at most two. For example, "sara
        // ahmed khan" gives "SAK", which is cut to "SA", and "  bilal " gives "B".
        String[] words = fullName.trim().split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty()) sb.append(Character.toUpperCase(w.charAt(0)));
        }
        return sb.length() > 2 ? sb.substring(0, 2) : sb.toString();
    }
}
