/*
 * A small stand-in for the kankan wheel widget, written from this project's callers (the dialogs
 * CourseWheelDialog, DateDialog and DictionaryDialog), because the library is served by no
 * registry. It is not the library's source.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical list of items with the current one in the middle, drawn as text. A vertical drag
 * moves the current item one step per item height: dragging up shows later items.
 *
 * Changing listeners hear every change of the current item, whether set in code or by a drag.
 * After a new adapter the next setCurrentItem is heard even when the index stays the same, since
 * the item at that index is a new one. Scrolling listeners hear when a drag starts and ends.
 */
public class WheelView extends View {

    private static final int SELECTED_TEXT_COLOR = 0xFF333333;
    private static final int TEXT_COLOR = 0xFFAAAAAA;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private int visibleItems = 5;
    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private boolean adapterChanged = false;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private Paint textPaint;
    private Paint linePaint;
    private int itemHeight;
    private float textBaselineOffset;
    private int touchSlop;

    private float touchStartY;
    private int touchStartItem;
    private boolean scrolling = false;

    /**
     * Only this two-argument constructor exists here, while the library's WheelView also has
     * (Context) and (Context, AttributeSet, int) constructors.
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        textBaselineOffset = -(metrics.ascent + metrics.descent) / 2;
        linePaint = new Paint();
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1, density));
        itemHeight = (int) (40 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Keeps the current index when it still fits the new items, else moves it to the last item,
     * without telling the listeners.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        adapterChanged = true;
        if (adapter != null) {
            currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        // The library wraps an out-of-range index round when the wheel is cyclic, but this stub
        // has no cyclic mode, so it always ignores such an index.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // The library notifies changing listeners only when the index differs; this stub also
        // notifies once after setViewAdapter even when the index stays the same.
        if (index != currentItem || adapterChanged) {
            int oldValue = currentItem;
            currentItem = index;
            adapterChanged = false;
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, oldValue, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        if (viewAdapter != null) {
            for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
                CharSequence text = viewAdapter.getItemText(i);
                if (text != null) {
                    textWidth = Math.max(textWidth, textPaint.measureText(text, 0, text.length()));
                }
            }
        }
        int width = (int) Math.ceil(textWidth) + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        int half = visibleItems / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            textPaint.setColor(i == 0 ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            canvas.drawText(text, 0, text.length(), centerX, centerY + i * itemHeight + textBaselineOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                touchStartItem = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getY() - touchStartY;
                if (!scrolling && Math.abs(distance) > touchSlop) {
                    scrolling = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    int index = touchStartItem - Math.round(distance / itemHeight);
                    index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
                    if (index != currentItem) {
                        setCurrentItem(index);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no fling or settling animation as in the library, so
                // onScrollingFinished comes right on release rather than after the wheel stops
                // moving.
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
