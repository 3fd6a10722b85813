/*
 * A small stand-in for the kankan wheel widget, written from this project's callers (the dialogs
 * CourseWheelDialog, DateDialog and DictionaryDialog), because the library is served by no
 * registry. It is not the library's source.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Shows the items of an array, each as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the array throws here, where the library's ArrayWheelAdapter returns
        // null.
        T item = items[index];
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }
        return item == null ? null : item.toString();
    }
}
