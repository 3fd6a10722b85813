/*
 * Does the same annotation-driven filling for any object, with the layout inflater, arguments and
 * extras passed in rather than read from an activity. inject needs a root view, which
 * inflateLayout can produce from a ContentView id. inject then fills ViewId fields from that root,
 * Argument fields from args and Extra fields from extras, in that order. Fields are gathered from
 * the object's class and every superclass below Object.
 */
package com.dranevex.inject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class FragmentInjector {

    /**
     * Returns null when the class has no ContentView. With attachToRoot false, container only
     * supplies layout parameters and the returned view is not added to it.
     */
    public static View inflateLayout(Object target, LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        Class clazz = target.getClass();
        if (clazz.isAnnotationPresent(ContentView.class)) {
            ContentView contentView = (ContentView) clazz.getAnnotation(ContentView.class);
            if (contentView.layoutId() <= 0) {
                throw new IllegalArgumentException("The layout id is invalid.");
            }
            root = inflater.inflate(contentView.layoutId(), container, false);
        }
        return root;
    }

    // Declared fields of the target's class hierarchy, stopping at Object.
    private static List<Field> collectFields(Object target) {
        List<Field> fields = new LinkedList<Field>();

        Class clazz = target.getClass();
        while (!clazz.equals(Object.class)) {
            for (Field field : clazz.getDeclaredFields()) {
                fields.add(field);
            }
            clazz = clazz.getSuperclass();
        }
        return fields;
    }

    /**
     * A null bundle skips all Argument fields; a missing key stores null.
     */
    private static void injectArguments(Object target, Bundle bundle) {
        if (bundle == null) {
            return;
        }

        List<Field> fields = collectFields(target);
        for (Field field : fields) {
            if (field.isAnnotationPresent(Argument.class)) {
                Argument argument = field.getAnnotation(Argument.class);
                String key = argument.key();
                if (TextUtils.isEmpty(key)) {
                    throw new IllegalArgumentException("The argument key is invalid.");
                }

                // Only IllegalAccessException is caught here; a value of the wrong type, or null
                // into a primitive field, throws IllegalArgumentException out of inject.
                try {
                    field.setAccessible(true);
                    field.set(target, bundle.get(key));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * root must be non-null whenever any ViewId field exists, since each lookup goes through
     * root.findViewById; an unknown id stores null.
     */
    private static void injectViews(Object target, View root) {
        List<Field> fields = collectFields(target);
        for (Field field : fields) {
            if (field.isAnnotationPresent(ViewId.class)) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                int id = viewId.viewId();
                if (id <= 0) {
                    throw new IllegalArgumentException("The view id is invalid");
                }

                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(id));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("The view id is invalid.", e);
                }
            }
        }
    }

    /**
     * If one field carries both Argument and Extra, the extra value is written last and wins.
     */
    public static void inject(Object target, View root, Bundle savedInstanceState, Bundle args, Bundle extras) {
        injectViews(target, root);
        injectArguments(target, args);
        injectExtras(target, extras);
    }

    /**
     * Mirrors injectArguments for Extra fields; a null bundle returns without touching them.
     */
    private static void injectExtras(Object target, Bundle bundle) {
        if (bundle == null) {
            return;
        }

        List<Field> fields = collectFields(target);
        for (Field field : fields) {
            if (field.isAnnotationPresent(Extra.class)) {
                Extra extra = field.getAnnotation(Extra.class);
                String key = extra.key();
                if (TextUtils.isEmpty(key)) {
                    throw new IllegalArgumentException("The extra key is invalid.");
                }

                try {
                    field.setAccessible(true);
                    field.set(target, bundle.get(key));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
