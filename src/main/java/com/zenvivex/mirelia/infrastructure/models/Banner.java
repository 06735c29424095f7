/*
 * Gson model of a banner with a route, a list of images and a book, read from the annotated JSON
 * keys. Each field stays null when its key is absent from the reply.
 */
package com.zenvivex.mirelia.infrastructure.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class Banner implements Serializable {

    private static final long serialVersionUID = 8338945018234777759L;

    @SerializedName("route")
    private String route;

    @SerializedName("images")
    private List<Image> images;

    @SerializedName("book")
    private Book book;

    public String getRoute() {
        return route;
    }

    public List<Image> getImages() {
        return images;
    }

    public Book getBook() {
        return book;
    }

}
