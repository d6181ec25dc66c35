/*
 * Draws a horizontal divider below each visible child of a RecyclerView, using a system drawable
 * loaded once in the constructor.
 */
package it.mivatra.welfarebari.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright);
    }

    /**
     * Runs after the children are drawn, so the divider paints over them, and no space is reserved
     * because getItemOffsets is not overridden. Example: width 1080, paddings 16 and 16, child
     * bottom 200 and margin 8 give bounds 16, 208, 1064, and 208 plus the drawable's intrinsic
     * height.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();

        // Only attached children are visited, so dividers are drawn only for rows currently laid
        // out.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount;i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int dividerTop = child.getBottom() + params.bottomMargin;
            int dividerBottom = dividerTop + mDivider.getIntrinsicHeight();

            mDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            mDivider.draw(c);
        }
    }
}
