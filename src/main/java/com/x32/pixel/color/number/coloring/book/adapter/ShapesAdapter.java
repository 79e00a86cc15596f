/*
 * Shows a strip of shape icons from three parallel lists that give each position's shape id,
 * drawable resource and paid flag. getItemCount uses shapeIdList, so the other two lists must be
 * at least as long, or get(position) throws. The entry whose shape id equals currentShapeId gets
 * the full-size layout params and no shadow, and all others are mini-sized with a shadow. A click
 * reports the position, shape id and paid flag and sets isSelected, so the next bind of the
 * current shape bounces it once.
 */
package com.x32.pixel.color.number.coloring.book.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.ShapeBoardView;
import com.x32.pixel.color.number.coloring.book.helper.BounceInterpolator;

import java.util.ArrayList;

public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ViewHolder> {

    public interface ClickListener {
        /**
         * id is the shape id from shapeIdList at that position, and paid is its flag from
         * shapePaidList.
         */
        void onItemClick(int position, View v, int id, boolean paid);
    }

    private Context mContext;
    private boolean isSelected;
    /**
     * Holds a shape id compared against holder.id, not an adapter position.
     */
    private int currentShapeId;
    private int colorAccent;
    private ArrayList<Integer> shapeIdList, drawableIdList;
    private ArrayList<Boolean> shapePaidList;
    private BounceInterpolator interpolator;
    private Animation animation;
    /**
     * The two params objects are created once, and the same instance is given to every holder's
     * imageLayout.
     */
    private RelativeLayout.LayoutParams layoutParams, layoutParamsSelected;
    private ClickListener clickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private FrameLayout imageLayout;
        private FrameLayout shadowLayout;
        private int id;
        private boolean paid;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            imageLayout = v.findViewById(R.id.imageLayout);
            shadowLayout = v.findViewById(R.id.shadowLayout);
            imageView = v.findViewById(R.id.imageView);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v, id, paid);
            // The bounce plays on a later bind of the current shape, not in this click handler.
            isSelected = true;
        }
    }


    public ShapesAdapter(Context c, int colorAccent,
                         ArrayList<Integer> shapeIdList, ArrayList<Integer> drawableIdList,
                         ArrayList<Boolean> shapePaidList, int currentShapeId) {
        this.mContext = c;
        this.currentShapeId = currentShapeId;
        this.colorAccent = colorAccent;
        this.isSelected = false;

        this.shapeIdList = shapeIdList;
        this.drawableIdList = drawableIdList;
        this.shapePaidList = shapePaidList;

        interpolator = new BounceInterpolator(0.4, 20);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        animation.setInterpolator(interpolator);

        // getDimension returns pixels as a float, and the cast drops the fraction.
        int size = (int)mContext.getResources().getDimension(R.dimen.recyclerview_color_size);
        int size_mini = (int)mContext.getResources().getDimension(R.dimen.recyclerview_color_size_mini);
        layoutParams = new RelativeLayout.LayoutParams(size_mini, size_mini);
        layoutParamsSelected = new RelativeLayout.LayoutParams(size, size);
    }

    /**
     * Does not notify; sizes and shadows change only after the caller triggers a rebind.
     */
    public void setCurrentShapeId(int id) {
        this.currentShapeId = id;
    }

    @Override
    public ShapesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_shape_image, parent, false);
        ShapesAdapter.ViewHolder vh = new ShapesAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ShapesAdapter.ViewHolder holder, final int position) {
        holder.id = shapeIdList.get(position);
        holder.paid = shapePaidList.get(position);

        // The drawable is fetched again on every bind, so a recycled holder never keeps the
        // previous icon.
        Drawable icon = AppCompatResources.getDrawable(mContext, drawableIdList.get(position));
        if (holder.paid) {
            // SRC_IN paints the accent color over the icon's own shape, keeping its transparency;
            // the lego shape id is left in its own colors.
            if (holder.id != ShapeBoardView.SHAPE_LEGO_ID) icon.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            holder.imageView.setImageDrawable(icon);
        } else {
            holder.imageView.setImageDrawable(icon);
        }

        if (holder.id == currentShapeId) {
            holder.imageLayout.setLayoutParams(layoutParamsSelected);
            holder.shadowLayout.setVisibility(View.GONE);
            // The flag is cleared only here, so after a click it waits until a bind reaches the
            // current shape.
            if (isSelected) {
                holder.imageView.startAnimation(animation);
                isSelected = false;
            }
        } else {
            holder.imageLayout.setLayoutParams(layoutParams);
            holder.shadowLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return shapeIdList.size();
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
