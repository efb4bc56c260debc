/*
 * Shows WifiItem rows, each with a signal icon chosen by level, the SSID, and a state label that
 * is visible only on the connected network's row. replaceData swaps the whole list and
 * setConnected refreshes the stored SSID; both redraw every row. Row clicks go to the listener set
 * through setOnWifiItemClickListener.
 */
package com.melnetec.superclean.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.superclean.R;
import com.melnetec.superclean.bean.WifiItem;
import com.melnetec.superclean.utils.WifiUtils;

import java.util.List;

/**
 * Lists nearby Wi-Fi networks: signal icon and SSID. While connected, the row of the connected
 * network is marked "已连接".
 */
public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.Holder> {

    public interface OnWifiItemClickListener {
        void onItemClick(WifiItem wifi);
    }

    /**
     * Icon per level 0 to 4; level 0 uses the weakest icon.
     */
    private static final int[] LEVEL_ICONS = {R.drawable.ic_wifi_level_1, R.drawable.ic_wifi_level_1,
            R.drawable.ic_wifi_level_2, R.drawable.ic_wifi_level_3, R.drawable.ic_wifi_level_4};

    private final Context context;
    private List<WifiItem> data;
    /**
     * A row click calls this directly, so it has to be set before the list can be tapped.
     */
    private OnWifiItemClickListener listener;
    /**
     * SSID of the connected network, or null when not connected.
     */
    private String connectedSsid;

    public WifiListAdapter(Context context, List<WifiItem> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnWifiItemClickListener(OnWifiItemClickListener listener) {
        this.listener = listener;
    }

    public void replaceData(List<WifiItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * True looks up the connected SSID now and marks its row; false clears the mark.
     */
    public void setConnected(boolean connected) {
        // The SSID is read once here and is not refreshed on later binds. Call this again after
        // the connection changes.
        connectedSsid = connected ? WifiUtils.Companion.getConnectedSsid(context) : null;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_wifi, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WifiItem wifi = data.get(position);
        holder.ssid.setText(wifi.getSsid());
        // The level must be 0 to 4. For example, level 3 picks ic_wifi_level_3, and levels 0 and 1
        // both pick ic_wifi_level_1. Any other level throws an index exception.
        holder.level.setImageResource(LEVEL_ICONS[wifi.getLevel()]);
        // A null connectedSsid never equals an SSID, so no label shows while disconnected. If two
        // networks share the connected SSID, both rows are marked.
        holder.state.setVisibility(wifi.getSsid().equals(connectedSsid) ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind, replacing the one left from the item this row
        // showed before.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(wifi));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView level;
        final TextView ssid;
        final TextView state;

        Holder(View itemView) {
            super(itemView);
            level = itemView.findViewById(R.id.iv_wifi_level);
            ssid = itemView.findViewById(R.id.tv_wifi_ssid);
            state = itemView.findViewById(R.id.tv_wifi_state);
        }
    }
}
