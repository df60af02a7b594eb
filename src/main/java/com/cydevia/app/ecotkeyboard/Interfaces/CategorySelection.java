package com.cydevia.app.ecotkeyboard.Interfaces;

/**
 * Interface for callbacks between the categories adapter and the keyboard
 */

public interface CategorySelection {
    /**
     * Receives the chosen category name.
     */
    void categorySelected(String category);
}
