/*
 * Tests how WizardFactory turns a folder tree of .bcf files into nested menus, and how MainGUI
 * picks up the working directory's wizards folder. The helper write stores UTF-8 text after
 * creating parent folders, and find returns a menu item by its text; WizardUpdaterTest reuses
 * both.
 */
package com.belmenia.belmenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WizardFactoryTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        writer.write(text);
        writer.close();
    }

    // the item of the menu that shows this text, or null
    static JMenuItem find(JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).getText().equals(text)) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void menuGroupsCategoriesMergesSplitsAndLeavesOut() throws IOException {
        File root = temp.getRoot();
        write(new File(root, "School/first.bcf"), "First Day\nbackpack\n");
        write(new File(root, "Math/fractions.bcf"), "Fractions\nhalf\n");
        write(new File(root, "Cooking/baking.bcf"), "Baking\nflour\n");
        write(new File(root, "Cooking/notes.txt"), "Notes\nnot a wizard\n");
        write(new File(root, "Cooking/blank.bcf"), "");
        write(new File(root, "loose.bcf"), "Loose Words\nword\n");
        new File(root, "Empty").mkdir();
        String[] animals = {"Ant", "Bee", "Cat", "Dog", "Eel", "Fox", "Gnu", "Hen",
                            "Ibis", "Jay", "Kiwi", "Lion", "Mole", "Newt", "Owl"};
        for (int i = 0; i < animals.length; i++) {
            write(new File(root, "Animals/" + (char) ('a' + i) + ".bcf"), animals[i] + "\n");
        }

        JMenu menu = WizardFactory.getWizardsFromRoot(null, root, false);

        // School is expected to hold exactly two items: its own First Day set and a Math submenu
        // that contains Fractions.
        JMenu school = (JMenu) find(menu, "School");
        assertEquals(2, school.getItemCount());
        assertNotNull(find(school, "First Day"));
        assertNotNull(find((JMenu) find(school, "Math"), "Fractions"));
        // Other Wizards is expected to hold the root's loose set plus the Cooking and Animals
        // folders. Its count of three leaves out the Empty folder, and Cooking's single item drops
        // notes.txt and blank.bcf.
        JMenu other = (JMenu) find(menu, "Other Wizards");
        assertEquals(3, other.getItemCount());
        assertNotNull(find(other, "Loose Words"));
        assertEquals(1, ((JMenu) find(other, "Cooking")).getItemCount());
        JMenu animalMenu = (JMenu) find(other, "Animals");
        // The fifteen sets are expected to split into two submenus, each labelled with the first
        // three letters of its first and last names: Ant to Jay gives Ant ~ Jay, and Kiwi to Owl
        // gives Kiw ~ Owl.
        assertEquals(2, animalMenu.getItemCount());
        assertEquals("Activities Ant ~ Jay", animalMenu.getItem(0).getText());
        assertEquals("Activities Kiw ~ Owl", animalMenu.getItem(1).getText());
        // A missing root is expected to give null, which MainGUI replaces with an empty menu.
        assertNull(WizardFactory.getWizardsFromRoot(null, new File(root, "missing"), false));
    }

    @Test
    public void pickingAWizardShowsItsSet() throws IOException {
        // Written under the real working directory because MainGUI builds its menu from new
        // File("wizards"), and nothing here deletes it afterwards.
        write(new File("wizards/Christmas/morning.bcf"), "Christmas Morning\ntree\nstocking\n");
        MainGUI gui = new MainGUI();
        JMenu holidays = (JMenu) find(gui.getJMenuBar().getMenu(0), "Holidays");

        find((JMenu) find(holidays, "Christmas"), "Christmas Morning").doClick();

        assertEquals("Christmas Morning", gui.nameLabel.getText());
        assertEquals(2, gui.wordList.getModel().getSize());
        assertEquals("stocking", gui.wordList.getModel().getElementAt(1));
        gui.dispose();
    }
}
