/*
 * Binds rows of a database Cursor to picture thumbnails in a RecyclerView. setCursor swaps in a
 * new cursor and reference time, then redraws every row; before that, or with a null cursor, the
 * list is empty. Each bind moves the cursor to the row's position and copies its id, size, paid
 * and recent values into the holder. Paid rows get a lock or unlock badge depending on
 * isUnlimited, and recent rows get a "new" badge. A click reports the position, the row's _id and
 * its paid flag.
 */
package com.x32.pixel.color.number.coloring.book.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.x32.pixel.color.number.coloring.book.ItemImageView;
import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;

import java.util.Calendar;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder> {

    public interface ClickListener {
        /**
         * id is the row's _id column, not the list position.
         */
        void onItemClick(int position, View v, int id, boolean paid);
    }

    private Context mContext;
    private Cursor mCursor;
    private Typeface fontText;
    private Calendar currentDateTime;
    private int colorText;
    private int appType;
    private Drawable premiumLockForegroundDrawable, premiumUnlockForegroundDrawable;
    private Drawable newBackgroundDrawable, newForegroundDrawable, premiumBackgroundDrawable;
    /**
     * Selects the badge for paid rows: the lock icon when false, the unlock icon when true.
     */
    private boolean isUnlimited;
    private ClickListener clickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ItemImageView imageView;
        private FrameLayout newView;
        private TextView newViewForeground;
        private ImageView newViewForegroundImage;
        private ImageView newViewBackground;
        private FrameLayout premiumView;
        private ImageView premiumViewForegroundImage;
        private ImageView premiumViewBackground;
        private int id;
        private boolean paid, recent;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            imageView = v.findViewById(R.id.imageView);
            premiumView = v.findViewById(R.id.premiumView);
            newView = v.findViewById(R.id.newView);
            premiumViewForegroundImage = v.findViewById(R.id.premiumViewForegroundImage);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v, id, paid);
        }
    }

    public ImagesAdapter(Context c, boolean isUnlimited, int appType, Calendar currentDateTime, int colorRecent, int colorFavorite,
                         int colorText, Typeface fontText) {
        this.mContext = c;
        this.fontText = fontText;
        // Cloned so that later changes to the caller's Calendar object do not move the adapter's
        // copy.
        this.currentDateTime = (Calendar) currentDateTime.clone();
        this.colorText = colorText;
        this.appType = appType;
        this.isUnlimited = isUnlimited;

        premiumLockForegroundDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_lock_white_18dp);
        premiumUnlockForegroundDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_unlock_white_18dp);
    }

    @Override
    public ImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_image, parent, false);
        ImagesAdapter.ViewHolder vh = new ImagesAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ImagesAdapter.ViewHolder holder, final int position) {
        if (this.mCursor != null) {
            // Indexes are looked up by column name on every bind; getColumnIndex returns -1 when a
            // column is absent.
            int id_index = this.mCursor.getColumnIndex("_id");
            int datetime_insert_index = this.mCursor.getColumnIndex("date_time_insert");
            int width_index = this.mCursor.getColumnIndex("width");
            int height_index = this.mCursor.getColumnIndex("height");
            int paid_index = this.mCursor.getColumnIndex("paid");
            int recent_index = this.mCursor.getColumnIndex("recent");

            // The cursor is shared by all binds, so its values are read right after this move,
            // within the same call.
            this.mCursor.moveToPosition(position);
            holder.id = this.mCursor.getInt(id_index);
            // Stored as integers; only the exact value 1 counts as true.
            holder.paid = this.mCursor.getInt(paid_index) == 1;
            holder.recent = this.mCursor.getInt(recent_index) == 1;
            holder.imageView.initBoard(holder.id, this.mCursor.getInt(width_index),
                    this.mCursor.getInt(height_index));

            if (holder.paid) {
                holder.premiumView.setVisibility(View.VISIBLE);
                if (!this.isUnlimited) {
                    holder.premiumViewForegroundImage.setImageDrawable(premiumLockForegroundDrawable);
                } else {
                    holder.premiumViewForegroundImage.setImageDrawable(premiumUnlockForegroundDrawable);
                }
            } else {
                holder.premiumView.setVisibility(View.GONE);
            }

            Calendar cInsert = CalcLab.dateTimeToCalendar(
                    CalcLab.storeToDateTime(this.mCursor.getString(datetime_insert_index)));
            cInsert.add(Calendar.HOUR, 24);
            // The "new" badge follows the row's recent column.
            if (holder.recent) {
                holder.newView.setVisibility(View.VISIBLE);
            } else {
                holder.newView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null cursor keeps RecyclerView from binding before setCursor supplies
        // data.
        if (this.mCursor == null) return 0;
        return this.mCursor.getCount();
    }

    public void setCursor(Cursor cursor, Calendar c) {
        this.currentDateTime = (Calendar) c.clone();
        this.mCursor = cursor;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
