package com.belmenia.belmenia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds wizard menus from .bcf files under a directory tree. Each subdirectory that holds at
 * least one readable wizard becomes a submenu named after the directory.
 */
public class WizardFactory {
    private static ResourceBundle resource = PropertyResourceBundle.getBundle("BingoResource");

    /**
     * Returns null for a missing file, a name not ending in ".bcf", or a file the importer cannot
     * turn into a named model. Name and text are both the model name, and adjustSubmenu reads that
     * name to build range labels.
     */
    public static JMenuItem getWizardFromFile(MainGUI mainGUI, File inFile, boolean isRegistered) {
        if (!(inFile.exists()) || !(inFile.getName().endsWith(".bcf"))) {
            return null;
        }
        BingoSetModel wizardModel = BingoSetImporter.extractModelFromFile(inFile, isRegistered);
        if (wizardModel == null || wizardModel.getName() == null) {
            return null;
        }
        WizardFromFile returnValue = new WizardFromFile(mainGUI, wizardModel);
        returnValue.setName(wizardModel.getName());
        returnValue.setText(wizardModel.getName());
        return returnValue;
    }

    /**
     * Returns null unless startDirectory is an existing directory. Every top-level name needs a
     * WIZARDS_FOR_GROUP_<NAME> key, with spaces turned to underscores and the name upper-cased.
     * For example, "Word Games" needs WIZARDS_FOR_GROUP_WORD_GAMES, and a missing key makes
     * getString throw.
     */
    public static JMenu getWizardsFromRoot(  MainGUI mainGUI
                                           , File startDirectory
                                           , boolean isRegistered) {
        //if start directory does not exist or is not a directory, return null
        if (!(startDirectory.exists()) || !(startDirectory.isDirectory())) {
            return null;
        }
        //prepare the return menu
        JMenu rootMenu = new JMenu();

        //prepare top level categories
        String[] topLevelMenuNames = resource.getString("WIZARDS_TOP_LEVEL").split("\\|");
        // The pipe is escaped because split takes a regular expression.
        JMenu[] topLevelMenus = new JMenu[topLevelMenuNames.length];

        //store the name of the catch-all category
        String catchallCategoryName = resource.getString("WIZARDS_TOP_LEVEL_CATCH_ALL");

        // store the object of the catch-all category
        JMenu catchallCategory = null;

        //prepare a HashMap to store child wizard category names to top-level category objects
        HashMap categoryNameToTopLevelMenuObjectMap = new HashMap();

        //for each top level menu, initialize each menu object
        for (int i = 0; i < topLevelMenus.length; i++) {
            String topLevelMenuName = topLevelMenuNames[i]; //get the name of the top level menu
            topLevelMenus[i] = new JMenu(); //initializate top-level menu object 
            topLevelMenus[i].setText(topLevelMenuName); //set the text of the top-level menu
            topLevelMenus[i].setName(topLevelMenuName); //set the name of the top-level menu 
            rootMenu.add(topLevelMenus[i]); //add the top-level menu item to the root menu

            // for each top-level category, determine if it is the catch-all and designate accordingly
            if (catchallCategoryName.equals(topLevelMenuName)) {
                catchallCategory = topLevelMenus[i];
            }

            //load all child wizard categories into the HashMap
            String associatedCategoryKey = new StringBuffer("WIZARDS_FOR_GROUP_")
                .append(topLevelMenuName.replace(' ', '_').toUpperCase())
                .toString();

            // If one child name is listed under two groups, the later group wins, because put
            // replaces the earlier mapping.
            String[] associatedCategories = resource.getString(associatedCategoryKey).split("\\|");
            for (int j = 0; j < associatedCategories.length; j++) {
                categoryNameToTopLevelMenuObjectMap.put(
                    associatedCategories[j], // the children of the category
                    topLevelMenus[i]);       // the top-level category itself 
            }
        }

        ArrayList allCategories = getWizardsFromDirectory(mainGUI, startDirectory, isRegistered);
        Iterator catIt = allCategories.iterator();

        // for each wizard category, determine which top-level category it belongs to if necessary
        while (catIt.hasNext()) {
            Object next = catIt.next();
            // a wizard lying directly in the start directory has no category: add to catch-all category
            if (!(next instanceof JMenu)) {
                // The catch-all must be one of the WIZARDS_TOP_LEVEL names; otherwise
                // catchallCategory stays null here.
                catchallCategory.add((JMenuItem) next);
                continue; //next wizard category
            }
            JMenu category = (JMenu) next;

            // look up associated top-level category for this category
            JMenu assignedTopLevelCategory = (JMenu) categoryNameToTopLevelMenuObjectMap.get(category.getName());

            // if no top-level category is assigned, add to catch-all category
            if (assignedTopLevelCategory == null) {
                catchallCategory.add(category);
                continue; //next wizard category
            }

            // if category has the same name as its top-level category, move its children into the top-level category
            if (assignedTopLevelCategory.getName().equals(category.getName())) {
                // Always take item 0: each removal shifts the rest down, so an index loop would
                // skip items.
                while (category.getItemCount() > 0) {
                    JMenuItem currentItem = category.getItem(0);
                    category.remove(currentItem);
                    assignedTopLevelCategory.add(currentItem);
                }
            } else {
                assignedTopLevelCategory.add(category);
            }
        }

        return rootMenu;
    }

    /**
     * Returns JMenu entries for subdirectories with wizards and JMenuItem entries for wizard
     * files, in sorted path order. startDirectory must be a readable directory.
     */
    public static ArrayList getWizardsFromDirectory(  MainGUI mainGUI
                                        		  , File startDirectory
                                        		  , boolean isRegistered) {
        File[] filesInDirectory = startDirectory.listFiles();
        Arrays.sort(filesInDirectory);
        ArrayList menuItems = new ArrayList();
        for (int i = 0; i < filesInDirectory.length; i++) {
            File currentlyLookingAt = filesInDirectory[i];
            if (currentlyLookingAt.isDirectory()) {
                JMenu subMenu = getMenuItemsFromDirectory(mainGUI, currentlyLookingAt, isRegistered);
                if (subMenu != null) {
                    menuItems.add(subMenu);
                }
            } else {
                JMenuItem thisWizard = getWizardFromFile(mainGUI, currentlyLookingAt, isRegistered);
                if (thisWizard != null) {
                    menuItems.add(thisWizard);
                }
            }
        }
        return menuItems;
    }

    /**
     * Returns null when nothing under the directory is a wizard, so empty folders add no menu.
     * Fewer than 15 items are listed directly. From 15 on, they are split into submenus of 10; for
     * example, 23 items give groups of 10, 10 and 3.
     */
    public static JMenu getMenuItemsFromDirectory(  MainGUI mainGUI
                                                  , File startDirectory
                                                  , boolean isRegistered) {

        ArrayList menuItems = getWizardsFromDirectory(mainGUI, startDirectory, isRegistered);
        if (menuItems.size() == 0) {
            return null;
        }

        JMenu returnMe = new JMenu();
        returnMe.setName(startDirectory.getName().trim());
        returnMe.setText(startDirectory.getName().trim());
        if (menuItems.size() < 15) {
            Iterator k = menuItems.iterator();
            while (k.hasNext()) {
                returnMe.add((JMenuItem) k.next());
            }
            return returnMe;
        }
        JMenu subMenu = new JMenu();
        int itemsInSubmenu = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            subMenu.add((JMenuItem) menuItems.get(i));

            // Pre-increment counts the item just added.
            if ((++itemsInSubmenu) == 10) {
                returnMe.add(subMenu);
                adjustSubmenu(subMenu);
                itemsInSubmenu = 0;
                subMenu = new JMenu();
            }
        }
        // Adds the leftover partial group, if any.
        if (itemsInSubmenu > 0) {
            returnMe.add(subMenu);
            adjustSubmenu(subMenu);
        }
        return returnMe;
    }

    /**
     * Needs at least one item in the submenu. Names shorter than three characters are used whole.
     * For example, items "Animals" through "Zoo" give the prefix plus "Ani ~ Zoo".
     */
    private static void adjustSubmenu(JMenu subMenu) {
        // label the submenu with the first three letters of its first and last items
        String startItemName = subMenu.getItem(0).getName();
        startItemName = startItemName.substring(0, Math.min(3, startItemName.length()));
        String finishItemName = subMenu.getItem(subMenu.getItemCount() - 1).getName();
        finishItemName = finishItemName.substring(0, Math.min(3, finishItemName.length()));

        subMenu.setName(new StringBuffer(resource.getString("WIZARD_ACTIVITIES_BETWEEN"))
                .append(startItemName)
                .append(" ~ ")
                .append(finishItemName)
                .toString());

        subMenu.setText(subMenu.getName());
    }

    /**
     * Hands back the model read when the menu was built; the file is not read again on click.
     */
    private static class WizardFromFile extends WizardMenuItem {
        private BingoSetModel model;

        public WizardFromFile(MainGUI mainGUI, BingoSetModel model) {
            super(mainGUI, model.getName());
            this.model = model;
        }

        public BingoSetModel createBingoSetModel() {
            return model;
        }
    }

}
