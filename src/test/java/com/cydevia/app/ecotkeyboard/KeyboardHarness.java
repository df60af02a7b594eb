package com.cydevia.app.ecotkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.Button;
import android.widget.EditText;

import com.cydevia.app.ecot.R;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashSet;
import java.util.Set;

/**
 * The keyboard as Android runs it: KeyboardBase created as a service, started on a real EditText
 * (doStartInput builds its keyboards), its input view set in its own window, and keys pressed as
 * KeyboardView reports them: onPress, onKey, onRelease. Background work is waited for, bounded.
 */
class KeyboardHarness {

    final Activity editor = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    final EditText editText = new EditText(editor);
    final KeyboardBase service = Robolectric.buildService(KeyboardBase.class).create().get();
    final View inputView;
    final KeyboardView keyboardView;
    /** When set, run by the editor's connection each time the text before the cursor is read. */
    volatile Runnable afterTextRead;

    KeyboardHarness() {
        editor.setContentView(editText);
        editText.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        // Wraps the EditText's own connection (not mutable) so that tests can run code right after
        // the text before the cursor is read.
        InputConnection connection = new InputConnectionWrapper(editText.onCreateInputConnection(editorInfo), false) {
            @Override
            public CharSequence getTextBeforeCursor(int n, int flags) {
                CharSequence text = super.getTextBeforeCursor(n, flags);
                if (afterTextRead != null) {
                    afterTextRead.run();
                }
                return text;
            }
        };
        // Set once onCreateInputConnection has filled editorInfo. This is the package the emoji
        // intent is aimed at.
        editorInfo.packageName = "com.example.editor";
        // doStartInput is hidden, so it is called by reflection. false means a first start, not a
        // restart.
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, service, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, editorInfo),
                ClassParameter.from(boolean.class, false));
        // Created only after doStartInput, whose keyboards this view shows.
        inputView = service.onCreateInputView();
        service.setInputView(inputView);
        keyboardView = inputView.findViewById(R.id.keyboard);
    }

    void type(String text) {
        for (char c : text.toCharArray()) {
            press(c);
        }
    }

    /**
     * The three calls run in KeyboardView's order, each settled so that one step's background work
     * ends before the next begins.
     */
    void press(final int code) {
        settle(new Runnable() { public void run() { service.onPress(code); } });
        settle(new Runnable() { public void run() { service.onKey(code, new int[] {code}); } });
        settle(new Runnable() { public void run() { service.onRelease(code); } });
    }

    /** Finds a view in the input method's window, where the keys or the emoji panel are shown. */
    View find(int id) {
        // The service's window is a dialog; the keys and the emoji panel sit in that dialog's
        // decor view.
        return service.getWindow().getWindow().getDecorView().findViewById(id);
    }

    void click(final int id) {
        settle(new Runnable() { public void run() { find(id).performClick(); } });
    }

    String text() {
        return editText.getText().toString();
    }

    String button(int id) {
        return ((Button) inputView.findViewById(id)).getText().toString();
    }

    /** The label of the keyboard's first key, which tells the layouts apart. */
    CharSequence firstKey() {
        Keyboard keyboard = keyboardView.getKeyboard();
        return keyboard.getKeys().get(0).label;
    }

    /**
     * Runs the action, then waits (bounded) for the threads it started, and the threads those
     * start, and for the main looper's posts.
     */
    static void settle(Runnable action) {
        // Snapshots the threads already running, so that only threads started by the action are
        // joined.
        Set<Thread> seen = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        // Repeats until a pass finds no new thread, which also catches threads started by joined
        // ones. Each join waits at most 10 s; a thread still running after that counts as seen and
        // is not waited for again.
        for (boolean more = true; more; ) {
            more = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (seen.add(thread)) {
                    more = true;
                    try {
                        thread.join(10000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // Idled last, so that anything the background threads posted to the main looper also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
