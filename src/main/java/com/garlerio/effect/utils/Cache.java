/*
 * One static, mutable list of search results that any class can read, change or replace.
 */
package com.garlerio.effect.utils;

import com.garlerio.effect.models.SearchResult;

import java.util.ArrayList;

public class Cache {
    public static ArrayList<SearchResult> searchResults = new ArrayList<>();
}
