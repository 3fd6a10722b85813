/*
 * Steps shared by the application-form tests. openApplication logs a phone in and stores the
 * server's applyId in the static session. call runs one of the app's http requests and blocks
 * until its success answer arrives. submitSection checks everything a saved section leaves behind.
 * Events records the types of events posted on the EventBus from the time it registers until saw()
 * is called. Device is a ContentProvider that answers contacts and media queries with fixed rows,
 * and its picture path is set statically by the tests.
 */
package com.dranevex.yixuedai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.ApplyHttper;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.volley.CommonResponseListener;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;

/** Shared steps of the application-form tests. */
final class Sections {

    /** Logs the student in and has the server make the application (queryAppInfo), saving its applyId as the home screen does. */
    static void openApplication(String phone) throws Exception {
        // The session's user is a static of the app and outlives a test: forget the last one first.
        YiXueDaiApplication.saveUser(null);
        Stand.login(phone);
        // ApplyHttper reads the user saved above. The applyId is then saved so that ids() and the
        // section screens find it.
        YiXueDaiApplication.saveApplyId(call(ApplyHttper::loadApplyInfo).getString("applyId"));
    }

    /**
     * Clicks a section screen's submit button and checks what a saved section does: the screen
     * closes, its event is posted, its toast shown and its "_complete" key stored as "0".
     */
    static void submitSection(Activity activity, int buttonId, MyEvent.EventType type, String toast,
                              String completeKey) throws Exception {
        // Listening starts before the click so that an event posted during the request is kept.
        Events events = Events.listen();
        activity.findViewById(buttonId).performClick();
        // The save request answers asynchronously, and the screen finishes only afterwards.
        Stand.waitUntil(activity::isFinishing);
        assertTrue(events.saw(type));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A saved section leaves "0" under its completeKey in SharedData.
        assertEquals("0", SharedData.getString(completeKey));
    }

    /** The successful answer to a call of the app's http classes. */
    static JSONObject call(Consumer<CommonResponseListener> request) throws Exception {
        // A one-element array lets the anonymous listener hand back its result. Only handleSuccess
        // fills it, so the wait ends only once a success answer arrives.
        final JSONObject[] answer = {null};
        request.accept(new CommonResponseListener(null, null) {
            @Override
            public void handleSuccess(JSONObject response) {
                answer[0] = response;
            }
        });
        Stand.waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** The ids a section's body carries. */
    static String ids() {
        // Gives a JSON fragment without braces, such as "applyId":"A1","studentUUId":"U1", for
        // joining into a section body. It needs a saved applyId and a logged-in user.
        return "\"applyId\":\"" + YiXueDaiApplication.getApplyId() + "\",\"studentUUId\":\""
                + YiXueDaiApplication.getCurrentUser().studentUUId + "\"";
    }

    /** A real PNG file, as the camera or the gallery leaves one. */
    static File png() throws Exception {
        // The temp file receives a 40×30 RGB image, so code that decodes it sees a real PNG.
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The MyEvents posted on the bus while it listens. */
    public static class Events {
        /**
         * Event types in the order they were posted, duplicates kept.
         */
        private final List<MyEvent.EventType> seen = new ArrayList<MyEvent.EventType>();

        static Events listen() {
            Events events = new Events();
            EventBus.getDefault().register(events);
            return events;
        }

        /**
         * greenrobot EventBus calls public methods named onEvent by convention, so every MyEvent
         * posted while registered lands here.
         */
        public void onEvent(MyEvent<?> event) {
            seen.add(event.type);
        }

        boolean saw(MyEvent.EventType type) {
            // Unregistering happens before the check, so saw is meant to be called once. Events
            // posted after it are not recorded.
            EventBus.getDefault().unregister(this);
            return seen.contains(type);
        }
    }

    /** The device's contacts and media providers: contact 7 "张三" with one number, every picture at {@link #picture}. */
    public static class Device extends ContentProvider {
        /**
         * Static, so a test sets it before the app queries media. Every media row returns this
         * same path in "_data".
         */
        static String picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "data1", "_data"});
            // A "media" authority gets one picture row. A contacts path, or a first selection arg
            // of "7", gets the contact row. Any other query gets an empty cursor with the same
            // columns.
            if (uri.getAuthority().equals("media")) {
                cursor.addRow(new Object[]{5, null, null, picture});
            } else if (uri.getPath().startsWith("/contacts/") || "7".equals(args[0])) {
                cursor.addRow(new Object[]{7, "张三", "138-0013-8001", null});
            }
            return cursor;
        }

        /**
         * Only query matters here. The other operations do nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
