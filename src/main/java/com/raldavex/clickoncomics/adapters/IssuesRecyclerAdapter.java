/*
 * Shows issues as rows of title, page count and cover image. The constructor takes a single host
 * object and uses it both as the Context for string formatting and as the click listener. The host
 * must therefore be a Context that implements OnItemClickListener, or construction fails with a
 * ClassCastException. A tap reads the issue at the holder's current adapter position. It sends
 * that issue's publisher, character, comic and issue ids, its title, its original photo URL and
 * its manga flag to the host.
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
import com.raldavex.clickoncomics.models.Issue;

import java.util.List;

public class IssuesRecyclerAdapter extends RecyclerView.Adapter<IssuesRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    private final ImageLoader mImageLoader;
    private List<Issue> mIssues;
    private OnItemClickListener mItemClickListener;

    /**
     * Both casts run here, so a wrong host fails at creation rather than at the first bind or
     * click.
     */
    public IssuesRecyclerAdapter(Object host) {
        mContext = (Context) host;
        mItemClickListener = (OnItemClickListener) host;
        mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_issue, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleTextView.setText(mIssues.get(position).getTitle());
        // Fills the pages string resource with the issue's page count as its format argument.
        holder.pagesTextView.setText(mContext.getString(R.string.pages,
                mIssues.get(position).getPages()));
        mImageLoader.displayImage(mIssues.get(position).getPhotoUrl(), holder.imageView);
    }

    public void setIssues(List<Issue> issues) {
        this.mIssues = issues;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero while no list has been set, so binding never sees null.
        return mIssues == null ? 0 : mIssues.size();
    }

    public interface OnItemClickListener {
        /**
         * Nine arguments in a fixed order; the ids are all int, so swapping two still compiles but
         * sends the wrong values.
         */
        void onItemClick(View view, int position, int publisherId, int characterId, int comicId, int issueId, String issueTitle, String url, boolean isManga);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleTextView;
        private TextView pagesTextView;
        private ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.issue_title_text_view);
            pagesTextView = (TextView) view.findViewById(R.id.pages_text_view);
            // This layout uses its own view ids, distinct from the title_textview and imageview
            // ids of the other item layouts.
            imageView = (ImageView) view.findViewById(R.id.image_view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click before a changed list is laid out again (NO_POSITION) does nothing.
            if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                int publisherId = mIssues.get(getAdapterPosition()).getPublisherId();
                int characterId = mIssues.get(getAdapterPosition()).getCharacterId();
                int comicId = mIssues.get(getAdapterPosition()).getComicId();
                int issueId = mIssues.get(getAdapterPosition()).getId();
                String issueTitle = mIssues.get(getAdapterPosition()).getTitle();
                // The listener receives the original photo URL, not the getPhotoUrl value shown as
                // the row's image.
                String url = mIssues.get(getAdapterPosition()).getOriginalPhotoUrl();
                // The model stores the manga flag as a boolean.
                boolean isManga = mIssues.get(getAdapterPosition()).isManga();
                mItemClickListener.onItemClick(v, getAdapterPosition(), publisherId, characterId,
                        comicId, issueId, issueTitle, url, isManga);
            }
        }
    }
}
