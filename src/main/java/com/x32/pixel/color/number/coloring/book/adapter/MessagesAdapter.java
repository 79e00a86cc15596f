/*
 * Shows a list of Message objects as rows with a title and a body. Both texts use the secondary
 * color when the message is flagged new and the disabled color otherwise, and the two colors are
 * resolved once in the constructor. Fonts are applied once per holder when it is created, and a
 * click reports the position and the message's own id.
 */
package com.x32.pixel.color.number.coloring.book.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.helper.Message;

import java.util.ArrayList;
import java.util.Calendar;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    public interface ClickListener {
        void onItemClick(int position, View v, int id);
    }

    private Context mContext;
    /**
     * Held by reference with no copy, so changes the caller makes to this list show up at the next
     * bind.
     */
    private ArrayList<Message> messages;
    private Typeface fontBold, fontLight;
    private int colorSecondary, colorDisabled;
    private ClickListener clickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView itemTitle;
        private TextView itemMessage;
        /**
         * Copied from the message at bind time and used only to choose the text color.
         */
        private boolean isNew;
        /**
         * Message id from getId, not the list position; this is what onItemClick receives.
         */
        private int id;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            itemTitle = v.findViewById(R.id.itemTitle);
            itemTitle.setTypeface(fontBold);
            itemMessage = v.findViewById(R.id.itemMessage);
            itemMessage.setTypeface(fontLight);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v, id);
        }
    }


    public MessagesAdapter(Context c, Typeface fontBold, Typeface fontLight,
                           ArrayList<Message> messages) {
        this.mContext = c;
        this.messages = messages;
        this.fontBold = fontBold;
        this.fontLight = fontLight;
        Calendar c0 = Calendar.getInstance();
        c0.set(Calendar.MONTH, Calendar.DECEMBER);
        c0.set(Calendar.DAY_OF_MONTH, 31);
        c0.add(Calendar.YEAR, -1);
        c0.set(Calendar.HOUR_OF_DAY, 0);
        c0.set(Calendar.MINUTE, 0);
        c0.set(Calendar.SECOND, 0);
        c0.set(Calendar.MILLISECOND, 0);

        // Colors are resolved once here, so a bind only assigns ints and does no resource lookup.
        colorSecondary = ContextCompat.getColor(mContext, R.color.color_text_secondary);
        colorDisabled = ContextCompat.getColor(mContext, R.color.color_text_disabled);
    }

    public void setMessages(ArrayList<Message> messages) {
        // Does not notify; the caller must trigger a rebind for the new list to appear.
        this.messages = messages;
    }

    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_message, parent, false);
        MessagesAdapter.ViewHolder vh = new MessagesAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final MessagesAdapter.ViewHolder holder, final int position) {
        holder.itemTitle.setText(messages.get(position).getTitle());
        holder.itemMessage.setText(messages.get(position).getMessage());
        holder.isNew = messages.get(position).getIsNew();
        holder.id = messages.get(position).getId();

        // New messages use the secondary color, and read ones are dimmed to the disabled color.
        if (holder.isNew) {
            holder.itemTitle.setTextColor(colorSecondary);
            holder.itemMessage.setTextColor(colorSecondary);
        } else {
            holder.itemTitle.setTextColor(colorDisabled);
            holder.itemMessage.setTextColor(colorDisabled);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
