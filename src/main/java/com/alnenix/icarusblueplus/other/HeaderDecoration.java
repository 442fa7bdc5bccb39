/*
 * RecyclerView decoration that reserves room above adapter position 0 and paints an inflated view
 * there; the view is never attached to the view tree. getItemOffsets and onDraw both size the view
 * to the list width through measure, so the reserved gap and the drawn height agree. The header's
 * position follows the first item's top. When that item is no longer among the children, no header
 * is drawn.
 */
package com.alnenix.icarusblueplus.other;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header view in space reserved above the first item, scrolling with it at the parallax
 * factor (1 = with the list), and a drop shadow below it.
 * Usage: HeaderDecoration.with(recyclerView).inflate(layout).parallax(1f).dropShadowDp(1).build().
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {
    private final View mView;
    private final float mParallax;
    private final int mShadowSize;
    private final Paint mShadowPaint = new Paint();

    private HeaderDecoration(View view, float parallax, int shadowSize) {
        mView = view;
        mParallax = parallax;
        mShadowSize = shadowSize;
    }

    public static Builder with(RecyclerView recyclerView) {
        return new Builder(recyclerView);
    }

    private void measure(RecyclerView parent) {
        // Layout reruns only when the list width changes, so scrolling does not re-measure the
        // view.
        if (mView.getMeasuredWidth() != parent.getWidth()) {
            // The width is forced to the list width and the height is left to the content. Layout
            // has to follow measure because the system never lays out an unattached view.
            mView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            measure(parent);
            // The gap is the header height plus the shadow: a 120 px header with a 3 px shadow
            // reserves 123 px above the first item.
            outRect.set(0, mView.getMeasuredHeight() + mShadowSize, 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                measure(parent);
                int height = mView.getMeasuredHeight();
                // With parallax 1 the header sits exactly in the gap: a first item at top 123,
                // with a 120 px header and a 3 px shadow, gives 0. With parallax 0.5, the same
                // item at top 23 gives -50 instead of -100, so the header scrolls at half speed.
                float top = (child.getTop() - height - mShadowSize) * mParallax;
                c.save();
                c.translate(0, top);
                mView.draw(c);
                if (mShadowSize > 0) {
                    // The gradient fades from translucent black at the header's bottom edge to
                    // fully transparent, and it is rebuilt on every draw.
                    mShadowPaint.setShader(new LinearGradient(0, height, 0, height + mShadowSize,
                            0x40000000, 0x00000000, Shader.TileMode.CLAMP));
                    c.drawRect(0, height, parent.getWidth(), height + mShadowSize, mShadowPaint);
                }
                c.restore();
                // Only one child can be at position 0, so the search stops at the first match.
                break;
            }
        }
    }

    public static class Builder {
        private final RecyclerView mRecyclerView;
        private View mView;
        private float mParallax = 1f;
        /**
         * Defaults are parallax 1 and no shadow.
         */
        private int mShadowSize = 0;

        private Builder(RecyclerView recyclerView) {
            mRecyclerView = recyclerView;
        }

        public Builder inflate(@LayoutRes int layoutRes) {
            mView = LayoutInflater.from(mRecyclerView.getContext()).inflate(layoutRes, mRecyclerView, false);
            return this;
        }

        public Builder parallax(float parallax) {
            mParallax = parallax;
            return this;
        }

        public Builder dropShadowDp(int dp) {
            // Converts dp to pixels by the screen density and truncates: 1 dp at density 2.625
            // gives 2 px.
            mShadowSize = (int) (dp * mRecyclerView.getResources().getDisplayMetrics().density);
            return this;
        }

        public HeaderDecoration build() {
            // inflate has to be called before build, because the decoration draws whatever view
            // inflate set.
            return new HeaderDecoration(mView, mParallax, mShadowSize);
        }
    }
}
