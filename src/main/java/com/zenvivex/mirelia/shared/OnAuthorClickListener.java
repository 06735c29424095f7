package com.zenvivex.mirelia.shared;

import com.zenvivex.mirelia.infrastructure.models.Author;

/**
 * Interface to handle Author click events
 */
public interface OnAuthorClickListener {
    /**
     * Receives the Author tied to the view that was clicked.
     */
    void onAuthorClick(Author author);
}
