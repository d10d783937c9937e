/*
 * Reads a bingo set file into a BingoSetModel. The first line becomes the set name, and each later
 * line that is not blank is trimmed and kept as a word. Any read failure returns null instead of a
 * model.
 */
package com.belmenia.belmenia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BingoSetImporter {

    // a .bcf file is UTF-8 text: the set's name on the first line, then one word or phrase a line
    public static BingoSetModel extractModelFromFile(File inFile, boolean isRegistered) {
        String name;
        ArrayList words = new ArrayList();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(inFile), "UTF-8"));
            try {
                // An empty file makes readLine return null here, so the result is a model with a
                // null name and no words, not a failure.
                name = reader.readLine();
                String singleLine;
                while ((singleLine = reader.readLine()) != null) {
                    if (singleLine.trim().length() > 0) {
                        words.add(singleLine.trim());
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
        return new BingoSetModel(name, words);
    }
}
