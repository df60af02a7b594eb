/*
 * Links the keyboard to the dictionary scan in EcotSpellCheckerSession. getSuggestionsFor runs
 * scanForWord on a worker thread and passes the resulting list to keyboard.setSpellingSuggestions.
 * onGetSuggestions does the same with results from a platform spell-checker session. The remaining
 * methods read or reset the session's stored suggestion list.
 */
package com.cydevia.app.ecotkeyboard.SpellChecker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;

import com.cydevia.app.ecotkeyboard.KeyboardBase;

import java.util.ArrayList;

/**
 * Builds an ecotmoji spellchecker session and handles the callback
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class EcotMojiTextChecker implements SpellCheckerSession.SpellCheckerSessionListener {
    private static final String TAG = "spellChecker";
    private EcotSpellCheckerSession ecotSpellCheckerSession;
    private TextServicesManager tsm;
    public KeyboardBase keyboard;

    public EcotMojiTextChecker(KeyboardBase keyinput) {
        tsm = (TextServicesManager) keyinput.getApplicationContext().getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        // The session reads its letter dictionaries from assets through this base context.
        ecotSpellCheckerSession = new EcotSpellCheckerSession(keyinput.getBaseContext());
        keyboard = keyinput;
    }

    /**
     * suggestionLimit is not used. The scan runs on a new thread, so setSpellingSuggestions is
     * called off the main thread. Scans take turns on the shared session, one at a time.
     */
    public void getSuggestionsFor(final String text, int suggestionLimit) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (ecotSpellCheckerSession) {
                    // The list is either the session's own list or, for a capitalized input, a
                    // copy with each first letter capitalized.
                    ArrayList<String> suggestionWords = ecotSpellCheckerSession.scanForWord(text);
                    keyboard.setSpellingSuggestions(suggestionWords);
                }
            }
        };
        thread.start();

    }

    /**
     * Sentence-level results are ignored.
     */
    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
        ArrayList<String> suggestionWords = new ArrayList<String>();
        // Flattens every result in order; two results with 2 and 3 suggestions give a 5-item list,
        // and each item is logged.
        for (SuggestionsInfo result : results) {
            int len = result.getSuggestionsCount();
            for (int j = 0; j < len; ++j) {
                suggestionWords.add(result.getSuggestionAt(j));
                Log.d(TAG, suggestionWords.get(suggestionWords.size() - 1));
            }
        }
        keyboard.setSpellingSuggestions(suggestionWords);
    }

    /**
     * getSuggestion gives the word only when exactly one suggestion is stored, and it also clears
     * the list; otherwise it returns "".
     */
    public String getOnlyCorrectionSuggestion(){
        return ecotSpellCheckerSession.getSuggestion(0);
    }
    /**
     * Replaces the session's list with an empty one, so a later getOnlyCorrectionSuggestion
     * returns "".
     */
    public void clearSessionSuggestions(){
        ecotSpellCheckerSession.clearSuggestions();
    }
}
