package com.cydevia.app.ecotkeyboard.Interfaces;

/**
 * Interface for callbacks between the Emoji adapter and the keyboard
 */

public interface EmojiSelection {
    /**
     * Receives the asset file name of the chosen emoji.
     */
    void emojiSelection(String emoji);
}
