/*
 * Tests the recipe form on the main screen's fifth page. Each test signs in or not, opens the page
 * through open, fills and submits the form through send and attaches images through attach, then
 * reads back what landed under Users with Screens.value. setUp points the storage.dir system
 * property at a temporary folder and registers Gallery as the gallery content provider, so picked
 * images resolve to rows and uploaded files can be checked on disk. The image bytes are a small
 * PNG registered with the shadow content resolver for each gallery Uri.
 */
package com.norsavel.recipes;

import static com.norsavel.recipes.Screens.node;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.*;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;

/** Sending a recipe, page 4 of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SendRecipeTest {

    /**
     * Ids of the text and action views inside a Material snackbar, looked up from the decor view
     * since the snackbar is not part of the form.
     */
    private static final int SNACK = com.google.android.material.R.id.snackbar_text;
    private static final int SNACK_ACTION = com.google.android.material.R.id.snackbar_action;

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private View form;

    @Before
    public void setUp() {
        Screens.reset();
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        // The property is global to the JVM, which is why tearDown clears it; one test points it
        // at a plain file instead.
        System.setProperty("storage.dir", storage.getRoot().getPath());
        Robolectric.setupContentProvider(Gallery.class, "gallery");
    }

    @After
    public void tearDown() {
        System.clearProperty("storage.dir");
    }

    @Test
    public void publishesRecipeWithImageUnderNextUsersKey() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("cook@example.com", "secret");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The spinner is expected to list the categories' t values in key order, Soups then Cakes.
        Screens.put("Categories", node("1", node("t", "Soups"), "2", node("t", "Cakes")));
        // Two existing entries under keys 0 and 1 make the new recipe land at key 2.
        Screens.put("Users", node("0", node("t", "A"), "1", node("t", "B")));
        open();
        Spinner spinner = form.findViewById(R.id.spinner);
        assertEquals("Soups Cakes", spinner.getAdapter().getItem(0) + " " + spinner.getAdapter().getItem(1));
        spinner.setSelection(1);

        ShadowActivity.IntentForResult pick = attach("1");
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("100 " + Intent.ACTION_GET_CONTENT + " image/*",
                (pick.requestCode & 0xffff) + " " + get.getAction() + " " + get.getType());
        assertEquals(app.getString(R.string.imageAttached), text(form, R.id.attach_name));

        send("Pie", "Flour", "Bake", "https://youtu.be/abc123");
        String image = (String) Screens.value("Users/2/i");
        // The stored image name starts with the fixed file name followed by the user's uid, and
        // the file under storage.dir must not be empty.
        assertTrue(image.startsWith("attachedPhoto.jpg" + uid));
        assertTrue(new File(storage.getRoot(), "recipes-app.example/usersRecipes/" + image).length() > 0);
        assertEquals(node("t", "Pie", "ing", "<p dir=\"ltr\">Flour</p>\n", "i", image,
                "dir", "<p dir=\"ltr\">Bake</p>\n", "v", "abc123", "uid", uid, "email", "cook@example.com", "cn", "cook",
                "c", 2L), Screens.value("Users/2"));
        // All four fields are emptied after a successful send, so their joined text is empty.
        assertEquals("", text(form, R.id.title) + text(form, R.id.ingredients) + text(form, R.id.directions)
                + text(form, R.id.video));
        assertEquals(app.getString(R.string.publishedsoon), text(main.getWindow().getDecorView(), SNACK));

        View sendButton = form.findViewById(R.id.sendButton);
        // After the send completes, the send button and the attach control are clickable again and
        // the button is back at full alpha.
        assertEquals("true 1.0 true", sendButton.isClickable() + " " + sendButton.getAlpha() + " "
                + form.findViewById(R.id.attach_name).isClickable());
        send("Stew", "Beans", "Simmer", "");
        assertEquals("Stew", Screens.value("Users/3/t"));
        // The second recipe lands at key 3, and its i value differs from the first recipe's.
        assertNotEquals("each recipe keeps its own image", image, Screens.value("Users/3/i"));
    }

    @Test
    public void imageWithoutFilePathAttachesAndFailedUploadGivesControlsBack() throws IOException {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("cook@example.com", "secret");
        open();
        // Covers both cases in which no file path can be read from the picked image, and the
        // attachment must still be accepted.
        attach("0");
        attach("2");
        assertEquals(app.getString(R.string.imageAttached), text(form, R.id.attach_name));
        // newFile creates a plain file, so storage.dir now names a file rather than a folder; the
        // upload is then expected to fail, toast and give the controls back.
        System.setProperty("storage.dir", storage.newFile().getPath());
        send("Pie", "Flour", "Bake", "");
        View sendButton = form.findViewById(R.id.sendButton);
        assertEquals(app.getString(R.string.image_not_uploaded) + " true 1.0 true", ShadowToast.getTextOfLatestToast()
                + " " + sendButton.isClickable() + " " + sendButton.getAlpha() + " " + form.findViewById(R.id.attach_name).isClickable());
        // A failed upload must leave Users empty.
        assertNull(Screens.value("Users"));
    }

    @Test
    public void leavingWhileSendingStillSavesTheRecipe() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("cook@example.com", "secret");
        ActivityController<MainActivity> screen = open();
        send("Pie", "Flour", "Bake", ""); // no image yet: the form stays filled
        attach("1");
        form.findViewById(R.id.sendButton).performClick();
        // The recipe must still land at Users/0, the first key since reset emptied Users, even
        // though the screen was destroyed before idling.
        screen.pause().stop().destroy(); // before the upload's callbacks run
        Screens.idle();
        assertEquals("Pie", Screens.value("Users/0/t"));
    }

    @Test
    public void missingFieldsShowErrorsThenMissingImageShowsToast() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("cook@example.com", "secret");
        open();
        // A single space in the ingredients still counts as missing, so blank text is rejected
        // like empty text.
        send("", " ", "", "");
        assertEquals(app.getString(R.string.please_enter_recipe), ((EditText) form.findViewById(R.id.title)).getError());
        assertEquals(app.getString(R.string.please_enter_ingredients), ((EditText) form.findViewById(R.id.ingredients)).getError());
        assertEquals(app.getString(R.string.please_enter_instructions), ((EditText) form.findViewById(R.id.directions)).getError());

        send("Pie", "Flour", "Bake", "");
        // Filled fields without an image give a toast asking for one, and nothing is stored.
        assertEquals(app.getString(R.string.please_upload_recipe_image), ShadowToast.getTextOfLatestToast());
        assertNull(Screens.value("Users"));
    }

    @Test
    public void signedOutGetsSnackbarWhoseActionOpensLogin() {
        // No sign-in here: setUp's reset leaves nobody signed in, so send shows the must-login
        // snackbar instead of saving.
        open();
        send("Pie", "Flour", "Bake", "");
        View decor = main.getWindow().getDecorView();
        assertEquals(app.getString(R.string.mustLogin) + " " + app.getString(R.string.registerNow),
                text(decor, SNACK) + " " + text(decor, SNACK_ACTION));

        decor.findViewById(SNACK_ACTION).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(Screens.value("Users"));
    }

    /** The picked image's row: its file path (image 0: no cursor, image 2: no path column). */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().equals("/0")) return null;
            // Image 2 gets only an _id column, so a lookup of the data column finds none; other
            // images get the data column with a fixed path.
            MatrixCursor cursor = new MatrixCursor(new String[] {uri.getPath().equals("/2") ? "_id" : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {"/sdcard/DCIM/pie.png"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ActivityController<MainActivity> open() {
        // setup drives the activity through create, start and resume to visible, so the pager and
        // its fragments exist before the page is switched.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = screen.get();
        Screens.idle();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        Screens.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the SendRecipeFragment; form stays as it was if no such fragment
            // is attached.
            form = f instanceof SendRecipeFragment ? f.getView() : form;
        }
        return screen;
    }

    /** Picks gallery image n, a PNG, in the chooser that attach opens. */
    private ShadowActivity.IntentForResult attach(String n) {
        form.findViewById(R.id.attach_name).performClick();
        // The click must have started an activity for result; its intent is passed back to
        // receiveResult so the result reaches the same request.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Uri image = Uri.parse("content://gallery/" + n);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed to PNG gives real image bytes; PNG is lossless, so the
        // quality of 100 has no effect.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // From now on, opening an input stream on this Uri through the content resolver returns
        // these bytes.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        Screens.idle();
        return pick;
    }

    private void send(String title, String ingredients, String directions, String video) {
        ((EditText) form.findViewById(R.id.title)).setText(title);
        ((EditText) form.findViewById(R.id.ingredients)).setText(ingredients);
        ((EditText) form.findViewById(R.id.directions)).setText(directions);
        ((EditText) form.findViewById(R.id.video)).setText(video);
        form.findViewById(R.id.sendButton).performClick();
        // Idles after the click so validation errors, snackbars, toasts and database writes are
        // visible to the caller.
        Screens.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
