/*
 * Feeds a RecyclerView palette of color swatches: the constructor copies the map's values, in the
 * map's iteration order, into a list and appends one extra slot. Position 0 is bound as an eraser
 * icon, the last position as a paint icon for the custom color, and every position in between as a
 * numbered swatch. currentColorId is compared with adapter positions, so it names a position
 * rather than a map key. A click sets isSelected, and the next bind that reaches the current
 * position plays the bounce animations once and clears the flag.
 */
package com.x32.pixel.color.number.coloring.book.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.x32.pixel.color.number.coloring.book.ColorImageView;
import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.helper.BounceInterpolator;
import com.x32.pixel.color.number.coloring.book.helper.CalcLab;

import java.util.ArrayList;
import java.util.Map;

public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ViewHolder> {

    public interface ClickListener {
        /**
         * position is the adapter position, and id is the holder's id, which in this adapter is
         * the position copied at bind time.
         */
        void onItemClick(int position, View v, int id);
    }

    private Context mContext;
    private ArrayList<Integer> colors;
    /**
     * Set by any swatch click and cleared only by the bind that animates the current swatch, so it
     * stays true until that position is bound again.
     */
    private boolean isSelected;
    /**
     * Keyed by palette position; numbered swatches read their entry in onBindViewHolder and
     * getIsDone scans every value.
     */
    private Map<Integer, Boolean> finals;
    private int currentColorId;
    private Typeface fontNumber;
    private BounceInterpolator interpolator;
    private Animation animation, animationText;
    private ClickListener clickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ColorImageView imageView;
        private ImageView iconView;
        private TextView textView;
        /**
         * Overwritten on every bind, so a recycled holder always reports the position it currently
         * shows.
         */
        private int id;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            textView = v.findViewById(R.id.textView);
            textView.setTypeface(fontNumber);
            imageView = v.findViewById(R.id.imageView);
            iconView = v.findViewById(R.id.iconView);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v, id);
            // Set after the listener returns; the animation itself starts later, when a bind pass
            // reaches the position equal to currentColorId.
            isSelected = true;
        }
    }

    public ColorsAdapter(Context c, Map<Integer, Integer> colors, Map<Integer, Boolean> finals, int currentColorId) {
        this.mContext = c;
        this.colors = new ArrayList<>();
        int i = 0;
        // List positions follow the map's iteration order, not its keys, so position equals key
        // only when iteration runs through keys 0..n-1 in order.
        for (Map.Entry<Integer, Integer> pair : colors.entrySet()) {
            this.colors.add(i, pair.getValue());
            i++;
        }
        // last slot holds the custom color, initialised with the color of entry 0
        this.colors.add(i, colors.get(0));

        this.finals = finals;
        this.currentColorId = currentColorId;
        this.isSelected = false;
        // Loaded once per adapter and applied to each holder's text view in the ViewHolder
        // constructor.
        this.fontNumber = Typeface.createFromAsset(mContext.getAssets(), mContext.getResources().getString(R.string.custom_font_bold));
        // One interpolator drives both the swatch bounce and the number bounce, so both move with
        // the same curve.
        interpolator = new BounceInterpolator(0.4, 20);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        animation.setInterpolator(interpolator);
        animationText = AnimationUtils.loadAnimation(mContext, R.anim.bounce_text);
        animationText.setInterpolator(interpolator);
    }

    public void setCurrentColorId(int currentColorId) {
        this.currentColorId = currentColorId;
        notifyDataSetChanged();
    }

    /**
     * Writes into the same map object the constructor or setIsFinalMap received, because no copy
     * is made, so the caller's map changes too.
     */
    public void setIsFinal(int colorId, boolean isFinal) {
        finals.put(colorId, isFinal);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the custom swatch shows the new color only after a
     * later rebind.
     */
    public void setCustomColor(int color) {
        colors.set(colors.size() - 1, color);
    }

    public void setIsFinalMap(Map<Integer, Boolean> finals) {
        this.finals = finals;
        notifyDataSetChanged();
    }

    /**
     * Returns true only when every value is true; an empty map also returns true.
     */
    public boolean getIsDone() {
        for (Map.Entry<Integer, Boolean> pair : finals.entrySet()) {
            if (!pair.getValue()) return false;
        }
        return true;
    }

    @Override
    public ColorsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_color_image, parent, false);
        ColorsAdapter.ViewHolder vh = new ColorsAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ColorsAdapter.ViewHolder holder, final int position) {
        holder.id = position;

        int color = colors.get(position);
        // With n map entries the list holds n + 1 items, so for n = 5 positions 0 and 5 are icon
        // cells and 1 to 4 show numbers.
        if ((position == 0) || (position == colors.size()-1)) {
            holder.textView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);

            holder.imageView.setTicketLine(false);

            if (position == 0) {
                holder.imageView.setIsBorder(true);
                if (position == currentColorId) {
                    holder.iconView.setImageResource(R.drawable.ic_erase_black_enabled_24dp);
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_erase_black_disabled_24dp);
                }
            } else {
                // Grey 251 or higher draws a border so a near-white swatch stays visible; below
                // 208 the icon is white, otherwise black. For example, grey 230 gives no border
                // and a black icon.
                int grey = CalcLab.greyFromRGB(Color.red(color), Color.green(color), Color.blue(color));
                if (grey < 251) {
                    holder.imageView.setIsBorder(false);
                } else {
                    holder.imageView.setIsBorder(true);
                }
                if (grey < 208) {
                    if (position == currentColorId) {
                        holder.iconView.setImageResource(R.drawable.ic_paint_white_enabled_24dp);
                    } else {
                        holder.iconView.setImageResource(R.drawable.ic_paint_white_disabled_24dp);
                    }
                } else {
                    if (position == currentColorId) {
                        holder.iconView.setImageResource(R.drawable.ic_paint_black_enabled_24dp);
                    } else {
                        holder.iconView.setImageResource(R.drawable.ic_paint_black_disabled_24dp);
                    }
                }
            }
        } else {
            holder.textView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);

            final int grey = CalcLab.greyFromRGB(Color.red(color), Color.green(color), Color.blue(color));
            int text_color, line_alpha;
            // For example, grey 100 gives white text with line alpha 200, and grey 220 gives black
            // text with line alpha 140.
            if (grey < 208) {
                text_color = 255;
                line_alpha = 200;
            } else {
                text_color = 0;
                line_alpha = 140;
            }
            if (grey < 251) {
                holder.imageView.setIsBorder(false);
            } else {
                holder.imageView.setIsBorder(true);
            }

            if (position == currentColorId) {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.number_big));
            } else {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.number_small));
            }
            holder.textView.setTextColor(Color.rgb(text_color, text_color, text_color));
            holder.textView.setText(Integer.toString(position));
            holder.textView.setVisibility(View.VISIBLE);
            holder.imageView.setTicketLine(true);
            holder.imageView.setIsFinal(finals.get(position));
            holder.imageView.setTicketLineColor(Color.argb(line_alpha, text_color, text_color, text_color));
        }

        holder.imageView.setColor(color);
        // holder.id was set to position at the top of this method, so this matches the position ==
        // currentColorId tests above.
        holder.imageView.setCurrentStatus(currentColorId == holder.id);
        holder.imageView.setBackgroundColor(color);

        // Requiring the click flag means a plain scroll rebind never bounces, and clearing it
        // below limits the bounce to one bind per click.
        if ((position == currentColorId) && (this.isSelected)) {
            holder.imageView.startAnimation(animation);
            // Number text animates from position 1 on; the eraser at 0 shows none.
            if (position > 0) {
                holder.textView.startAnimation(animationText);
            }
            isSelected = false;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the map entries plus the appended custom slot.
        return colors.size();
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
