/*
 * Shows today's pending orders, verifications and signups as three tabs over one list, fetched by
 * a single GET each time the view is created. loadData reads the response on a background thread
 * and parses each JSON array through parseTasks into the three list fields. Back on the UI thread
 * it relabels the tabs with counts and redraws the selected tab through selectTab. Each row's
 * button calls markAsRead, which posts the task's type and id and, on success, removes the task
 * from its list and redraws the same way. Both paths pass a new total to the optional listener.
 */
package com.zenrovio.app.admin.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrovio.app.R;
import com.zenrovio.app.api.ApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayDashboardBottomSheet extends BottomSheetDialogFragment {

    private TextView tabOrders, tabVerifications, tabSignups;
    private RecyclerView recyclerView;
    private View emptyState;
    private TodayTaskAdapter adapter;
    /**
     * Holds "orders", "verifications" or "signups"; it survives reloads because both network
     * callbacks redraw through selectTab(currentTab) rather than going back to the first tab.
     */
    private String currentTab = "orders";
    private OnTodayCountChangedListener listener;

    /**
     * Receives the server's "total" after a load, or the local sum of the three list sizes after a
     * task is marked read.
     */
    public interface OnTodayCountChangedListener {
        void onCountChanged(int newCount);
    }

    public void setListener(OnTodayCountChangedListener listener) {
        this.listener = listener;
    }

    // Data lists
    private List<TodayTask> orders = new ArrayList<>();
    /**
     * Each list starts empty and is replaced wholesale by loadData; markAsRead removes single
     * items from whichever one matches the task's type.
     */
    private List<TodayTask> verifications = new ArrayList<>();
    private List<TodayTask> signups = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_today_dashboard, container, false);

        tabOrders = view.findViewById(R.id.tabOrders);
        tabVerifications = view.findViewById(R.id.tabVerifications);
        tabSignups = view.findViewById(R.id.tabSignups);
        recyclerView = view.findViewById(R.id.rvTodayTasks);
        emptyState = view.findViewById(R.id.emptyState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TodayTaskAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        tabOrders.setOnClickListener(v -> selectTab("orders"));
        tabVerifications.setOnClickListener(v -> selectTab("verifications"));
        tabSignups.setOnClickListener(v -> selectTab("signups"));

        // Until this load returns, selectTab has not run, so the three tabs keep whatever alpha
        // the layout gives them and the list shows nothing.
        loadData();
        return view;
    }

    private void selectTab(String tab) {
        currentTab = tab;
        tabOrders.setAlpha(tab.equals("orders") ? 1.0f : 0.5f);
        tabVerifications.setAlpha(tab.equals("verifications") ? 1.0f : 0.5f);
        tabSignups.setAlpha(tab.equals("signups") ? 1.0f : 0.5f);

        // Any tab value other than "orders" or "verifications" falls through to the signups list.
        List<TodayTask> data = tab.equals("orders") ? orders : (tab.equals("verifications") ? verifications : signups);
        // On an empty list the adapter is not updated, so it keeps the previous tab's rows, hidden
        // behind the empty state until a non-empty tab is selected.
        if (data.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
            adapter.updateData(data);
        }
    }

    private void loadData() {
        // Token and id are read here, on the calling thread, before the worker starts;
        // requireActivity throws if the fragment is not attached, and a missing token or id
        // becomes "" or 0 and is still sent.
        SharedPreferences prefs = requireActivity().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        int adminId = prefs.getInt("vendor_id", 0);
        // Android forbids network I/O on the main thread, so the request runs on a plain new
        // thread and every view change is posted back with runOnUiThread.
        new Thread(() -> {
            try {
                // No request method is set, so HttpURLConnection sends a GET with both values in
                // the query string.
                URL url = new URL(ApiClient.BASE_URL + "api/admin/get_today_dashboard.php?token=" + token + "&admin_id=" + adminId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // getInputStream throws for an HTTP error status such as 404 or 500, which lands
                // in the catch below like any other failure.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();
                
                // Nothing changes unless "success" is true. A failed request, a missing key or bad
                // JSON throws, and the catch below shows the current tab's empty state with a message.
                JSONObject res = new JSONObject(response.toString());
                if (res.getBoolean("success")) {
                    JSONArray orderArr = res.getJSONArray("orders");
                    orders = parseTasks(orderArr, "order");
                    
                    JSONArray verArr = res.getJSONArray("verifications");
                    verifications = parseTasks(verArr, "verification");
                    
                    JSONArray signArr = res.getJSONArray("signups");
                    signups = parseTasks(signArr, "signup");

                    // The total is a separate field from the server and is passed on unchanged, so
                    // it need not equal the sum of the three list sizes.
                    int total = res.getInt("total");

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            tabOrders.setText("Orders (" + orders.size() + ")");
                            tabVerifications.setText("Verifications (" + verifications.size() + ")");
                            tabSignups.setText("Signups (" + signups.size() + ")");
                            selectTab(currentTab);
                            if (listener != null) listener.onCountChanged(total);
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Lists not yet replaced stay as they were, so a failed first load shows the
                // selected tab's empty state, while a failed reload shows the earlier data.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        selectTab(currentTab);
                        Toast.makeText(getContext(), "Failed to load dashboard", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        }).start();
    }

    /**
     * Turns one JSON array into tasks tagged with the caller's type, which markAsRead later sends
     * back and uses to pick the list to remove from. Every element needs id, title, subtitle and
     * time; one missing key throws and aborts the whole load. For example
     * [{"id":7,"title":"A","subtitle":"B","time":"10:00"}] with type "order" gives one task with
     * id 7.
     */
    private List<TodayTask> parseTasks(JSONArray arr, String type) throws Exception {
        List<TodayTask> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            list.add(new TodayTask(
                o.getInt("id"),
                type,
                o.getString("title"),
                o.getString("subtitle"),
                o.getString("time")
            ));
        }
        return list;
    }

    /**
     * Posts a JSON body such as {"type":"order","id":7} with the token and id in the query string,
     * and removes the task locally only on a success reply.
     */
    private void markAsRead(TodayTask task) {
        SharedPreferences prefs = requireActivity().getSharedPreferences("fixer_prefs", Context.MODE_PRIVATE);
        String token = prefs.getString("api_token", "");
        int adminId = prefs.getInt("vendor_id", 0);
        new Thread(() -> {
            try {
                URL url = new URL(ApiClient.BASE_URL + "api/admin/mark_admin_read.php?token=" + token + "&admin_id=" + adminId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                JSONObject payload = new JSONObject();
                payload.put("type", task.type);
                payload.put("id", task.id);

                OutputStream os = conn.getOutputStream();
                os.write(payload.toString().getBytes());
                os.flush();
                os.close();

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                JSONObject res = new JSONObject(response.toString());
                // A reply with success false changes nothing and shows no message.
                if (res.getBoolean("success")) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // remove relies on equals, which TodayTask does not override, so it
                            // matches by identity; this works because the adapter binds the very
                            // instances held in these lists.
                            if (task.type.equals("order")) orders.remove(task);
                            else if (task.type.equals("verification")) verifications.remove(task);
                            else signups.remove(task);
                            
                            // Recomputed locally rather than taken from the server: with 3 orders,
                            // 2 verifications and 1 signup, marking an order read gives 2 + 2 + 1
                            // = 5.
                            int total = orders.size() + verifications.size() + signups.size();
                            tabOrders.setText("Orders (" + orders.size() + ")");
                            tabVerifications.setText("Verifications (" + verifications.size() + ")");
                            tabSignups.setText("Signups (" + signups.size() + ")");
                            selectTab(currentTab);
                            if (listener != null) listener.onCountChanged(total);
                            Toast.makeText(getContext(), "Marked as read", Toast.LENGTH_SHORT).show();
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "Failed to mark as read", Toast.LENGTH_SHORT).show());
                }
            }
        }).start();
    }

    class TodayTask {
        int id;
        String type, title, subtitle, time;
        TodayTask(int id, String type, String title, String subtitle, String time) {
            this.id = id; this.type = type; this.title = title; this.subtitle = subtitle; this.time = time;
        }
    }

    /**
     * updateData stores the fragment's own list object rather than a copy, so a removal made by
     * markAsRead is already in the adapter's list before selectTab refreshes it.
     */
    class TodayTaskAdapter extends RecyclerView.Adapter<TodayTaskAdapter.VH> {
        List<TodayTask> items;
        TodayTaskAdapter(List<TodayTask> items) { this.items = items; }
        void updateData(List<TodayTask> newItems) {
            this.items = newItems;
            notifyDataSetChanged();
        }
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_today_task, parent, false));
        }
        @Override
        public void onBindViewHolder(VH holder, int position) {
            TodayTask t = items.get(position);
            holder.title.setText(t.title);
            holder.subtitle.setText(t.subtitle);
            holder.time.setText(t.time);
            // The listener is set again on every bind so a recycled row always marks the task it
            // currently shows.
            holder.btnRead.setOnClickListener(v -> markAsRead(t));
        }
        @Override
        public int getItemCount() { return items.size(); }
        class VH extends RecyclerView.ViewHolder {
            TextView title, subtitle, time;
            View btnRead;
            VH(View v) {
                super(v);
                title = v.findViewById(R.id.tvTaskTitle);
                subtitle = v.findViewById(R.id.tvTaskSubtitle);
                time = v.findViewById(R.id.tvTaskTime);
                btnRead = v.findViewById(R.id.btnMarkRead);
            }
        }
    }
}
