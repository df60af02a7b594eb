/*
 * Types into a real EditText through KeyboardHarness and checks what KeyboardBase writes. It
 * covers one-shot shift from the start, the layout-switching keys, and delete over letters, spaces
 * and selections. It also checks that the word before the cursor is rebuilt into composing text
 * after a delete. One test releases delete while the rebuild thread is reading, to show the two
 * together remove only one letter.
 */
package com.cydevia.app.ecotkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.view.inputmethod.BaseInputConnection;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typing through KeyboardBase as the input method. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardBaseTest {

    private final KeyboardHarness keyboard = new KeyboardHarness();

    @Test
    public void typesTextWithOneShotShiftFromTheStart() {
        // Shift is on before any typing and lasts one letter: "hi there" becomes "Hi there" and
        // shift is off afterwards.
        assertTrue(keyboard.keyboardView.isShifted());
        keyboard.type("hi there");
        assertEquals("Hi there", keyboard.text());
        assertFalse(keyboard.keyboardView.isShifted());

        keyboard.press(' ');
        // Pressing shift turns one-shot shift back on, so "ab" becomes "Ab".
        keyboard.press(Keyboard.KEYCODE_SHIFT);
        assertTrue(keyboard.keyboardView.isShifted());
        keyboard.type("ab");
        assertEquals("Hi there Ab", keyboard.text());
    }

    @Test
    public void layoutKeysSwitchKeyboardsAndSymbolKeysType() {
        // The test expects code 1001 to show a layout whose first key is "1", 1000 one starting
        // with "~", and 1002 the letters starting with "q". The symbol keys type their own
        // characters, giving "@~".
        keyboard.press(1001);
        assertEquals("1", keyboard.firstKey());
        keyboard.press('@');
        keyboard.press(1000);
        assertEquals("~", keyboard.firstKey());
        keyboard.press('~');
        keyboard.press(1002);
        assertEquals("q", keyboard.firstKey());
        assertEquals("@~", keyboard.text());
    }

    @Test
    public void deleteRemovesLetterSpaceOrSelectionAndRebuildsTheWordBeforeTheCursor() {
        keyboard.type("hi");
        keyboard.press(Keyboard.KEYCODE_DELETE);
        // Delete removes the last letter of the composing word, leaving the capital H.
        assertEquals("H", keyboard.text());
        keyboard.type("i ");
        // After "Hi ", delete removes only the space.
        keyboard.press(Keyboard.KEYCODE_DELETE);
        assertEquals("Hi", keyboard.text());

        keyboard.editText.setText("Hello world");
        keyboard.editText.setSelection(6, 11);
        // With "world" selected (6 to 11), delete removes just the selection.
        keyboard.press(Keyboard.KEYCODE_DELETE);
        assertEquals("Hello ", keyboard.text());

        keyboard.editText.setText("Hello world");
        keyboard.editText.setSelection(5);
        // With the cursor after "Hello", delete removes "o". The typed "p" then lands at the
        // cursor, and the composing span starting at 0 shows that "Hell" was rebuilt into
        // composing text before "p" joined it.
        keyboard.press(Keyboard.KEYCODE_DELETE);
        assertEquals("Hell world", keyboard.text());
        keyboard.type("p");
        assertEquals("Hellp world", keyboard.text());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(keyboard.editText.getText()));
    }

    @Test
    public void deleteReleasedWhileTheWordIsStillBeingRebuiltRemovesOneLetter() {
        // The key is released while the rebuild thread that onKey started has just read the word.
        keyboard.type("hello");
        // The hook counts down once the rebuild thread has read the text, then holds that thread
        // for 500 ms so the release arrives mid-rebuild.
        final CountDownLatch read = new CountDownLatch(1);
        keyboard.afterTextRead = new Runnable() {
            public void run() {
                read.countDown();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        KeyboardHarness.settle(new Runnable() {
            public void run() {
                keyboard.service.onPress(Keyboard.KEYCODE_DELETE);
                keyboard.service.onKey(Keyboard.KEYCODE_DELETE, new int[] {Keyboard.KEYCODE_DELETE});
                try {
                    // The wait is bounded; onRelease is sent only after the text was read, forcing
                    // release and rebuild to overlap.
                    read.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                keyboard.service.onRelease(Keyboard.KEYCODE_DELETE);
            }
        });
        // "hello" was typed as "Hello", so a single delete must give "Hell", not "Hel".
        assertEquals("Hell", keyboard.text());
    }

    @Test
    public void letterTypedOverSelectionReplacesIt() {
        keyboard.editText.setText("hello world");
        keyboard.editText.setSelection(3, 8);
        keyboard.press('X');
        // The selection 3 to 8 is "lo wo", so X replaces it: "hel" + "X" + "rld".
        assertEquals("helXrld", keyboard.text());
    }

    @Test
    public void twoSpacesGiveAPeriodAndDoneFinishesTheWord() {
        keyboard.type("hi  ");
        // Two spaces become a period followed by spaces; the regex accepts any number of trailing
        // spaces. Shift comes back on for the next sentence.
        assertTrue(keyboard.text().matches("Hi\\. +"));
        assertTrue(keyboard.keyboardView.isShifted());
        keyboard.type("ok");
        assertTrue(keyboard.text().matches("Hi\\. +Ok"));

        // The composing span covers only the last word, "Ok", two characters from the end. DONE
        // then finishes it, so no span remains (-1).
        assertEquals(keyboard.text().length() - 2,
                BaseInputConnection.getComposingSpanStart(keyboard.editText.getText()));
        keyboard.press(Keyboard.KEYCODE_DONE);
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(keyboard.editText.getText()));
    }
}
