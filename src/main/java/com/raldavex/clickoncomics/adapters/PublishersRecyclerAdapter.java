/*
 * Shows a list of publishers where each row holds the publisher's name above a horizontal list of
 * its characters. Each row's ViewHolder creates its own CharactersRecyclerAdapter once and
 * registers the listener given to this adapter. Taps on characters in every row therefore go to
 * that single listener. Binding a row only replaces the nested adapter's data, which keeps the
 * nested view and layout manager across recycling. Nothing is shown until setPublishers provides a
 * list.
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
import com.raldavex.clickoncomics.models.Publisher;
import com.raldavex.clickoncomics.widgets.MyLinearLayoutManager;

import java.util.List;

public class PublishersRecyclerAdapter extends RecyclerView.Adapter<PublishersRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    private List<Publisher> mPublishers;
    /**
     * Held only to pass on to each row's nested adapter; publisher rows themselves take no clicks.
     */
    private CharactersRecyclerAdapter.OnItemClickListener onItemClickListener;

    public PublishersRecyclerAdapter(Context context, CharactersRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_publisher, parent, false);
        return new ViewHolder(itemView, mContext, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.nameTextView.setText(mPublishers.get(position).getName());
        // setData notifies the nested adapter, so a recycled row shows this publisher's characters
        // rather than the previous publisher's.
        holder.charactersAdapter.setData(mPublishers.get(position).getCharacters());
    }

    public void setPublishers(List<Publisher> publishers) {
        this.mPublishers = publishers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached before setPublishers.
        return mPublishers == null ? 0 : mPublishers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;
        private final RecyclerView charactersRecyclerView;
        private CharactersRecyclerAdapter charactersAdapter;

        public ViewHolder(View itemView, Context context, CharactersRecyclerAdapter.OnItemClickListener onItemClickListener) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.publisher_name_textview);
            charactersRecyclerView = (RecyclerView) itemView.findViewById(R.id.characters_recyclerview);
            // Tells the nested list that content changes do not alter its own size, so setData
            // need not trigger a relayout of the row.
            charactersRecyclerView.setHasFixedSize(true);
            MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            charactersRecyclerView.setLayoutManager(layoutManager);
            charactersRecyclerView.setItemAnimator(new DefaultItemAnimator());
            charactersAdapter = new CharactersRecyclerAdapter(context);
            charactersRecyclerView.setAdapter(charactersAdapter);
            charactersAdapter.setOnItemClickListener(onItemClickListener);
        }

    }
}
