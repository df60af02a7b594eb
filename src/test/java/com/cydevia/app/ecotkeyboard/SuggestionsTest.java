/*
 * Types into KeyboardBase through KeyboardHarness and checks the three suggestion buttons and
 * autocorrect on space. A prefix fills the buttons in order, and a tapped suggestion replaces the
 * word, adds a space and clears the buttons. Space turns a known misspelling into its correction.
 */
package com.cydevia.app.ecotkeyboard;

import static org.junit.Assert.assertEquals;

import android.inputmethodservice.Keyboard;

import com.cydevia.app.ecot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Suggestions and autocorrect while typing on KeyboardBase. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    private final KeyboardHarness keyboard = new KeyboardHarness();

    @Test
    public void suggestionsFillTheButtonsAndSpaceAutocorrects() {
        keyboard.type("wh");
        assertEquals("What", keyboard.button(R.id.autoCompleteBtnOne));
        assertEquals("When", keyboard.button(R.id.autoCompleteBtnTwo));
        assertEquals("Where", keyboard.button(R.id.autoCompleteBtnThree));

        keyboard.click(R.id.autoCompleteBtnTwo);
        assertEquals("When ", keyboard.text());
        assertEquals("", keyboard.button(R.id.autoCompleteBtnOne));

        keyboard.type("i becuase ");
        // "becuase" is corrected when space is pressed. After shift the correction keeps the
        // capital, and "qwzx", with no correction, stays as typed.
        assertEquals("When I because ", keyboard.text());
        keyboard.press(Keyboard.KEYCODE_SHIFT);
        keyboard.type("becuase qwzx ");
        assertEquals("When I because Because qwzx ", keyboard.text());
    }
}
