/*
 * Shows the admin's total income as text above a line chart. onCreateView binds the views, styles
 * the chart and fills it with seven fixed points in setupChart, then calls loadEarnings, which the
 * pull-to-refresh listener also calls. loadEarnings asks the admin API for income stats, using the
 * token and id stored under "fixer_prefs". On success it updates only the total label; the request
 * never touches the chart data.
 */
package com.zenrovio.app.admin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrovio.app.R;
import com.zenrovio.app.api.AdminApiService;
import com.zenrovio.app.api.ApiClient;
import com.zenrovio.app.models.IncomeStatsResponse;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminEarningsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private LineChart lineChart;
    private TextView tvTotalEarnings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_earnings, container, false);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        lineChart = view.findViewById(R.id.lineChart);
        tvTotalEarnings = view.findViewById(R.id.tvTotalEarnings);

        // setupChart must run after lineChart is bound, and it is the only place that gives the
        // chart data.
        setupChart();

        swipeRefresh.setOnRefreshListener(this::loadEarnings);

        loadEarnings();

        return view;
    }

    private void setupChart() {
        // The description label and the right Y axis are hidden and the X axis sits at the bottom,
        // so only one value scale is drawn.
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.setDrawGridBackground(false);

        // Seven points at x = 1 to 7; these are the only values the chart receives, and a refresh
        // does not replace them.
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(1f, 5000f));
        entries.add(new Entry(2f, 7500f));
        entries.add(new Entry(3f, 6200f));
        entries.add(new Entry(4f, 12000f));
        entries.add(new Entry(5f, 15000f));
        entries.add(new Entry(6f, 14500f));
        entries.add(new Entry(7f, 20000f));

        LineDataSet dataSet = new LineDataSet(entries, "Revenue (Rs)");
        dataSet.setColor(Color.parseColor("#4CAF50"));
        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setLineWidth(3f);
        dataSet.setCircleColor(Color.parseColor("#4CAF50"));
        // Cubic Bezier mode draws a smoothed curve through the points instead of straight
        // segments.
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        LineData lineData = new LineData(dataSet);
        lineChart.setData(lineData);
        // The line is drawn from left to right over 1000 ms each time the view is created.
        lineChart.animateX(1000);
    }

    private void loadEarnings() {
        // The spinner is turned on here and turned off in both callbacks, as long as the fragment
        // is still added.
        swipeRefresh.setRefreshing(true);
        SharedPreferences prefs = requireActivity().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        // An empty token and id 0 are used when nothing was saved.
        int adminId = prefs.getInt("vendor_id", 0);

        AdminApiService api = ApiClient.getAdminApi(getContext());
        api.getIncomeStats(token, adminId).enqueue(new Callback<IncomeStatsResponse>() {
            @Override
            public void onResponse(Call<IncomeStatsResponse> call, Response<IncomeStatsResponse> response) {
                if (!isAdded()) return; // Guard after fragment detached
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    // %.2f rounds to two decimals using the default locale, for example 1500.5
                    // becomes "Rs. 1500.50".
                    tvTotalEarnings.setText("Rs. " + String.format("%.2f", response.body().total_income));
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Earnings data loaded", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status, an empty body or success false all end here, leaving the
                    // previous total on screen.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "Failed to load earnings", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<IncomeStatsResponse> call, Throwable t) {
                if (!isAdded()) return; // Guard after fragment detached
                swipeRefresh.setRefreshing(false);
                if (getContext() != null) {
                    // The exception message is shown as is and reads null when the throwable
                    // carries none.
                    Toast.makeText(getContext(), "Network Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
