/*
 * SearchResponse holds a search reply: a status, a message and a list of results that starts out
 * empty.
 */
package com.garlerio.effect.models;

import java.util.ArrayList;

public class SearchResponse extends Response {

    private String status, message;

    private final String
            STATUS_OK="ok",
            STATUS_LONG_DURATION="longDuration";


    private ArrayList<SearchResult> items = new ArrayList<>();

    public SearchResponse() {
    }

    public boolean isOk() {
        // The constant comes first in the comparison, so a null status simply gives false instead
        // of throwing.
        return STATUS_OK.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<SearchResult> getItems() {
        return items;
    }
}
