/*
 * Gson holder for a total income figure and a list of top contributing vendors with their
 * completed orders and commission.
 */
package com.zenrovio.app.models;

import java.util.List;

public class IncomeStatsResponse {
    public boolean success;
    public double total_income;
    public List<Contributor> top_contributors;
    public static class Contributor { public int assigned_vendor_id, completed_orders; public String vendor_name, profile_pic; public double commission_generated; }
}
