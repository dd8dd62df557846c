/*
 * SourceOne is a SearchResult whose URL comes from the public result field.
 */
package com.garlerio.effect.models;

public class SourceOne extends SearchResult {
    public SourceOne() {
    }

    public String result;

    @Override
    public String getUrl() {
        return result;
    }
}
