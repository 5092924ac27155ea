/*
 * Shows characters as rows of name and photo, with each photo loaded through the shared
 * ImageLoader instance. A tap on a row reads the character at the holder's current adapter
 * position. It passes that character's publisher id, id and name to the listener set by
 * setOnItemClickListener. setData replaces the whole list and rebinds every row.
 */
package com.raldavex.clickoncomics.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavex.clickoncomics.R;
import com.raldavex.clickoncomics.models.Character;

import java.util.List;

public class CharactersRecyclerAdapter extends RecyclerView.Adapter<CharactersRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    private final ImageLoader mImageLoader;
    private List<Character> mCharacters;
    private OnItemClickListener mItemClickListener;

    public CharactersRecyclerAdapter(Context context) {
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_character, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleTextView.setText(mCharacters.get(position).getName());
        // The image load is asynchronous; a recycled holder simply asks for the new URL on the
        // same ImageView.
        mImageLoader.displayImage(mCharacters.get(position).getPhotoUrl(), holder.imageView);
    }

    public void setData(List<Character> data) {
        this.mCharacters = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list, before setData, counts as zero rows.
        return mCharacters == null ? 0 : mCharacters.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Arguments arrive in the order publisherId, characterId, characterName, unlike the comics
         * listener, which puts characterId before publisherId.
         */
        void onItemClick(View view, int position, int publisherId, int characterId, String characterName);
    }

    /**
     * Not static, so onClick reaches the adapter's current list and listener; a listener set after
     * rows exist still takes effect.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleTextView;
        private ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.title_textview);
            imageView = (ImageView) view.findViewById(R.id.imageview);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, or before a changed list is laid out again (NO_POSITION),
            // clicks are ignored.
            if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Values are read at click time from the entry at the current adapter position,
                // not captured at bind.
                int characterId = mCharacters.get(getAdapterPosition()).getId();
                String characterName = mCharacters.get(getAdapterPosition()).getName();
                int publisherId = mCharacters.get(getAdapterPosition()).getPublisherId();
                mItemClickListener.onItemClick(v, getAdapterPosition(), publisherId, characterId, characterName);
            }
        }
    }
}
