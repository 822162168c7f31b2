/*
 * Stand-in for it.moondroid.coverflow.components.ui.containers.FeatureCoverFlow of the
 * moondroid CoverFlow library (not served by any registry). A plain working replacement: the
 * adapter's items in a horizontal row, the current item centred and the others smaller towards
 * the sides. Dragging scrolls, releasing snaps to the nearest item, a tap on an item reports an
 * item click. The scroll listener hears when scrolling starts and where it ends.
 */
package it.moondroid.coverflow.components.ui.containers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;

public class FeatureCoverFlow extends AdapterView<Adapter> {

    public interface OnScrollPositionListener {
        void onScrolledToPosition(int position);

        void onScrolling();
    }

    private static final float SIDE_SCALE_STEP = 0.2f;
    private static final float MIN_SCALE = 0.6f;
    private static final int SNAP_DURATION = 250;

    private Adapter mAdapter;
    private OnScrollPositionListener mOnScrollPositionListener;
    private final SparseArray<View> mActiveViews = new SparseArray<View>();
    private final ArrayList<View> mRecycledViews = new ArrayList<View>();
    private float mPosition = 0f;   // the centred item, fractional while moving
    private int mSpacing = 0;       // distance between item centres
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownPosition;
    private boolean mIsDragging = false;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            recycleAll();
            mPosition = clamp(mPosition);
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    /**
     * Only the view base class uses attrs here, so cover attributes set in layout XML (coverWidth,
     * coverHeight, maxScaleFactor, spacing, reflectionGap and the like) have no effect in this
     * stub. The library's FeatureCoverFlow reads them to size, space and scale its covers. Here
     * the spacing comes from the first measured item (80% of its width, or a third of the view's
     * width before any item is measured), and the scale falls by 0.2 per item of distance, down to
     * 0.6.
     */
    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return mActiveViews.get(getScrollPosition());
    }

    @Override
    public void setSelection(int position) {
        setSelectedItemPosition(position);
    }

    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        mOnScrollPositionListener = listener;
    }

    /**
     * Centres the item at once.
     */
    public void setSelectedItemPosition(int position) {
        stopAnimation();
        mPosition = clamp(position);
        layoutItems();
    }

    /**
     * Scrolls smoothly to centre the item.
     */
    public void scrollToPosition(int position) {
        if (getCount() <= 0) {
            return;
        }
        animateTo(Math.round(clamp(position)));
    }

    /**
     * The centred item's position.
     */
    public int getScrollPosition() {
        return Math.round(clamp(mPosition));
    }

    /**
     * Drops the item views kept for reuse.
     */
    public void clearCache() {
        mRecycledViews.clear();
    }

    public void releaseAllMemoryResources() {
        stopAnimation();
        mRecycledViews.clear();
        mActiveViews.clear();
        removeAllViewsInLayout();
    }

    /**
     * Back to the first item, with all item views made again.
     */
    public void reset() {
        stopAnimation();
        mPosition = 0f;
        recycleAll();
        mRecycledViews.clear();
        requestLayout();
    }

    @Override
    public int getCount() {
        return (mAdapter != null) ? mAdapter.getCount() : 0;
    }

    private float clamp(float position) {
        return Math.max(0f, Math.min(position, getCount() - 1));
    }

    private void recycleAll() {
        for (int i = 0; i < mActiveViews.size(); i++) {
            mRecycledViews.add(mActiveViews.valueAt(i));
        }
        mActiveViews.clear();
        removeAllViewsInLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutItems();
    }

    /**
     * Puts in the views of the items that can be seen, each centred on its place and scaled by its
     * distance from the middle; views that went out of sight are kept for reuse.
     */
    private void layoutItems() {
        int width = getWidth();
        int height = getHeight();
        int count = getCount();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (count <= 0) {
            recycleAll();
            invalidate();
            return;
        }
        int spacing = (mSpacing > 0) ? mSpacing : width / 3;
        int reach = width / (2 * Math.max(1, spacing)) + 2;
        int first = Math.max(0, (int) Math.floor(mPosition) - reach);
        int last = Math.min(count - 1, (int) Math.ceil(mPosition) + reach);

        for (int i = mActiveViews.size() - 1; i >= 0; i--) {
            int position = mActiveViews.keyAt(i);
            if (position < first || position > last) {
                View view = mActiveViews.valueAt(i);
                removeViewInLayout(view);
                mRecycledViews.add(view);
                mActiveViews.removeAt(i);
            }
        }

        for (int position = first; position <= last; position++) {
            View view = mActiveViews.get(position);
            if (view == null) {
                View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
                view = mAdapter.getView(position, convertView, this);
                LayoutParams params = view.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(view, -1, params, true);
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                mActiveViews.put(position, view);
                if (mSpacing <= 0 && view.getMeasuredWidth() > 0) {
                    mSpacing = (int) (view.getMeasuredWidth() * 0.8f);
                    spacing = mSpacing;
                }
            }
            float distance = position - mPosition;
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            int childLeft = (int) (width / 2f + distance * spacing - childWidth / 2f);
            int childTop = (height - childHeight) / 2;
            view.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            float scale = Math.max(MIN_SCALE, 1f - SIDE_SCALE_STEP * Math.abs(distance));
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        invalidate();
    }

    /**
     * The middle item is drawn last, the farthest first.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        Integer[] order = new Integer[childCount];
        for (int k = 0; k < childCount; k++) {
            order[k] = k;
        }
        final float[] distances = new float[childCount];
        for (int k = 0; k < mActiveViews.size(); k++) {
            int index = indexOfChild(mActiveViews.valueAt(k));
            if (index >= 0 && index < childCount) {
                distances[index] = Math.abs(mActiveViews.keyAt(k) - mPosition);
            }
        }
        java.util.Arrays.sort(order, new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(distances[b], distances[a]);
            }
        });
        return order[i];
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    private void animateTo(final int target) {
        stopAnimation();
        if (mOnScrollPositionListener != null) {
            mOnScrollPositionListener.onScrolling();
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(mPosition, target);
        animator.setDuration(SNAP_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPosition = (Float) animation.getAnimatedValue();
                layoutItems();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator != animator) {
                    return;     // cancelled for another move
                }
                mAnimator = null;
                mPosition = target;
                layoutItems();
                if (mOnScrollPositionListener != null) {
                    mOnScrollPositionListener.onScrolledToPosition(target);
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mTouchSlop) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() <= 0) {
            return false;
        }
        int spacing = Math.max(1, (mSpacing > 0) ? mSpacing : getWidth() / 3);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mDownX = event.getX();
                mDownPosition = mPosition;
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mIsDragging = true;
                    mDownX = event.getX();
                    mDownPosition = mPosition;
                    if (mOnScrollPositionListener != null) {
                        mOnScrollPositionListener.onScrolling();
                    }
                }
                if (mIsDragging) {
                    mPosition = clamp(mDownPosition - (event.getX() - mDownX) / spacing);
                    layoutItems();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    animateTo(Math.round(clamp(mPosition)));
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performTap(event.getX(), event.getY());
                }
                mIsDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Reports a click on the nearest item under the tap.
     */
    private void performTap(float x, float y) {
        int tapped = -1;
        float best = Float.MAX_VALUE;
        for (int k = 0; k < mActiveViews.size(); k++) {
            View view = mActiveViews.valueAt(k);
            float halfWidth = view.getWidth() * view.getScaleX() / 2f;
            float halfHeight = view.getHeight() * view.getScaleY() / 2f;
            float centerX = (view.getLeft() + view.getRight()) / 2f;
            float centerY = (view.getTop() + view.getBottom()) / 2f;
            float distance = Math.abs(mActiveViews.keyAt(k) - mPosition);
            if (Math.abs(x - centerX) <= halfWidth && Math.abs(y - centerY) <= halfHeight && distance < best) {
                best = distance;
                tapped = mActiveViews.keyAt(k);
            }
        }
        if (tapped >= 0) {
            performItemClick(mActiveViews.get(tapped), tapped, mAdapter.getItemId(tapped));
        }
    }
}
