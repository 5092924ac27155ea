/*
 * Shows comics as rows of title and cover image, using one of two item layouts chosen by the flag
 * given at construction. Both layouts must provide the title_textview and imageview ids the
 * ViewHolder looks up. A tap reads the comic at the holder's current adapter position and hands
 * its character, publisher and comic ids plus its title to the listener set by
 * setOnItemClickListener. The same class serves as the nested list inside arc rows, where it is
 * built with the flag false.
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
import com.raldavex.clickoncomics.models.Comic;

import java.util.List;

public class ComicsRecyclerAdapter extends RecyclerView.Adapter<ComicsRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Fixed for the adapter's life, so every row of one instance uses the same layout; true
     * selects list_item_genre_comic.
     */
    private final boolean mIsGenreComic;
    private final ImageLoader mImageLoader;
    private List<Comic> mComics;
    private OnItemClickListener mItemClickListener;

    public ComicsRecyclerAdapter(Context context, boolean isGenreComic) {
        mContext = context;
        mIsGenreComic = isGenreComic;
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(mIsGenreComic ? R.layout.list_item_genre_comic : R.layout.list_item_comic,
                        parent,
                        false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleTextView.setText(mComics.get(position).getTitle());
        mImageLoader.displayImage(mComics.get(position).getPhotoUrl(), holder.imageView);
    }

    public void setComics(List<Comic> comics) {
        this.mComics = comics;
        // Rebinds every row; the list is kept by reference, not copied.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null, before setComics, gives zero rows.
        return mComics == null ? 0 : mComics.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Argument order is characterId, publisherId, comicId, comicName; implementers must match
         * it, since the int arguments cannot be told apart by type.
         */
        void onItemClick(View view, int position, int characterId, int publisherId, int comicId, String comicName);
    }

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
            // Without a listener, or before a changed list is laid out again (NO_POSITION), a
            // click does nothing.
            if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                int comicId = mComics.get(getAdapterPosition()).getId();
                int characterId = mComics.get(getAdapterPosition()).getCharacterId();
                String comicName = mComics.get(getAdapterPosition()).getTitle();
                int publisherId = mComics.get(getAdapterPosition()).getPublisherId();
                // characterId is passed before publisherId here, matching the interface
                // declaration.
                mItemClickListener.onItemClick(v, getAdapterPosition(), characterId, publisherId, comicId, comicName);
            }
        }
    }
}
