/*
 * Shows a list of arcs where each row holds the arc's name above a horizontal list of that arc's
 * comics. Each row's ViewHolder builds its own nested ComicsRecyclerAdapter once, with the
 * non-genre layout, and gives it the listener passed to this adapter. A tap on any comic in any
 * row therefore reaches that one listener. Binding only swaps the nested adapter's comic list, so
 * the nested views and layout manager are reused as rows recycle. No rows show until setArcs
 * supplies a list.
 */
package com.raldavex.clickoncomics.adapters;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavex.clickoncomics.R;
import com.raldavex.clickoncomics.models.Arc;
import com.raldavex.clickoncomics.widgets.MyLinearLayoutManager;

import java.util.List;

public class ArcsRecyclerAdapter extends RecyclerView.Adapter<ArcsRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    private List<Arc> mArcs;
    /**
     * Typed as the comics adapter's listener because the nested comic lists handle the clicks; the
     * arc rows themselves take none.
     */
    private ComicsRecyclerAdapter.OnItemClickListener mOnItemClickListener;

    public ArcsRecyclerAdapter(Context context, ComicsRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_arc, parent, false);
        return new ViewHolder(itemView, mContext, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameTextView.setText(mArcs.get(position).getName());
        // Replacing the list notifies the nested adapter, so a recycled row drops the previous
        // arc's comics.
        holder.comicsAdapter.setComics(mArcs.get(position).getComics());
    }

    public void setArcs(List<Arc> arcs) {
        this.mArcs = arcs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero before setArcs, so onBindViewHolder never reads a null list.
        return mArcs == null ? 0 : mArcs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;
        private final RecyclerView comicsRecyclerView;
        private ComicsRecyclerAdapter comicsAdapter;

        public ViewHolder(View itemView, Context context, ComicsRecyclerAdapter.OnItemClickListener onItemClickListener) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.arc_name_textview);
            comicsRecyclerView = (RecyclerView) itemView.findViewById(R.id.comics_recyclerview);
            comicsRecyclerView.setHasFixedSize(true);
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            comicsRecyclerView.setLayoutManager(layoutManager);
            comicsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            comicsAdapter = new ComicsRecyclerAdapter(context, false);
            comicsRecyclerView.setAdapter(comicsAdapter);
            comicsAdapter.setOnItemClickListener(onItemClickListener);
        }
    }
}
