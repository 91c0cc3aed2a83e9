package com.zenrovio.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Leaderboard response.
 *
 * The list arrives as "top_vendors".
 * Both list items and my_stats use the same structure.
 */
public class LeaderboardResponse {

    @SerializedName("success")
    public boolean success;

    /**
     * The month arrives as the server's string, unparsed.
     */
    @SerializedName("month")
    public String month;

    // API field is "top_vendors" — map it into "leaderboard" field
    @SerializedName("top_vendors")
    public List<LeaderboardUser> leaderboard;

    @SerializedName("my_stats")
    public LeaderboardUser myStats;

    /**
     * Boxed so that no rank (null) differs from a real value, unlike LeaderboardUser.rank, which
     * defaults to 0.
     */
    @SerializedName("my_rank")
    public Integer myRank;
}
