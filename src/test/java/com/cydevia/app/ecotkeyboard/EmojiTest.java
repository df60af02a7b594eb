/*
 * Exercises the emoji panel of KeyboardBase through KeyboardHarness. The emoji button puts a panel
 * holding a category spinner and a grid in place of the key view, and the keyboard button swaps
 * the keys back. Tapping a grid item sends the emoji as a content URI that EmojiProvider serves.
 * Each view is measured, laid out and the looper drained by hand, because the spinner reports
 * selections and the grid binds items only after layout. Sending is checked both with an editor
 * app that accepts image/png shares and without one.
 */
package com.cydevia.app.ecotkeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.cydevia.app.ecot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** The emoji panel of KeyboardBase, and sending an emoji to the editor's app. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    private final KeyboardHarness keyboard = new KeyboardHarness();

    @Test
    public void emojiButtonShowsAllEmojisAndCategoriesAndKeyboardButtonSwapsBack() {
        View panel = openPanel();
        RecyclerView recycler = panel.findViewById(R.id.emojiRecycler);
        // While the panel shows, the key view is detached from the window.
        assertNull(keyboard.inputView.getParent());
        // 45 is the full count the first, default category shows; Sports, at spinner position 4,
        // narrows it to 6. Position 0 restores all 45.
        assertEquals(45, recycler.getAdapter().getItemCount());
        // The default screen size gets four columns.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());

        Spinner categories = panel.findViewById(R.id.emojiCategories);
        categories.setSelection(4);
        // Needed after each setSelection, since the spinner only delivers its selection to the
        // grid once laid out and the looper idles.
        layout(panel);
        assertEquals("Sports", categories.getSelectedItem());
        assertEquals(6, recycler.getAdapter().getItemCount());
        categories.setSelection(0);
        layout(panel);
        assertEquals(45, recycler.getAdapter().getItemCount());

        keyboard.click(R.id.keyboardBtn);
        assertNull(panel.getParent());
        // The key view returns to android.R.id.inputArea, the frame InputMethodService puts the
        // input view in.
        assertSame(keyboard.find(android.R.id.inputArea), keyboard.inputView.getParent());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensGetSixColumns() {
        RecyclerView recycler = openPanel().findViewById(R.id.emojiRecycler);
        assertEquals(6, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    }

    @Test
    public void tappedEmojiGoesStraightToTheEditorsAppAsAReadablePng() throws Exception {
        // Registers an activity in com.example.editor, the package the harness sets on its
        // EditorInfo, accepting ACTION_SEND of image/png. This lets the keyboard address the
        // editor's app directly.
        ComponentName share = new ComponentName("com.example.editor", "com.example.editor.Share");
        shadowOf(keyboard.service.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/png");
        shadowOf(keyboard.service.getPackageManager()).addIntentFilterForActivity(share, filter);

        Intent sent = tapEmoji(2);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The share is aimed at the package of the editor being typed into, not at a chooser.
        assertEquals("com.example.editor", sent.getPackage());
        assertEquals("image/png", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sports item 2 is football.png; the URI is the provider's authority followed by the asset
        // name.
        assertEquals("content://com.example.ecotkeyboard/football.png", stream.toString());
        ContentResolver resolver = keyboard.service.getContentResolver();
        assertEquals("image/png", resolver.getType(stream));
        byte[] png = read(keyboard.service.getAssets().open("football.png"));
        // Byte 1 of every PNG signature is 'P', so this confirms the asset is a real PNG before
        // the comparison.
        assertEquals('P', png[1]);
        // The bytes read through the provider must equal the asset's bytes exactly.
        assertArrayEquals(png, read(resolver.openInputStream(stream)));
        // After sending, the keys are back in the input area.
        assertSame(keyboard.find(android.R.id.inputArea), keyboard.inputView.getParent());
    }

    @Test
    public void emojiGoesThroughAChooserWhenTheEditorsAppDoesNotTakeIt() {
        // No app is registered for the share here, so it is wrapped in ACTION_CHOOSER. The inner
        // intent carries no package and still points at the Sports item 0 asset, baseball.png.
        Intent sent = tapEmoji(0);
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent shared = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertNull(shared.getPackage());
        assertEquals(Uri.parse("content://com.example.ecotkeyboard/baseball.png"),
                shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aNameThatIsNoAssetIsNotFound() throws IOException {
        try {
            keyboard.service.getContentResolver()
                    .openInputStream(Uri.parse("content://com.example.ecotkeyboard/missing.png"));
            // Reaching this line means no exception was thrown, so the test fails.
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    /** Shows the Sports emojis and taps the one at that position. */
    private Intent tapEmoji(int position) {
        View panel = openPanel();
        ((Spinner) panel.findViewById(R.id.emojiCategories)).setSelection(4);
        // Lays the panel out again so the grid rebinds to the six Sports items before a child is
        // picked.
        layout(panel);
        // getChildAt indexes laid-out children, which match adapter positions here because the
        // grid is unscrolled.
        final View emoji = ((RecyclerView) panel.findViewById(R.id.emojiRecycler)).getChildAt(position);
        // settle waits for any thread the click starts before the started activity is read.
        KeyboardHarness.settle(new Runnable() { public void run() { emoji.performClick(); } });
        return shadowOf(keyboard.service).getNextStartedActivity();
    }

    private View openPanel() {
        keyboard.click(R.id.emojiBtn);
        View panel = (View) keyboard.find(R.id.emojiRecycler).getParent();
        layout(panel);
        return panel;
    }

    /** Lays the panel out as its window would, so that the spinner reports and the grid binds. */
    private static void layout(View view) {
        // Width is exactly 480 and height at most 800; layout then uses whatever height was
        // measured.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
