/*
 * Drives the photo checklist and its per-row photo screen end to end under Robolectric, playing
 * the camera, the gallery and the checklist's result handling by hand. open clicks a checklist row
 * and builds the photo screen from the intent that the checklist started for result. pick serves a
 * test PNG through a media provider registered under MediaStore's authority and returns it as a
 * gallery result. upload clicks upload, waits for the screen to finish and answers the checklist's
 * pending request. Each row must go through open before upload, because upload consumes the very
 * intent that open only peeked at, and uploads made through the first checklist show up in a
 * second one built later.
 */
package com.dranevex.yixuedai.activity;

import static com.dranevex.yixuedai.activity.Sections.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** Opens the photo screen of a checklist row, as the checklist starts it. */
    private static UploadImageActivity open(UploadInfoActivity checklist, int row) {
        checklist.findViewById(row).performClick();
        // Peeking leaves this intent in the checklist's queue, so upload can later take it with
        // getNextStartedActivityForResult and reply to that same request.
        Intent intent = shadowOf(checklist).peekNextStartedActivityForResult().intent;
        // setup runs create, start and resume with the checklist's intent, so its extras, such as
        // the stored image's url, reach the screen.
        return Robolectric.buildActivity(UploadImageActivity.class, intent).setup().get();
    }

    /** Picks a picture from the gallery (a content address of the media provider) and checks its preview. */
    private static void pick(UploadImageActivity screen) throws Exception {
        // Set before the provider is registered; the test later expects the screen's chosen path
        // to equal this file path.
        Sections.Device.picture = Sections.png().getPath();
        Robolectric.setupContentProvider(Sections.Device.class, MediaStore.AUTHORITY);
        screen.findViewById(R.id.pick_image_button).performClick();
        // Taking the gallery intent, rather than peeking at it, empties the queue so that the next
        // intent read is the camera's.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The registered provider resolves the returned content address, so the preview is decoded
        // from the test PNG.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        assertTrue(screen.imagePreview.getDrawable() instanceof BitmapDrawable);
    }

    /** Uploads the chosen photo and hands the screen's result back to the checklist. */
    private static void upload(UploadInfoActivity checklist, UploadImageActivity screen) throws Exception {
        screen.findViewById(R.id.upload_button).performClick();
        // The upload ends asynchronously, so the result code is read only once the screen has
        // called finish.
        Stand.waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent started = shadowOf(checklist).getNextStartedActivityForResult().intent;
        // A null data intent is enough, because the checklist's success toast comes from its own
        // handling of RESULT_OK for that row.
        shadowOf(checklist).receiveResult(started, Activity.RESULT_OK, null);
    }

    /** The photo flags from imageData and from results: take or pick, preview, upload, show again, close; help. */
    @Test
    public void takesPicksUploadsAndClosesSection() throws Exception {
        Sections.openApplication("13800136401");
        UploadInfoActivity checklist = Robolectric.buildActivity(UploadInfoActivity.class).setup().get();
        UploadImageActivity front = open(checklist, R.id.identity_front_layout);
        assertEquals("身份证正面", text(front.findViewById(R.id.title_name)));
        // With no photo chosen yet, upload only shows a toast asking for one.
        front.findViewById(R.id.upload_button).performClick();
        assertEquals("请拍照或从相册选择照片", ShadowToast.getTextOfLatestToast());

        // The device's camera: an app that answers ACTION_IMAGE_CAPTURE and writes to EXTRA_OUTPUT in DCIM.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        // Without an activity that resolves ACTION_IMAGE_CAPTURE, the take-photo button would have
        // nothing to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The photo file that the screen names in EXTRA_OUTPUT lies in DCIM, and Files.copy below
        // fails unless its folder exists.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        front.findViewById(R.id.take_photo_button).performClick();
        Intent shot = shadowOf(front).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Standing in for the camera, the test writes the PNG to the exact file the screen asked
        // for, replacing any empty file the screen may have made there.
        Files.copy(Sections.png().toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(front).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(front.imagePreview.getDrawable() instanceof BitmapDrawable);
        upload(checklist, front);
        assertEquals("身份证正面上传成功", ShadowToast.getTextOfLatestToast());

        // A new checklist instance reads the upload state afresh, and its labels fill in later,
        // hence the wait.
        UploadInfoActivity again = Robolectric.buildActivity(UploadInfoActivity.class).setup().get();
        Stand.waitUntil(() -> text(again.findViewById(R.id.identity_front_label)).equals("身份证正面(已上传)"));
        assertEquals("身份证反面(待上传)", text(again.findViewById(R.id.identity_back_label)));
        // Submitting while the back of the ID is still missing is refused with a toast that names
        // that photo.
        again.findViewById(R.id.submit_info_button).performClick();
        assertEquals("请上传身份证反面照片", ShadowToast.getTextOfLatestToast());
        for (int row : new int[]{R.id.identity_back_layout, R.id.bank_front_layout}) {
            UploadImageActivity screen = open(again, row);
            pick(screen);
            // a camera left without a photo keeps the picked one
            screen.findViewById(R.id.take_photo_button).performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            // The cancelled camera result leaves applyImage.imagePath at the picked gallery file.
            assertEquals(Sections.Device.picture, screen.applyImage.imagePath);
            upload(again, screen);
        }

        UploadImageActivity shown = open(again, R.id.identity_front_layout);
        // A row that is already uploaded hands the screen the stored image's address in the url
        // extra, and that address is fetched directly below.
        String address = shown.getIntent().getStringExtra("url");
        // Volley's ImageLoader hands its answers on after a delay of the main looper's clock.
        Stand.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.imagePreview.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(40, ((BitmapDrawable) shown.imagePreview.getDrawable()).getBitmap().getWidth());
        byte[] stored = new URL(address).openStream().readAllBytes();
        // Bytes 1 to 3 of every PNG file spell PNG after the leading 0x89 byte, so this checks
        // that the address serves PNG data.
        assertEquals("PNG", new String(stored, 1, 3, "US-ASCII"));

        again.findViewById(R.id.detail_image).performClick();
        Intent help = shadowOf(again).getNextStartedActivity();
        assertEquals("拍照说明", text(Robolectric.buildActivity(UploadDetailActivity.class, help).setup().get().findViewById(R.id.title_name)));

        // The listener is registered before the click, so the event posted on submit is caught.
        Sections.Events events = Sections.Events.listen();
        again.findViewById(R.id.submit_info_button).performClick();
        assertTrue(events.saw(MyEvent.EventType.UploadInfoActivity));
        assertEquals("所有照片上传完毕", ShadowToast.getTextOfLatestToast());
        // With all three photos uploaded, submit posts the event, shows a toast, finishes the
        // checklist and stores "0" under uploadInfo_complete.
        assertTrue(again.isFinishing());
        assertEquals("0", SharedData.getString("uploadInfo_complete"));
    }
}
