/*
 * Sends GET requests to the textbook service through one RequestBuilder, which is created on first
 * use and reused by every call. Each method sets a URL, the callback, a cache mode and two-second
 * connect and read timeouts, then executes, and results come back through the given DataCallback.
 * Only loadList also sets request params, a cache directory and a cache expiry.
 */
package org.alvotor.apps.reatise.api;

import android.net.Uri;

import java.util.ArrayList;

import org.alvotor.apps.reatise.Base;

public class TextbookApi {

    /**
     * Created lazily by whichever method runs first, then shared by all four.
     */
    private RequestBuilder builder;

    public void loadSets(DataCallback callback) {

        if(builder == null) {
            builder = new RequestBuilder();
        }

        builder
            .setUrl("http://textbook.example/contents/textbook/get_sets")
            .setCallback(callback)
            .setPost(false)
            .setCacheMode(0)
            .setConnectTimeout(1000 * 2)
            .setReadTimeout(1000 * 2)
            .execute();
        
    }

    public void loadList(DataCallback callback, int categoryId, int offset) {

        if(builder == null) {
            builder = new RequestBuilder();
        }

        // Left empty, because the category and offset travel in the URL path.
        ArrayList params = new ArrayList<>();

        builder
            .setUrl("http://textbook.example/contents/textbook/get_list/" + categoryId + "/" + offset)
            .setCallback(callback)
            .setParams(params)
            .setPost(false)
            .setCacheDir(Base.cacheDirPath)
            .setCacheExpiry(20L)
            .setCacheMode(1)
            .setConnectTimeout(1000 * 2)
            .setReadTimeout(1000 * 2)
            .execute();
    }

    public void search(DataCallback callback, String query, int offset) {

        if(builder == null) {
            builder = new RequestBuilder();
        }

        // Uri.encode escapes the query so spaces and slashes cannot break the path; for example,
        // "a b/c" becomes a%20b%2Fc.
        builder
            .setUrl("http://textbook.example/contents/textbook/search/" + Uri.encode(query) + "/" + offset)
            .setCallback(callback)
            .setPost(false)
            .setCacheMode(4)
            .setConnectTimeout(1000 * 2)
            .setReadTimeout(1000 * 2)
            .execute();
    }

    public void updateTextbook(DataCallback callback) {

        if(builder == null) {
            builder = new RequestBuilder();
        }

        builder
            .setUrl("http://textbook.example/contents/textbook/update/")
            .setCallback(callback)
            .setPost(false)
            .setCacheMode(2)
            .setConnectTimeout(1000 * 2)
            .setReadTimeout(1000 * 2)
            .execute();
    }

}
