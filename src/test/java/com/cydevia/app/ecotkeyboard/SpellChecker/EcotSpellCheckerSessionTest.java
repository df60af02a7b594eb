/*
 * Checks scanForWord against the dictionary assets, loaded through the Robolectric application.
 * Completions of the typed prefix come first, and words one edit away fill in for misspellings. A
 * capital first letter carries into the results, and input the dictionary cannot match gives an
 * empty list. The expected lists pin both content and order.
 */
package com.cydevia.app.ecotkeyboard.SpellChecker;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of scanForWord that suggestions and autocorrect rest on, over the dictionary assets. */
@RunWith(RobolectricTestRunner.class)
public class EcotSpellCheckerSessionTest {

    private final EcotSpellCheckerSession session =
            new EcotSpellCheckerSession(RuntimeEnvironment.getApplication());

    @Test
    public void autocompletesComeFirstAndEditGuessesOnlyFillMisspelledLongerWords() {
        assertEquals(asList("school", "schools", "soon"), session.scanForWord("scoo"));
        assertEquals(asList("teach", "teacher", "teachers"), session.scanForWord("teac"));
        assertEquals(asList("hat", "hate"), session.scanForWord("hat"));
        // A two-letter prefix that starts no word gets no edit guesses, only an empty list.
        assertEquals(emptyList(), session.scanForWord("hx"));
    }

    @Test
    public void editGuessesFindSwappedReplacedAddedAndDeletedLetters() {
        // Each input is one edit from "hello" or "morning": swapped letters, a replaced "w", a
        // missing "g", an extra "l".
        assertEquals(asList("hello"), session.scanForWord("hlelo"));
        assertEquals(asList("hello"), session.scanForWord("hwllo"));
        assertEquals(asList("morning"), session.scanForWord("mornin"));
        assertEquals(asList("hello"), session.scanForWord("helllo"));
    }

    @Test
    public void upperCaseFirstLetterIsCarriedAndWordsWithoutDictionaryGiveNone() {
        assertEquals(asList("Help", "Hello", "Helps", "Helped"), session.scanForWord("Hel"));
        // A word starting with a digit gets nothing.
        assertEquals(emptyList(), session.scanForWord("1abc"));
    }
}
