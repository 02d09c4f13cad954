package com.test.Utils;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.baby.android.R;
import com.test.AppRule;
import com.test.Activities.LaunchActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScreenshotTest {
    @Rule public AppRule app = new AppRule();


    @Test
    public void aQuestionsShareButtonSharesAScreenshotThroughTheFileProviderInOneChooser() throws Exception {
        // Granted up front so the share path can write to external storage instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        link.putExtra("deep_link", "https://www.app.example/getquestion/q1");
        final LaunchActivity activity = app.launch(link);
        final Fragment question = top(activity);
        final RecyclerView answers = (RecyclerView) question.getView().findViewById(R.id.question_detail_list);
        AppRule.waitFor("the question's first row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.getChildCount() > 0;
            }
        });
        // Drains every activity started while the screen loaded, so the next one read after the
        // tap is the share's.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }

        question.getView().findViewById(R.id.share_question).performClick();
        AppRule.idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.goparento.provider", image.getAuthority());
        // external_files in res/xml/file_paths.xml is the external storage root.
        assertEquals("external_files", image.getPathSegments().get(0));
        // The Uri path is "/external_files/<rest>"; stripping the prefix gives the file's place
        // under the external storage root, and a length above 0 means the file exists and was
        // written (a missing file reports 0).
        assertTrue(new File(Environment.getExternalStorageDirectory(), image.getPath().substring("/external_files/".length())).length() > 0);
        // Any second started activity, such as a second chooser, fails the test here.
        assertNull("a second share sheet", shadowOf(activity).getNextStartedActivity());
    }
}
