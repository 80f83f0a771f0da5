package com.dorlebex.sdk.api.ui_views.panel_view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.structure.PanelItem;

import java.util.ArrayList;

/**
 * Binds the panel's items to PanelItemView cards and reports taps to the listener.
 */
public class PanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private PANEL_TYPE panelType;
    private ArrayList<PanelItem> items = new ArrayList<PanelItem>();
    private PanelViewListener listener;

    public PanelAdapter(Context context, PANEL_TYPE panelType) {
        this.context = context;
        this.panelType = panelType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new PanelItemView(context, panelType)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((PanelItemView) holder.itemView).setData(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                if (listener != null && clicked != RecyclerView.NO_POSITION) {
                    listener.onItemClick(items.get(clicked), clicked);
                }
            }
        });
    }

    /**
     * No cards until the panel has a type: PanelItemView needs it to lay itself out.
     */
    @Override
    public int getItemCount() {
        return panelType == null ? 0 : items.size();
    }

    /**
     * Cards are made for one type, so a card of an older type is never reused.
     */
    @Override
    public int getItemViewType(int position) {
        return panelType.ordinal();
    }

    public void setItems(ArrayList<PanelItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setPanelType(PANEL_TYPE panelType) {
        this.panelType = panelType;
        notifyDataSetChanged();
    }

    public void setListener(PanelViewListener listener) {
        this.listener = listener;
    }
}
