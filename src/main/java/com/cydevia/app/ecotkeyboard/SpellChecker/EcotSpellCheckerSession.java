package com.cydevia.app.ecotkeyboard.SpellChecker;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans dictionaries for words inputted by the keyboard
 * This class assumes the following:
 * 1. There are dictionaries for each starting letter of the alphabet
 * 2. These dictionaries are named as [uppercase starting letter].txt
 * 3. These dictionaries have Words for one line then a new line and the next word
 */

public class EcotSpellCheckerSession {
    private static final String TAG = "EcotSpellCheckerSession";
    private String alphaDictionary;
    /**
     * The first character of the word whose dictionary is loaded; the space start value never
     * equals the first character of a normal word, so the first lookup always loads.
     */
    private char letterDictionary = ' ';
    private ArrayList<String> currentlyCheckingAgainstList = new ArrayList<String>();
    private Context context;
    /**
     * Candidate characters for replaceLetterIn and addLetterTo, applied in lowercase; the
     * apostrophe allows contractions.
     */
    private char[] alphabet = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z', '\''};


    /**
     * Passes context for use in IOStream
     * @param context
     */
    public EcotSpellCheckerSession(Context context){
        this.context = context;

    }

    /**
     * Given a letter of the alphabet, find the matching dictionary in assets and return it
     * @param startingLetter
     * @return
     */
    private String buildDictionary(char startingLetter){
        // Stays empty when the asset is missing, so later searches simply find nothing.
        String returnString = "";
        //Build Dictionary
        String alphaDictString = Character.toString(startingLetter) + ".txt";
        // The asset stream is closed when the read ends, whether it succeeds or fails.
        try (InputStream is = context.getAssets().open(alphaDictString)) {
            //Read those assets using a StringBuilder
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();
            // Each line gets a trailing newline, so every word, including the last, ends in
            // whitespace for pullStringFromDictionary.
            for (String line; (line = r.readLine()) != null; ){
                total.append(line).append('\n');
            }
            returnString = total.toString();
        }
        catch (IOException e) {
            Log.d(TAG, "IOException thrown for: " + startingLetter);
            e.printStackTrace();
        }
        return returnString;
    }

    private void setAlphaDictionary(char startingLetter){
        char lookUpChar = Character.toUpperCase(startingLetter);
        alphaDictionary = buildDictionary(lookUpChar);
    }

    /**
     * Fills the shared list in order: autocompletes first, then edit-based guesses only while
     * fewer than 3 results exist.
     */
    public ArrayList<String> scanForWord(String inputWord){
        currentlyCheckingAgainstList = new ArrayList<String>();
        findAutoCompletes(inputWord);
        if(currentlyCheckingAgainstList.size() < 3){
            //This is a misspelled word and auto-complete was unable to find 3 words using the baseword, attempt to find other words with char swaps on starting and end letters
            if(isMisspelled(inputWord) && (inputWord.length() > 2)) {
                swapFirstAndLastLetters(inputWord);
                swapAdjacentLetters(inputWord);
                replaceLetterIn(inputWord);
                if(currentlyCheckingAgainstList.size() < 3) {
                    addLetterTo(inputWord);
                    if(currentlyCheckingAgainstList.size() < 3) {
                        deleteLetterFrom(inputWord);
                    }
                }
            }
        }
        // If the input starts in uppercase, each suggestion's first letter is uppercased too; for
        // example "Hel" gives "Hello".
        if(inputWord != null && !inputWord.isEmpty() && Character.isUpperCase(inputWord.charAt(0))){
            ArrayList<String> temp = new ArrayList<>();
            if(currentlyCheckingAgainstList != null && currentlyCheckingAgainstList.size() > 0){
                for(int i=0; i < currentlyCheckingAgainstList.size(); i++){
                    char[] temparray = currentlyCheckingAgainstList.get(i).toCharArray();
                    // Assumes no suggestion is empty; pullStringFromDictionary never returns empty
                    // entries into the list.
                    temparray[0] = Character.toUpperCase(temparray[0]);
                    temp.add(String.valueOf(temparray));
                }
            }
            return temp;
        }
        return currentlyCheckingAgainstList;
    }

    /**
     * Given a word, use the correct dictionary to see if it is spelled correctly
     * @param word
     * @return
     */
    private boolean isMisspelled(String word){
        if(word != null && !word.isEmpty()){
            // Loads the dictionary for this word's first letter on every call, reading the asset
            // file again each time.
            setAlphaDictionary(Character.toUpperCase(word.charAt(0)));
            //Build regex string for exact match search
            String regexString = "\\b(" + Pattern.quote(word) + ")\\b";
            //Compile
            Pattern p = Pattern.compile(regexString, Pattern.CASE_INSENSITIVE);
            //Match
            Matcher m = p.matcher(alphaDictionary);
            //Return opposite of matched for isMisspelled
            return !m.find();
        }
        else{
            return true;
        }
    }

    /**
     *given the current dictionary and a base word from a user, find the correct autocompletes for a specific word
     */
    private void findAutoCompletes(String word){
        // Compares the raw character, so "a" and "A" count as different and both load A.txt. An
        // empty word reuses whatever dictionary is loaded.
        if(!word.isEmpty() && word.charAt(0) != letterDictionary){
            setAlphaDictionary(Character.toUpperCase(word.charAt(0)));
            letterDictionary = word.charAt(0);
            Log.d(TAG, "Changed Dictionaries");
        }
        ArrayList<String> autoCompleteList = new ArrayList<>();
        //Use regex to see if words exists in the current dictionary
        //Build regex string for autocompleted search
        String regexString = "\\b(" + Pattern.quote(word) + ")\\w*";
        //Compile
        Pattern p = Pattern.compile(regexString, Pattern.CASE_INSENSITIVE);
        //Match and build word
        Matcher m = p.matcher(alphaDictionary);
        while (m.find()) {
            // Reads from the match start to the next whitespace, so the whole dictionary word is
            // added, not just the matched part.
            String dictionaryWord = pullStringFromDictionary(m.start());
            if(!dictionaryWord.isEmpty() && !currentlyCheckingAgainstList.contains(dictionaryWord)){
                currentlyCheckingAgainstList.add(dictionaryWord);
            }
        }
    }

    /**
     * Read the word in the raw dictionary that starts at the given position
     * @param position
     * @return
     */
    private String pullStringFromDictionary(int position){
        boolean foundWord = false;
        StringBuilder buildingString = new StringBuilder();
        int i = position;
        // Stops one short of the end; this relies on the trailing newline added in
        // buildDictionary.
        while (!foundWord && i < alphaDictionary.length() - 1){
            char nextCharacter = alphaDictionary.charAt(i);
            if(Character.isWhitespace(nextCharacter)){
                foundWord = true;
            }
            else{
                buildingString.append(nextCharacter);
            }
            i++;
        }
        return buildingString.toString();
    }

    /**
     * Sort this list so the smallest words show up at top of suggestions
     */
    private void sortWordsList(){
        // Sorts shortest first; the comparison is equivalent to Integer.compare on the lengths.
        Collections.sort(currentlyCheckingAgainstList, new Comparator<String>() {
            @Override
            public int compare(String l, String r) {
                return l.length() > r.length()? 1 : r.length() > l.length()? -1 : 0;
            }
        });
    }

    /**
     * Given a base word, swap its first and last letter and add that word back to the list of things to autocomplete if real word
     *
     * @param word
     */
    private void swapFirstAndLastLetters(String word){
        String returnString = "";
        if(word != null && !word.isEmpty()){
            char firstLetter = word.charAt(0);
            char lastLetter = word.charAt(word.length() - 1);
            // For a 1-character word the substring is empty and the result is that character
            // twice; scanForWord only calls this for words longer than 2.
            String subString = word.substring(1, word.length() - 1);
            returnString = lastLetter + subString + firstLetter;
            // Autocompletes run on the swapped word before the exact check, so prefix matches are
            // added even when it is not a real word.
            findAutoCompletes(returnString);
            //Check to see if that rebuilt word is a real word
            if(!isMisspelled(returnString)) {
                if(!currentlyCheckingAgainstList.contains(returnString)){
                    currentlyCheckingAgainstList.add(returnString);
                }
            }
        }
        return;
    }

    /**
     * This is called on a misspelled word with less than 3 results from findAutoCompletes, starts at word [1] so the first letter isn't swapped
     * @param word
     */
    private void swapAdjacentLetters(String word){
        // Starts at 1 so the first letter, which picks the dictionary, never moves; for "hlelo" it
        // tries "hello" at i=1.
        for (int i = 1; i < word.length() - 1; i++){
            StringBuilder returnString = new StringBuilder(word);
            char currentLetter = word.charAt(i);
            char adjacent = word.charAt(i + 1);
            //Swap them
            returnString.setCharAt(i,adjacent);
            returnString.setCharAt(i + 1,currentLetter);
            //scan for word and if it isn't misspelled add it to currently checking against
            String transformedWord = returnString.toString();
            // A real word that is already listed still goes through autocompletion.
            if(!isMisspelled(transformedWord) && !currentlyCheckingAgainstList.contains(transformedWord)) {
                currentlyCheckingAgainstList.add(transformedWord);
            }
            else{
                //Autocomplete if this word is in the dictionary for this
                findAutoCompletes(transformedWord);
            }
        }
    }

    /**
     * Iterate through the word and replace each letter, scan it, and if it isn't misspelled add it to currently checking against
     * @param word
     */
    private void replaceLetterIn (String word){
        //When suggesting words for this, start at i=1 so the first letter is NEVER REPLACED
        for (int i = 1; i < word.length(); i++){
            StringBuilder returnString = new StringBuilder(word);
            //Replace the letter at this position with each letter of the alphabet
            for (char r : alphabet){
                // The same builder is reused for every letter, since each setCharAt overwrites the
                // previous one at position i.
                returnString.setCharAt(i,Character.toLowerCase(r));
                //Check if this is misspelled
                if(!isMisspelled(returnString.toString())){
                    if(!currentlyCheckingAgainstList.contains(returnString.toString())){
                        currentlyCheckingAgainstList.add(returnString.toString());
                    }
                }
                else{
                    findAutoCompletes(returnString.toString());
                }
            }
        }
    }

    /**
     * iterate through word and add a letter to that spot for each letter in the alphabet, and scan it to see if the dictionary contains it

     * @param word
     */
    private void addLetterTo (String word){
        //When suggesting words for this, start at i=1 so the first letter is NEVER REPLACED
        for (int i = 1; i < word.length(); i++){
            StringBuilder returnString = new StringBuilder(word);
            //Insert a letter at this position, then cycle it through each letter of the alphabet
            for (int r = 0; r < alphabet.length; r++){
                // Inserts once per position, then overwrites the inserted slot with each following
                // letter, so the word is always one character longer than the input.
                if(r == 0){
                    returnString.insert(i, Character.toLowerCase(alphabet[r]));
                }
                else {
                    returnString.setCharAt(i, Character.toLowerCase(alphabet[r]));
                }
                //Check if this is misspelled
                if(!isMisspelled(returnString.toString())){
                    if(!currentlyCheckingAgainstList.contains(returnString.toString())){
                        currentlyCheckingAgainstList.add(returnString.toString());
                    }
                }
                else{
                    findAutoCompletes(returnString.toString());
                }
            }
        }
        return;
    }

    private void deleteLetterFrom (String word){
        // Never deletes the first letter; each candidate is one character shorter than the input.
        for (int i = 1; i < word.length(); i++){
            StringBuilder returnString = new StringBuilder(word);
            //Delete the character at this position
            returnString.deleteCharAt(i);
            //Check if this is misspelled
            if(!isMisspelled(returnString.toString())){
                if(!currentlyCheckingAgainstList.contains(returnString.toString())){
                    currentlyCheckingAgainstList.add(returnString.toString());
                }
            }
            else{
                findAutoCompletes(returnString.toString());
            }
        }
        return;
    }

    /**
     * Getters
     */
    public String getSuggestion(int i){
        String returnString = "";
        if(currentlyCheckingAgainstList.size() == 1){
            returnString = currentlyCheckingAgainstList.get(i);
            currentlyCheckingAgainstList = new ArrayList<String>();
        }
        return returnString;
    }

    public void clearSuggestions(){
        currentlyCheckingAgainstList = new ArrayList<String>();
    }

    private int editDistance(String A, String B){
        return 0;
    }
}
