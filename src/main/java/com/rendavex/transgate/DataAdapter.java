/*
 * Binds a list of saved DataEntity records to rows showing issuer, host, date text and a verified
 * label, and forwards a tap on a row to the listener given to setOnItemClickListener. updateData
 * replaces the list wholesale and removeItem drops one row; getItemCount and onBindViewHolder both
 * read that same list.
 */
package com.rendavex.transgate;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rendavex.transgate.entity.DataEntity;

import java.util.ArrayList;
import java.util.List;

/** The launcher's rows: one saved record each, carried by the row's view as its tag. */
public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(DataEntity dataEntity);
    }

    /**
     * Owned by the adapter: updateData copies the caller's list, so later changes to that list
     * reach the rows only through another updateData.
     */
    private List<DataEntity> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void updateData(List<DataEntity> newData) {
        dataList = new ArrayList<>(newData);
        // The whole list is rebound because old and new lists are not compared.
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..size-1, or List.remove throws IndexOutOfBoundsException;
     * notifyItemRemoved lets the rows below shift up without rebinding them all.
     */
    public void removeItem(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attestations_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataEntity dataEntity = dataList.get(position);
        // A null verify counts as not verified, so the row shows the red "Not verified" label.
        boolean verified = Boolean.TRUE.equals(dataEntity.getVerify());
        holder.issuerTextView.setText(dataEntity.getIssuer());
        holder.siteTextView.setText(dataEntity.getHost());
        holder.timestampTextView.setText(dataEntity.getDate_str());
        holder.verifyButtonTextView.setText(verified ? "Verified" : "Not verified");
        holder.verifyButtonTextView.setTextColor(verified ? Color.parseColor("#1E8E3E") : Color.parseColor("#B3261E"));
        holder.itemView.setTag(dataEntity);
        // The lambda captures this row's entity; the listener field is read at tap time, so a
        // listener set after binding still receives taps.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(dataEntity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView issuerTextView, siteTextView, timestampTextView, verifyButtonTextView;

        ViewHolder(View itemView) {
            super(itemView);
            issuerTextView = itemView.findViewById(R.id.issuerTextView);
            siteTextView = itemView.findViewById(R.id.siteTextView);
            timestampTextView = itemView.findViewById(R.id.timestampTextView);
            verifyButtonTextView = itemView.findViewById(R.id.verifyButtonTextView);
        }
    }
}
