/*
 * Robolectric tests cover the job-site video list and photo capture. The video test points the SDK
 * configuration at the stub server's video feed, checks the listing order and duration text, and
 * checks that a tap starts a view intent for the video. The photo test fakes mounted shared
 * storage and a camera app that resolves ACTION_IMAGE_CAPTURE. camera() presses the take-photo
 * item, reads the output uri from the capture intent, optionally writes a file there and returns
 * the chosen result code, so the app finds what a real camera would leave. backToList returns to
 * the photos page between steps, and the e-mail flow is completed by handing its intent a result.
 */
package app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import app.AppTestBase;
import app.screens.PhotoDetailFragment;
import app.screens.PhotosFragment;

import com.inlinelectric.oetouch.R;
import com.welviro.sdk.NovoSdk;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job-site photos and videos, from their drawer rows.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class PhotoVideoJobsTest extends AppTestBase {

    @Test
    public void videosListTheAccountsVideosAndPlayOne() throws Exception {
        // The feed location is changed before signing in, so the list loaded after the drawer tap
        // comes from the stub server.
        NovoSdk.getConfiguration().setYouTubeVideosUrl(server.getYouTubeVideosUrl());
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_videos);
        waitForText("Bending conduit");
        List<String> texts = visibleTexts(activity);
        // The account's channel link names no video and is left out.
        assertEquals(texts.indexOf("Ordering from the panel schedule") + 2, texts.indexOf("Terminating copper wire"));
        assertEquals(texts.indexOf("Terminating copper wire") + 2, texts.indexOf("Bending conduit"));
        // Durations are worded by length: minutes and seconds, hours, or seconds alone.
        assertTrue(texts.contains("4:13 minutes"));
        assertTrue(texts.contains("1:02:05 hours"));
        assertTrue(texts.contains("45 seconds"));

        // Drains activities started earlier so the intent read after the tap belongs to it.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        HelpAreaJobsTest.tapRow(activity, "Terminating copper wire");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The data uri is the vnd.youtube scheme followed by the video's id.
        assertEquals("vnd.youtube:hlpWireTerm", play.getDataString());
    }

    /** The camera app answers the capture request; a taken photo is written to the given file. */
    private void camera(boolean take) throws Exception {
        // Drains earlier requests so the capture request read below belongs to this menu click.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_take_photo));
        idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT is where the app expects the camera to write the photo, so a taken photo
        // exists only if something is written there.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (take) {
            // The file behind the shared uri (FileProvider's "pictures" root), as the camera writes it.
            File file = new File(Environment.getExternalStorageDirectory(), "Pictures" + output.getPath().substring("/pictures".length()));
            try (OutputStream out = new FileOutputStream(file)) {
                // A few bytes are enough for the file to exist and not be empty.
                out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
        }
        // The data intent is null, so only the result code tells the app whether a photo was
        // taken.
        shadowOf(activity).receiveResult(capture, take ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        idle();
    }

    private void backToList() throws Exception {
        activity.onBackPressed();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the photos page makes sure the next menu click or text lookup acts
                // on the list.
                return activity.getNavigator().getCurrentPage() instanceof PhotosFragment;
            }
        });
    }

    @Test
    public void photosAreTakenDescribedAndEmailed() throws Exception {
        // The device has its shared storage and a camera app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is set to the parent of the public pictures directory, so the
        // "Pictures" folder that camera() writes into is that same directory.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        launchSignedIn("pat.buyer");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "example.camera";
        camera.activityInfo.name = "example.camera.Capture";
        // Registering this resolve info lets a package-manager query for the capture intent find a
        // camera app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        clickDrawerRow(R.id.drawer_photos);
        waitForText(activity.getString(R.string.msg_no_photos));

        // The camera is closed without a photo: nothing is stored.
        camera(false);
        // A cancelled capture leaves the empty-list message in place.
        assertTrue(findViewByText(activity.getWindow().getDecorView(), activity.getString(R.string.msg_no_photos)) != null);

        camera(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A taken photo opens its detail page, which holds the description input.
                return activity.findViewById(R.id.photo_desc_input) != null;
            }
        });
        ((EditText) activity.findViewById(R.id.photo_desc_input)).setText("Panel 3 feeder, north wall");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_send_email));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivityForResult below still
                // returns it.
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("app.feedback@distributor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The description follows a blank line at the end of the mail text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nPanel 3 feeder, north wall"));
        // EXTRA_STREAM carries the photo as an attachment.
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        // Returning RESULT_OK from the mail app is what brings up the sent toast.
        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null);
        idle();
        assertEquals(activity.getString(R.string.toast_photo_sent), ShadowToast.getTextOfLatestToast());

        backToList();
        // A second photo, not yet described or sent, is listed first.
        Thread.sleep(1000);
        camera(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getNavigator().getCurrentPage() instanceof PhotoDetailFragment;
            }
        });
        backToList();
        waitForText(activity.getString(R.string.msg_no_photo_desc));
        List<String> texts = visibleTexts(activity);
        // The undescribed photo's placeholder comes before the first photo's description.
        assertTrue(texts.indexOf(activity.getString(R.string.msg_no_photo_desc)) < texts.indexOf("Panel 3 feeder, north wall"));
    }
}
