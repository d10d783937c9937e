/*
 * Holds a set's name and word list exactly as the constructor received them, and the getters
 * return those same references.
 */
package com.belmenia.belmenia;

import java.util.List;

public class BingoSetModel {
    private String name;
    private List words;

    public BingoSetModel(String name, List words) {
        this.name = name;
        this.words = words;
    }

    public String getName() {
        return name;
    }

    public List getWords() {
        return words;
    }
}
