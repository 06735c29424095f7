/*
 * Extends the books response with a "title" string, so one reply carries both the chosen books and
 * their heading.
 */
package com.zenvivex.mirelia.infrastructure.models;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class EditorsChoiceResponse extends BooksResponse {

    private static final long serialVersionUID = 8760660805248667075L;

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
