/*
 * A small stand-in for the kankan wheel widget, written from this project's callers (the dialogs
 * CourseWheelDialog, DateDialog and DictionaryDialog), because the library is served by no
 * registry. It is not the library's source.
 */
package kankan.wheel.widget;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
