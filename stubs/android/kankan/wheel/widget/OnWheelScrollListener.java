/*
 * A small stand-in for the kankan wheel widget, written from this project's callers (the dialogs
 * CourseWheelDialog, DateDialog and DictionaryDialog), because the library is served by no
 * registry. It is not the library's source.
 */
package kankan.wheel.widget;

/**
 * Told when a drag of the wheel starts and when it ends.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
