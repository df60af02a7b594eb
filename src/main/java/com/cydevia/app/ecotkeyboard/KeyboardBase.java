/*
 * An Android input method that shows a key-based keyboard with three key layouts, an emoji panel
 * and a row of three suggestion buttons. For each key, the framework calls onPress, then onKey,
 * then onRelease. onPress handles space, double space and Enter down; onKey inserts characters or
 * switches layouts; onRelease finishes deletions and sends Enter up. Typed letters build
 * composingText, which is shown in the editor as composing text, and currentString, which is sent
 * to EcotMojiTextChecker; clearSpellingSuggestions resets both strings and the buttons. Tapping an
 * emoji shares it as an image URI through an ACTION_SEND intent, and button text changes are
 * posted to the main looper so that any thread may trigger them.
 */
package com.cydevia.app.ecotkeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cydevia.app.ecot.R;
import com.cydevia.app.ecotkeyboard.EmojiView.EmojiAdapter;
import com.cydevia.app.ecotkeyboard.Interfaces.EmojiSelection;
import com.cydevia.app.ecotkeyboard.SpellChecker.EcotMojiTextChecker;

import java.util.ArrayList;
import java.util.List;

public class KeyboardBase extends InputMethodService implements KeyboardView.OnKeyboardActionListener, EmojiSelection, AdapterView.OnItemSelectedListener {

    /* Initiate private variables */
    private static final String TAG = "KeyboardBase";
    /**
     * The emoji panel, swapped in for keyboardView by replace; it is inflated again in
     * displayEmojis if it is null.
     */
    private LinearLayout emojiView;
    private View keyboardView;
    private RecyclerView emojiRecycler;
    private KeyboardView keyboard;
    private Keyboard qwertyView, symbolsView, moreSymbolsView;
    /**
     * One-shot shift state: set by the shift key or getShifted, and turned off again after the
     * next typed character.
     */
    private boolean caps = false;
    /**
     * Refreshed from getCurrentInputConnection at the start of onKey, onPress and onRelease; every
     * helper uses the last value stored here.
     */
    private InputConnection ic;
    private EmojiAdapter emojiAdapter = new EmojiAdapter(this);
    private Button autoCompleteBtnOne, autoCompleteBtnTwo, autoCompleteBtnThree;
    private EcotMojiTextChecker textChecker;
    /**
     * The word passed to the checker. A space press clears it in onPress but leaves composingText,
     * so commitText can still inspect the word just typed.
     */
    private String currentString = "";
    private String composingText = "";
    /**
     * Collapsed cursor offset recorded after the last typed character and lowered by delete
     * releases; onKey compares it with the live cursor to notice that the cursor was moved
     * elsewhere.
     */
    private int cursorPosition = 0;
    private EditorInfo editorInfo;
    /**
     * Indexed 0 to 2 by the three suggestion buttons.
     */
    private ArrayList<String> suggestions = new ArrayList<>();
    /**
     * Counts consecutive space presses; any other key press resets it to 0.
     */
    private int spaceCount = 0;
    private PackageManager pManager;
    /**
     * Volatile because it is lowered on the background thread in getPreviousString and read on the
     * main thread.
     */
    private volatile boolean cancelDeleteFlag = false;
    /**
     * Set when onKey deleted a selection with a raw DEL event, so onRelease does not remove a
     * further character.
     */
    private boolean selectionDeleted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The checker is created once per service instance, with this service passed in.
        textChecker = new EcotMojiTextChecker(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Blanks the buttons and ends the checker's session suggestions.
        clearSpellingSuggestions();
    }

    @Override
    public void onInitializeInterface() {
        // The framework calls this at creation and after configuration changes, so all three
        // layouts and the emoji panel are rebuilt here.
        qwertyView = new Keyboard(this, R.xml.qwertyview);
        symbolsView = new Keyboard(this, R.xml.symbolsview);
        moreSymbolsView = new Keyboard(this, R.xml.moresymbolsview);
        emojiView = (LinearLayout) getLayoutInflater().inflate(R.layout.emoji_recycler_view, null);
        // Nulling these makes displayEmojis build a new recycler and adapter for the freshly
        // inflated panel.
        emojiRecycler = null;
        emojiAdapter = null;
    }

    @Override
    public View onCreateInputView() {
        keyboardView = getLayoutInflater().inflate(R.layout.keyboard, null);
        keyboard = keyboardView.findViewById(R.id.keyboard);

        Button emojiBtn = keyboardView.findViewById(R.id.emojiBtn);
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayEmojis();
            }
        });

        // Every new input view starts on the letter layout.
        keyboard.setKeyboard(qwertyView);
        keyboard.setOnKeyboardActionListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);

        bindAutoCompleteButtons();
        // Shift is forced on so the first letter typed in a fresh view is capitalized.
        getShifted();
        return keyboardView;
    }

    // Bind autocomplete buttons
    private void bindAutoCompleteButtons() {
        autoCompleteBtnOne = keyboardView.findViewById(R.id.autoCompleteBtnOne);
        // Removing the button's text transformation keeps each suggestion in its own letter case.
        autoCompleteBtnOne.setTransformationMethod(null);
        autoCompleteBtnTwo = keyboardView.findViewById(R.id.autoCompleteBtnTwo);
        autoCompleteBtnTwo.setTransformationMethod(null);
        autoCompleteBtnThree = keyboardView.findViewById(R.id.autoCompleteBtnThree);
        autoCompleteBtnThree.setTransformationMethod(null);
        autoCompleteBtnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty label means that slot has no suggestion, so the tap is ignored; the
                // slot index matches the button.
                if (autoCompleteBtnOne.getText().toString().length() > 0) {
                    replaceCurrentInputWith(suggestions.get(0));
                    clearSpellingSuggestions();
                }
            }
        });
        autoCompleteBtnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoCompleteBtnTwo.getText().toString().length() > 0) {
                    replaceCurrentInputWith(suggestions.get(1));
                    clearSpellingSuggestions();
                }
            }
        });
        autoCompleteBtnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoCompleteBtnThree.getText().toString().length() > 0) {
                    replaceCurrentInputWith(suggestions.get(2));
                    clearSpellingSuggestions();
                }
            }
        });
    }

    @Override
    public synchronized void onKey(int primaryCode, int[] keycode) {
        // Called on key up; the actual character removal for a plain delete happens later, in
        // onRelease.
        keyboard.setPreviewEnabled(false);
        ic = getCurrentInputConnection();
        keyboardView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                // A mismatch means the cursor moved or a selection exists since the last typed
                // character, e.g. "cat" typed (cursorPosition 3) and then a tap at offset 0; the
                // pending word is finished and tracking reset before deleting.
                if (getCursorPosition(getSelectionArea()) != cursorPosition) {
                    ic.finishComposingText();
                    clearSpellingSuggestions();
                }
                // -1 means a non-empty selection, which a raw DEL event removes in one step.
                if (getCursorPosition(getSelectionArea()) == -1) {
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    selectionDeleted = true;
                } else {
                    // Otherwise the letters before the cursor are rebuilt into the composing word
                    // on a background thread.
                    removeLetterFromCurrentString();
                }
                break;
            case Keyboard.KEYCODE_SHIFT:
                caps = !caps;
                keyboard.setShifted(caps);
                keyboard.invalidateAllKeys();
                break;
            case Keyboard.KEYCODE_DONE:
                ic.finishComposingText();
                clearSpellingSuggestions();
                break;
            // Codes 1000, 1001 and 1002 switch between the more-symbols, symbols and letter
            // layouts.
            case 1000:
                keyboard.setKeyboard(moreSymbolsView);
                break;
            case 1001:
                keyboard.setKeyboard(symbolsView);
                break;
            case 1002:
                keyboard.setKeyboard(qwertyView);
                keyboard.invalidateAllKeys();
                break;
            // Key code 32 is the space character; the double-space handling happened in onPress
            // before this.
            case 32:
                ic.commitText(" ", 1);
                clearSpellingSuggestions();
                break;
            default:
                // The key code is taken as the character itself, and only letters are uppercased
                // under shift.
                char code = (char) primaryCode;
                if (Character.isLetter(code) && caps) {
                    code = Character.toUpperCase(code);
                }
                appendToEditor(code);
                // Shift applies to one character only.
                if (caps) {
                    caps = !caps;
                    keyboard.setShifted(caps);
                    keyboard.invalidateAllKeys();
                }
                break;
        }
    }

    private void replaceCurrentInputWith(String correctedString) {
        // The suggestion plus a trailing space replaces the composing word and is committed.
        // spaceCount is raised so that a space pressed right after reaches 2 and takes the
        // double-space path in onPress.
        ic.setComposingText(correctedString + " ", 1);
        spaceCount++;
        ic.finishComposingText();
        clearSpellingSuggestions();
    }

    private void displayEmojis() {
        // Each part is built only when missing, so repeated opens reuse the panel, adapter and
        // layout manager.
        if (emojiView == null) {
            emojiView = (LinearLayout) getLayoutInflater().inflate(R.layout.emoji_recycler_view, null);
        }
        if (emojiRecycler == null) {
            emojiRecycler = emojiView.findViewById(R.id.emojiRecycler);
        }
        if (emojiRecycler.getAdapter() == null) {
            emojiAdapter = new EmojiAdapter(this);
            // The adapter returned by setEmojiAdapter is the one kept and attached.
            emojiAdapter = emojiAdapter.setEmojiAdapter("all");
            emojiAdapter.emojiSelectionListener = this;
            emojiRecycler.setAdapter(emojiAdapter);
            emojiAdapter.notifyDataSetChanged();
            // The way back to the keyboard is wired once, together with the adapter.
            Button keyboardBtn = emojiView.findViewById(R.id.keyboardBtn);
            keyboardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replace(emojiView, keyboardView);
                }
            });
        }
        if (emojiRecycler.getLayoutManager() == null) {
            // Grids use six columns on large or extra-large screens and four otherwise.
            if (isTablet(this)) {
                GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
                emojiRecycler.setLayoutManager(layoutManager);
            } else {
                GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
                emojiRecycler.setLayoutManager(layoutManager);
            }
        }
        configureSpinner();
        replace(keyboardView, emojiView);
    }

    // Called when we get an emoji selection
    @Override
    public void emojiSelection(String emojiID) {
        // The emoji id is appended to a content URI, which is shared as a PNG stream with read
        // permission granted. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
        // from a service context.
        Uri theUri = Uri.parse("content://com.example.ecotkeyboard/" + emojiID);
        pManager = getPackageManager();
        editorInfo = getCurrentInputEditorInfo();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, theUri);
        // The app that owns the current editor is tried first; if it has no matching activity, the
        // system chooser is shown.
        if (!checkAndSendIntent(intent)) {
            Intent chooserIntent = Intent.createChooser(intent, "Share using...");
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooserIntent);
        }
        // After an emoji is sent, the keyboard view is shown again.
        replace(emojiView, keyboardView);
    }

    private boolean checkAndSendIntent(Intent intent) {
        // Relies on pManager and editorInfo having just been set by emojiSelection. The first
        // activity whose package matches the editor's package, ignoring case, gets the intent
        // pinned to it and started.
        List<ResolveInfo> mApps = pManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        for (int i=0; i < mApps.size(); i++) {
            ResolveInfo info = mApps.get(i);
            if (info.activityInfo.packageName.equalsIgnoreCase(editorInfo.packageName)) {
                intent.setPackage(info.activityInfo.packageName);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPress(int primaryCode) {
        ic = getCurrentInputConnection();
        // Each space press raises the counter and any other key resets it, e.g. letter, space,
        // space gives 1 then 2.
        if (primaryCode == 32) {
            spaceCount++;
        } else {
            spaceCount = 0;
        }
        switch (primaryCode) {
            case 32:
                keyboard.setPreviewEnabled(false);
                if (!currentString.equals("")) {
                    currentString = "";
                }
                // Exactly two spaces in a row trigger the period; at three or more,
                // doubleSpaceTapped does nothing and commitText is skipped.
                if (spaceCount >= 2) {
                    doubleSpaceTapped();
                } else {
                    commitText();
                }
                break;
            case Keyboard.KEYCODE_DELETE:
                keyboard.setPreviewEnabled(false);
                break;
            case 1000:
                keyboard.setPreviewEnabled(false);
                break;
            case 1001:
                keyboard.setPreviewEnabled(false);
                break;
            case 1002:
                keyboard.setPreviewEnabled(false);
                break;
            case Keyboard.KEYCODE_DONE:
                keyboard.setPreviewEnabled(false);
                // Enter down is sent here and the matching Enter up in onRelease.
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                break;
            case Keyboard.KEYCODE_SHIFT:
                keyboard.setPreviewEnabled(false);
                break;
            default:
                keyboard.setPreviewEnabled(false);
                break;
        }
    }

    private void doubleSpaceTapped() {
        if (spaceCount == 2) {
            // Removes the space already committed by the first press and commits a period with two
            // spaces, e.g. "hello " becomes "hello.  " before onKey adds its own space; shift is
            // then set for the next sentence.
            ic.deleteSurroundingText(1,0);
            ic.commitText(".  ", 1);
            getShifted();
        }
    }

    @Override
    public synchronized void onRelease(int primaryCode) {
        ic = getCurrentInputConnection();
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                // On release, one character is trimmed from the tracked composing word, which is
                // shown again as composing text. With no composing word, the character before the
                // cursor is deleted directly, unless onKey already deleted a selection.
                // cursorPosition never goes below 0.
                if (composingText.length() > 0) {
                    composingText = composingText.substring(0, composingText.length() - 1);
                    currentString = composingText;
                    ic.setComposingText(composingText, 1);
                } else if (!selectionDeleted) {
                    ic.deleteSurroundingText(1,0);
                }
                selectionDeleted = false;
                if (cursorPosition > 0) {
                    cursorPosition--;
                }
                break;
            case Keyboard.KEYCODE_DONE:
                // Completes the Enter key event begun in onPress.
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            default:
                keyboard.setPreviewEnabled(false);
                break;
        }
    }

    public static boolean isAndroid422() {
        return true;
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout, so both large and extra-large screens count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeLeft() { }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeUp() {

    }

    private void replace(View view, View withView) {
        // view must have a parent, and withView is added to that same parent in its place.
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        parent.addView(withView);
        view.setVisibility(View.GONE);
        withView.setVisibility(View.VISIBLE);
    }

    private void configureSpinner() {
        // The spinner is reconfigured on each emoji-panel open, with categories from a string
        // array resource and this service as its listener.
        Spinner spinner = emojiView.findViewById(R.id.emojiCategories);
        spinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.emoji_categories, R.layout.spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Object item = parent.getItemAtPosition(pos);
        // The selected label is passed to setEmojiAdapter to reload the shown emojis, and the list
        // is scrolled back to the top.
        emojiAdapter.setEmojiAdapter(item.toString());
        emojiRecycler.scrollToPosition(0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    private void commitText() {
        // Runs on the first space after a word. With no single correction, the word is finished as
        // typed, with a lone "i" turned into "I". A word of more than one character ending in a
        // non-letter is finished and shift is set. Otherwise the correction replaces the word, and
        // an initial capital is kept, e.g. "Teh" with correction "the" becomes "The".
        String onlySuggestion = textChecker.getOnlyCorrectionSuggestion();
        if (onlySuggestion.equals("")) {
            if (composingText.equals("i")) {
                ic.setComposingText("I", 1);
            }
            ic.finishComposingText();
        } else if (composingText.length() > 1 && !Character.isLetter(composingText.charAt(composingText.length() - 1))) {
            ic.finishComposingText();
            getShifted();
        } else {
            if (Character.isUpperCase(composingText.charAt(0))) {
                char[] uppercaseFirstLetter = onlySuggestion.toCharArray();
                uppercaseFirstLetter[0] = Character.toUpperCase(uppercaseFirstLetter[0]);
                onlySuggestion = String.valueOf(uppercaseFirstLetter);
            }
            ic.setComposingText(onlySuggestion, 1);
            ic.finishComposingText();
        }
    }

    // Fetch suggestions for correction
    private void fetchSuggestions(String word) {
        // Asks the checker for up to three suggestions for currentString.
        textChecker.getSuggestionsFor(currentString, 3);
    }

    // Updates suggestions and view of autocomplete buttons
    public void setSpellingSuggestions(final ArrayList<String> suggestions) {
        // The list is stored at once for the click handlers, while the labels are set on the main
        // thread. With fewer than three entries the spare buttons are blanked; an empty list
        // clears the buttons and checker session but keeps the word strings.
        this.suggestions = suggestions;
        final Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (suggestions.size() >= 3) {
                    autoCompleteBtnOne.setText(suggestions.get(0));
                    autoCompleteBtnTwo.setText(suggestions.get(1));
                    autoCompleteBtnThree.setText(suggestions.get(2));
                } else if (suggestions.size() == 2) {
                    autoCompleteBtnOne.setText(suggestions.get(0));
                    autoCompleteBtnTwo.setText(suggestions.get(1));
                    autoCompleteBtnThree.setText("");
                } else if (suggestions.size() == 1) {
                    autoCompleteBtnOne.setText(suggestions.get(0));
                    autoCompleteBtnTwo.setText("");
                    autoCompleteBtnThree.setText("");
                } else {
                    clearSpellingSuggestionsOnly();
                }
            }
        });
    }

    // Clears current suggestions shown for auto correct area and word string
    private void clearSpellingSuggestions() {
        // Button text is posted to the main looper; the null checks cover calls made before
        // onCreateInputView has bound the buttons. The two word strings are cleared right away, on
        // the calling thread.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (autoCompleteBtnOne != null) {
                    autoCompleteBtnOne.setText("");
                }
                if (autoCompleteBtnTwo != null) {
                    autoCompleteBtnTwo.setText("");
                }
                if (autoCompleteBtnThree != null) {
                    autoCompleteBtnThree.setText("");
                }
            }
        });
        if (textChecker != null) {
            textChecker.clearSessionSuggestions();
        }
        composingText = "";
        currentString = "";
    }

    private void getShifted() {
        // Turns shift on and redraws the keys to show it.
        caps = true;
        keyboard.setShifted(true);
        keyboard.invalidateAllKeys();
    }

    // Clears current suggestions shown for auto correct area but does not clear word string
    private void clearSpellingSuggestionsOnly() {
        // Same as clearSpellingSuggestions, except that composingText and currentString are left
        // intact.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (autoCompleteBtnOne != null) {
                    autoCompleteBtnOne.setText("");
                }
                if (autoCompleteBtnTwo != null) {
                    autoCompleteBtnTwo.setText("");
                }
                if (autoCompleteBtnThree != null) {
                    autoCompleteBtnThree.setText("");
                }
            }
        });
        if (textChecker != null) {
            textChecker.clearSessionSuggestions();
        }
    }

    private void removeLetterFromCurrentString() {
        if (!cancelDeleteFlag) {
            // The rebuild runs off the main thread, holding the service's lock so that onKey and
            // onRelease wait for it before they touch the word. Suggestion results reach the
            // buttons through setSpellingSuggestions, which posts back to the main looper.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (KeyboardBase.this) {
                        getPreviousString();
                        if (composingText.length() > 0) {
                            ic.setComposingText(composingText, 1);
                            currentString = composingText;
                            fetchSuggestions(currentString);
                        } else {
                            clearSpellingSuggestions();
                        }
                    }
                }
            });
            // Raised before the thread starts and lowered once getPreviousString has rebuilt the
            // word, so a second delete meanwhile starts no second rebuild.
            cancelDeleteFlag = true;
            t.start();
        }
    }

    private void getPreviousString() {
        // Looks at up to 100 characters before the cursor and collects the run of letters that
        // directly precedes it, stopping at the first non-letter. These letters are deleted from
        // the editor and kept in composingText, so the caller can put them back as composing text.
        // For example, "hi there|" gives "there": five characters are deleted and composingText
        // becomes "there".
        CharSequence previousText = ic.getTextBeforeCursor(100, 0);
        StringBuilder builder = new StringBuilder();
        if (previousText != null) {
            for (int i = previousText.length() - 1; i >= 0; i--) {
                if (Character.isLetter(previousText.charAt(i))) {
                    builder.insert(0, previousText.charAt(i));
                } else {
                    composingText = "";
                    break;
                }
            }
        }
        if (builder.length() > 0) {
            ic.deleteSurroundingText(builder.length(), 0);
        }
        composingText = builder.toString();
        // Lowering the flag here lets the next delete start another rebuild.
        cancelDeleteFlag = false;
    }

    private void appendToEditor(char code) {
        // A selection is replaced by the character; otherwise the character extends the tracked
        // word, fresh suggestions are requested and the word is shown as composing text.
        // cursorPosition becomes the live offset plus one, e.g. 4 becomes 5.
        SparseIntArray selectionArea = getSelectionArea();
        int newCursorPosition = getCursorPosition(selectionArea);
        if (newCursorPosition == -1) {
            appendWithTextSelection(selectionArea, code);
        } else {
            currentString = currentString.concat(String.valueOf(code));
            composingText = composingText.concat(String.valueOf(code));
            fetchSuggestions(currentString);
            ic.setComposingText(composingText, 1);
            cursorPosition = newCursorPosition + 1;
        }
    }

    private SparseIntArray getSelectionArea() {
        // Stores the selection as a single entry with start as key and end as value; without
        // extracted text it is 0 to 0, which counts as a cursor at offset 0.
        SparseIntArray selectionArea = new SparseIntArray(1);
        int cursorStart = 0;
        int cursorEnd = 0;
        ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (extractedText != null) {
            cursorStart = extractedText.selectionStart;
            cursorEnd = extractedText.selectionEnd;
        }
        selectionArea.put(cursorStart, cursorEnd);
        return selectionArea;
    }

    private int getCursorPosition(SparseIntArray selectionArea) {
        // Returns the offset when start equals end, e.g. 3 to 3 gives 3, and -1 for a range such
        // as 1 to 4.
        int position = 0;
        int key = selectionArea.keyAt(position);
        if (key == selectionArea.get(key)) {
            return selectionArea.get(key);
        }
        return -1;
    }

    private void appendWithTextSelection(SparseIntArray textSelection, char code) {
        // If the editor provides no extracted text, the typed character is dropped.
        ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (extractedText != null) {
            StringBuilder textEdits = new StringBuilder(extractedText.text);
            // The selected range is replaced by the typed character. For example, "abcd" with 1..3
            // selected and 'x' typed becomes "axd". The cursor is moved to the end and the field is
            // then cleared one character at a time, once per character of the old text, before the
            // rebuilt text is committed.
            textEdits.replace(textSelection.keyAt(0), textSelection.get(textSelection.keyAt(0)), String.valueOf(code));
            ic.setSelection(extractedText.text.length(), extractedText.text.length());
            for (int i = 0; i < extractedText.text.length(); i++) {
                ic.deleteSurroundingText(1, 0);
            }
            ic.commitText(textEdits.toString(), 1);
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // Ends any composing word and resets tracking when the keyboard closes; any exception
        // raised here is printed, not thrown.
        try {
            super.onFinishInputView(finishingInput);
            ic.finishComposingText();
            composingText = "";
            currentString = "";
            clearSpellingSuggestions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
