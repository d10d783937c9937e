/*
 * Checks that the importer decodes UTF-8, skips blank lines and trims each word. It also checks
 * that an empty file gives a model with a null name, and a missing file gives null.
 */
package com.belmenia.belmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BingoSetImporterTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void readsNameAndWordsOrNothing() throws IOException {
        File wizard = new File(temp.getRoot(), "cafe.bcf");
        WizardFactoryTest.write(wizard, "Caf\u00e9 Words\nlatte\n\n  two words \n");
        BingoSetModel model = BingoSetImporter.extractModelFromFile(wizard, false);
        assertEquals("Caf\u00e9 Words", model.getName());
        assertEquals(Arrays.asList(new String[] {"latte", "two words"}), model.getWords());

        // The empty file still yields a model, so getName can be called on it; only the name is
        // null.
        assertNull(BingoSetImporter.extractModelFromFile(temp.newFile("empty.bcf"), false).getName());
        assertNull(BingoSetImporter.extractModelFromFile(new File(temp.getRoot(), "missing.bcf"), false));
    }
}
