package com.x32.pixel.color.number.coloring.book.helper;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a horizontal list: top before the first item, between before every other item, and
 * end after the last one.
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int top;
    private final int between;
    private final int end;

    public HorizontalSpaceItemDecoration(int top, int between, int end) {
        this.top = top;
        this.between = between;
        this.end = end;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? top : between;
        if (position == state.getItemCount() - 1) {
            outRect.right = end;
        }
    }
}
