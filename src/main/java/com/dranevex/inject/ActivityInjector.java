/*
 * Fills an activity's annotated members by reflection. inject sets the layout from a class-level
 * ContentView id, then stores in each ViewId field the view found by that id, then stores in each
 * Extra field the intent extra under its key. Fields come from the concrete class and each
 * superclass up to, but not including, Activity.
 */
package com.dranevex.inject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class ActivityInjector {

    /**
     * The layout goes first, because findViewById searches the content view that injectLayout
     * sets.
     */
    public static void inject(Activity activity) {
        injectLayout(activity);
        injectViews(activity);
        injectExtras(activity);
    }

    private static void injectExtras(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        // With no intent or no extras, every Extra field stays untouched; a key missing from the
        // bundle sets the field to null.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        List<Field> fields = collectFields(activity);
        for (Field field : fields) {
            if (field.isAnnotationPresent(Extra.class)) {
                Extra extra = field.getAnnotation(Extra.class);
                String key = extra.key();
                if (TextUtils.isEmpty(key)) {
                    throw new IllegalArgumentException("The extra key is invalid.");
                }

                // Any failure, such as a value of the wrong type, is printed and only that field
                // is skipped.
                try {
                    field.setAccessible(true);
                    field.set(activity, bundle.get(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Declared fields of the activity's class hierarchy, stopping at Activity itself.
    private static List<Field> collectFields(Activity activity) {
        List<Field> fields = new LinkedList<Field>();

        Class clazz = activity.getClass();
        while (!clazz.equals(Activity.class)) {
            for (Field field : clazz.getDeclaredFields()) {
                fields.add(field);
            }
            clazz = clazz.getSuperclass();
        }

        return fields;
    }

    private static void injectViews(Activity activity) {
        List<Field> fields = collectFields(activity);
        for (Field field : fields) {
            if (field.isAnnotationPresent(ViewId.class)) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                int id = viewId.viewId();
                // Zero or negative ids are rejected before lookup; an id not found in the layout
                // stores null.
                if (id <= 0) {
                    throw new IllegalArgumentException("The view id is invalid.");
                }

                try {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(id));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("The view id is invalid.", e);
                }
            }
        }
    }

    private static void injectLayout(Activity activity) {
        Class clazz = activity.getClass();
        // ContentView is not marked Inherited, so only the concrete class's own annotation counts;
        // without it no layout is set.
        if (clazz.isAnnotationPresent(ContentView.class)) {
            ContentView contentView = (ContentView) clazz.getAnnotation(ContentView.class);
            if (contentView.layoutId() <= 0) {
                throw new IllegalArgumentException("The layout id is invalid.");
            }
            activity.setContentView(contentView.layoutId());
        }
    }

}
