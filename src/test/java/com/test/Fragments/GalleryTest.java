/*
 * Robolectric tests that drive the app's gallery picker from deep links against a fake phone media
 * store. MediaProvider, registered under MediaStore.AUTHORITY, keeps an in-memory SQLite table of
 * files, and addPhoto writes a real small JPEG under external storage and inserts its row, so the
 * gallery reads both rows and files. Each test seeds photos, launches LaunchActivity with a
 * deep_link extra, waits for the grid's adapter count, then picks cells and follows the screen the
 * pick leads to: the image editor and its save screen, an article's zoom screen, a question upload
 * to the stub API server, or a storage permission request. The provider records every cursor it
 * hands out so a test can check afterwards that each was closed.
 */
package com.test.Fragments;

import static com.test.AppRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;

import com.baby.android.R;

import com.stubs.server.ApiServer;
import com.test.AppRule;
import com.test.Activities.LaunchActivity;
import com.test.Utils.ApiClient;
import com.test.Utils.PostArticleFragment;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GalleryTest {
    /**
     * JUnit builds a new rule for each test, so each test launches its own LaunchActivity through
     * app.launch.
     */
    @Rule public AppRule app = new AppRule();


    /** The phone's media store: one table of files, queried with the caller's selection and order. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created in onCreate; since each setupContentProvider call builds a new provider, each
         * test starts with an empty table.
         */
        SQLiteDatabase db;
        /**
         * Every cursor returned by query, in order and never cleared, so a test can assert the
         * gallery closed each one.
         */
        final ArrayList<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // A null cursor factory gives an in-memory database that lives only as long as this
            // provider.
            db = SQLiteDatabase.create(null);
            // The columns are the ones addPhoto fills, except orientation, which stays null for
            // every seeded photo.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, bucket_id INTEGER, bucket_display_name TEXT,"
                    + " _data TEXT, datetaken INTEGER, media_type INTEGER, mime_type TEXT, orientation INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every media URI reads the one table; selection, arguments and
            // order are passed through unchanged, so the gallery's own filtering and its sort by
            // datetaken are applied by SQLite.
            Cursor cursor = db.query("files", projection, selection, args, null, null, order);
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri, so the first insert returns the uri ending in
            // /1; a failed insert yields /-1.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deleting and updating change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 40x30 one-colour JPEG into a folder named after the bucket under external storage
     * and records it as an image row. bucket_id is the bucket's hashCode, so all photos of one
     * bucket share an album id; taken is stored as datetaken, which decides the newest-first order
     * the tests rely on.
     */
    static File addPhoto(MediaProvider media, String bucket, String name, long taken) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), bucket);
        // The result is ignored, so a second photo in an existing folder works.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ContentValues row = new ContentValues();
        row.put("bucket_id", bucket.hashCode());
        row.put("bucket_display_name", bucket);
        row.put("_data", file.getAbsolutePath());
        row.put("datetaken", taken);
        row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put("mime_type", "image/jpeg");
        // Inserts straight into the provider instance rather than through a ContentResolver.
        media.insert(MediaStore.Files.getContentUri("external"), row);
        return file;
    }

    @Test
    public void thePhotoEditLinkPicksAPhotoFromTheGalleryEditsItAndSavesIt() throws Exception {
        // as on a phone, Pictures/ lies under the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Granted up front, so the gallery loads at once instead of asking (compare the last
        // test).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered under the media store authority, so the app's resolver queries reach this
        // provider.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        addPhoto(media, "Family", "older.jpg", 1000L);
        // Taken later (2000 against 1000), so this photo is expected at grid position 0.
        File newest = addPhoto(media, "Family", "newest.jpg", 2000L);

        Intent link = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        link.putExtra("deep_link", "https://www.app.example/photoedit");
        final LaunchActivity activity = app.launch(link);
        // The photoedit link opens the gallery directly as the top screen.
        assertTrue(top(activity) instanceof GalleryFragment);
        final GridView grid = (GridView) top(activity).getView().findViewById(R.id.gridGallery);
        // Albums load asynchronously, so the test polls until both seeded photos are in the
        // adapter.
        AppRule.waitFor("the album's photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        // every page of the media store that was read is closed
        for (Cursor cursor : media.cursors) assertTrue(cursor.isClosed());

        // The newest photo comes first; a tap picks it and closes the single-photo picker.
        View cell = grid.getAdapter().getView(0, null, grid);
        // The id passed is 0; pick below passes the position as the id.
        grid.performItemClick(cell, 0, 0);
        AppRule.idle();
        assertTrue(!(top(activity) instanceof GalleryFragment));
        // The picked photo is handed to the editor as FILE_PATH, and EXTRA_OUTPUT names the file
        // the editor will write.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), edit.getStringExtra(EditImageActivity.FILE_PATH));
        final String output = edit.getStringExtra(EditImageActivity.EXTRA_OUTPUT);

        // Built from the same intent the picker started, so the editor opens the picked photo.
        final ActivityController<EditImageActivity> editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup();
        assertTrue(!editor.get().isFinishing());
        // the colour panel's last item opens the colour picker, whose pick becomes the brush colour
        android.view.ViewGroup editorRoot = (android.view.ViewGroup)
                ((android.view.ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
        // RecyclerView holders exist only after layout, so the tree is laid out before any holder
        // is looked up.
        AppRule.layout(editorRoot);
        // The test relies on the editor's child order: 0 is the drawing view (with brushColor and
        // edits), 1 the colour panel, 2 the sticker area.
        android.support.v7.widget.RecyclerView panel = (android.support.v7.widget.RecyclerView) editorRoot.getChildAt(1);
        panel.scrollToPosition(panel.getAdapter().getItemCount() - 1);
        // Laid out again after scrolling so the last item has a holder.
        AppRule.layout(editorRoot);
        panel.findViewHolderForAdapterPosition(panel.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.color_panel_more).performClick();
        AppRule.idle();
        android.support.v7.widget.RecyclerView colours = (android.support.v7.widget.RecyclerView)
                ShadowDialog.getLatestDialog().findViewById(R.id.item_picker_recycler_view);
        AppRule.layout(colours);
        // The sixth colour cell is expected to be md_green_600, which the brush colour is compared
        // with next.
        colours.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.color_image_view).performClick();
        // brushColor is private, so reflection reads it.
        java.lang.reflect.Field brush = editorRoot.getChildAt(0).getClass().getDeclaredField("brushColor");
        brush.setAccessible(true);
        assertEquals(editor.get().getResources().getColor(R.color.md_green_600), brush.get(editorRoot.getChildAt(0)));
        // a sticker from the sticker panel is placed on the photo
        clickButton(editor.get().getWindow().getDecorView(), "Stickers");
        AppRule.idle();
        AppRule.layout(editorRoot);
        // The sticker grid sits at child 1 of the first child of the sticker area; its first
        // sticker is picked.
        pick((GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) editorRoot.getChildAt(2)).getChildAt(0)).getChildAt(1), 0);
        java.lang.reflect.Field edits = editorRoot.getChildAt(0).getClass().getDeclaredField("edits");
        edits.setAccessible(true);
        // One edit recorded means the sticker was placed.
        assertEquals(1, ((java.util.List<?>) edits.get(editorRoot.getChildAt(0))).size());
        clickButton(editor.get().getWindow().getDecorView(), "Save");
        // Saving runs in the background, so the test waits for the editor to finish.
        AppRule.waitFor("the saved image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.get().isFinishing();
            }
        });
        assertTrue(new File(output).length() > 0);
        Intent saved = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals("com.xinlan.imageeditlibrary.editimage.SaveImageActivity", saved.getComponent().getClassName());
        assertEquals(output, saved.getStringExtra("path"));

        // The save screen shares the written image through the app's FileProvider.
        android.app.Activity saveScreen = Robolectric.buildActivity(
                com.xinlan.imageeditlibrary.editimage.SaveImageActivity.class, saved).setup().get();
        saveScreen.findViewById(R.id.share).performClick();
        Intent share = shadowOf(saveScreen).getNextStartedActivity();
        // The share intent may come wrapped in a chooser; the wrapped intent is unwrapped before
        // checking.
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) {
            share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.goparento.provider", stream.getAuthority());
        // The shared uri ends with the saved file's name.
        assertEquals(new File(output).getName(), stream.getLastPathSegment());
    }

    /**
     * Builds the cell fresh from the adapter, clicks it with the position as id, then idles so any
     * dialog or screen change it causes has happened.
     */
    private static void pick(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        AppRule.idle();
    }

    @Test
    public void anArticlesFivePhotosFromTheGalleryAreSwipedInTheZoomScreenAndOneIsDeletedAfterConfirming() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Sized 7 so photos[i] is photoi.jpg; index 0 stays unused. photo6 has the latest time, so
        // grid positions 0 to 5 hold photo6 down to photo1.
        File[] photos = new File[7];
        for (int i = 1; i <= 6; i++) photos[i] = addPhoto(media, "Family", "photo" + i + ".jpg", 1000L * i);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        link.putExtra("deep_link", "https://www.app.example/createshort");
        final LaunchActivity activity = app.launch(link);
        // The article screen's image button opens the multi-photo gallery.
        top(activity).getView().findViewById(R.id.select_image).performClick();
        AppRule.idle();
        final GridView grid = (GridView) top(activity).getView().findViewById(R.id.gridGallery);
        AppRule.waitFor("all photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 6;
            }
        });
        // The multi-pick gallery shows ADD in its toolbar.
        assertEquals("ADD", ((TextView) top(activity).getView().findViewById(R.id.toolbar_title_action)).getText().toString());
        // newest first; the sixth pick is over the limit of five and is undone on OK
        for (int i = 0; i < 6; i++) pick(grid, i);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        // ADD returns the picks to the article screen.
        top(activity).getView().findViewById(R.id.toolbar_title_action).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof PostArticleFragment);

        // Opens the zoom screen on the picked photos.
        top(activity).getView().findViewById(R.id.af_view_photo).performClick();
        AppRule.idle();
        View zoom = top(activity).getView();
        TextView count = (TextView) zoom.findViewById(R.id.count_multi_image);
        // Five photos kept: photo6 to photo2, with photo1, the sixth pick, undone.
        assertEquals("1/5", count.getText().toString());
        ((ViewPager) zoom.findViewById(R.id.login_fragment_pager)).setCurrentItem(1);
        assertEquals("2/5", count.getText().toString());
        zoom.findViewById(R.id.delete_server_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        // After deleting the second photo, the count shows the first of the four left.
        assertEquals("1/4", count.getText().toString());

        // the article keeps the four photos left
        zoom.findViewById(R.id.close).performClick();
        AppRule.idle();
        top(activity).getView().findViewById(R.id.af_view_photo).performClick();
        AppRule.idle();
        // The reopened zoom screen gets the article's remaining photo paths as its images
        // argument.
        ArrayList<String> left = top(activity).getArguments().getStringArrayList("images");
        assertEquals(4, left.size());
        // Position 0 (photo6) is kept; position 1 (photo5) was the one deleted.
        assertTrue(left.contains(photos[6].getAbsolutePath()) && !left.contains(photos[5].getAbsolutePath()));
    }

    @Test
    public void aQuestionsPhotoFromTheGalleryIsUploadedBeforeTheQuestionIsPosted() throws Exception {
        // the server keeps this test's uploads in a folder of its own
        File data = Files.createTempDirectory("stub-data").toFile();
        // Set only while the server starts, then cleared.
        System.setProperty("stubs.data.dir", data.getPath());
        ApiServer.start(0);
        System.clearProperty("stubs.data.dir");
        // Points the app's API calls at the server just started.
        ApiClient.baseUrl = ApiServer.exportSetting();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        addPhoto(media, "Family", "rash.jpg", 1000L);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        link.putExtra("deep_link", "https://www.app.example/askquestion");
        LaunchActivity activity = app.launch(link);
        // Signs in before posting the question.
        QuestionsTest.signIn("sana@example.org", "sana123");
        View ask = top(activity).getView();
        ask.findViewById(R.id.select_image).performClick();
        AppRule.idle();
        final GridView grid = (GridView) top(activity).getView().findViewById(R.id.gridGallery);
        AppRule.waitFor("the photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        // Kept to check by identity that picking shows no new dialog.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        pick(grid, 0);
        // no limit is set for this picker, so a pick shows no limit dialog
        assertTrue(ShadowDialog.getLatestDialog() == before);
        top(activity).getView().findViewById(R.id.toolbar_title_action).performClick();
        AppRule.idle();
        assertTrue(top(activity) instanceof AskQuestionFragment);
        // the closed picker no longer listens to the app-wide bus
        java.lang.reflect.Field bus = com.test.Utils.events.EventBus.class.getDeclaredField("listeners");
        bus.setAccessible(true);
        assertTrue(!bus.get(com.test.Utils.events.EventBus.getInstance()).toString().contains("GalleryFragment"));

        ((TextView) ask.findViewById(R.id.question)).setText("Is this rash on my baby's arm normal?");
        ask.findViewById(R.id.faq_submit).performClick();
        // The post goes through the server, so the test polls the feed until the question text
        // appears.
        AppRule.waitFor("the question in the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ApiClient.getJson("api/v1/getfeed").contains("Is this rash on my baby");
            }
        });
        // Exactly one file in the server's uploads folder means the photo was uploaded once.
        assertEquals(1, new File(data, "uploads").list().length);
    }

    @Test
    public void withoutStoragePermissionTheGalleryAsksForItAndLoadsTheAlbumsOnceGranted() throws Exception {
        // No permission is granted here, so the gallery must request it.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        addPhoto(media, "Family", "only.jpg", 1000L);
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        link.putExtra("deep_link", "https://www.app.example/photoedit");
        final LaunchActivity activity = app.launch(link);
        final GridView grid = (GridView) top(activity).getView().findViewById(R.id.gridGallery);
        // Gives a background load time to run; the grid must still be empty without permission.
        Thread.sleep(300);
        AppRule.idle();
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 1 after granting, which
        // should start the album load.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        AppRule.waitFor("the album's photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the given text; it
     * returns the result of the first such button's performClick, keeps searching if that click
     * reports false, and returns false when no button matches.
     */
    private static boolean clickButton(View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickButton(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
