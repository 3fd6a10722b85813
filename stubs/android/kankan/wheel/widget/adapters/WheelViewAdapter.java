/*
 * A small stand-in for the kankan wheel widget, written from this project's callers (the dialogs
 * CourseWheelDialog, DateDialog and DictionaryDialog), because the library is served by no
 * registry. It is not the library's source.
 */
package kankan.wheel.widget.adapters;

/**
 * The items a WheelView shows, as text.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * The library's interface has no getItemText and asks for item views instead; its text
     * adapters keep getItemText protected.
     */
    CharSequence getItemText(int index);
}
