/*
 * Main window for one bingo set: a label with the set's name sits above a scrolling list of its
 * words. The bar's first menu lists wizards built from the working directory's wizards folder, and
 * an update item runs a WizardUpdater. swapModel replaces the shown set, and switchWizardMenus
 * rebuilds that first menu.
 */
package com.belmenia.belmenia;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class MainGUI extends JFrame {
    private static ResourceBundle resource = PropertyResourceBundle.getBundle("BingoResource");
    private JMenuBar menuBar = new JMenuBar();
    /**
     * Empty placeholder so that switchWizardMenus always has a menu to remove before it inserts
     * the real one at index 0.
     */
    private JMenu wizardsMenu = new JMenu();
    JLabel nameLabel = new JLabel(resource.getString("NO_WIZARD_OPEN"));
    JList wordList = new JList();

    public MainGUI() {
        super(resource.getString("MAIN_TITLE"));
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        menuBar.add(wizardsMenu);
        JMenuItem updateItem = new JMenuItem(resource.getString("UPDATE_WIZARDS_MENU_ITEM"));
        updateItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is shown on the event thread, while startProcess runs on its own
                // thread instead of blocking that thread.
                final WizardUpdater updater = new WizardUpdater(MainGUI.this);
                updater.setVisible(true);
                new Thread() {
                    public void run() {
                        updater.startProcess();
                    }
                }.start();
            }
        });
        menuBar.add(updateItem);
        setJMenuBar(menuBar);
        switchWizardMenus();

        getContentPane().add(nameLabel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(wordList), BorderLayout.CENTER);
        setSize(400, 500);
    }

    public boolean isRegistered() {
        return false;
    }

    public void swapModel(BingoSetModel model) {
        nameLabel.setText(model.getName());
        wordList.setListData(model.getWords().toArray());
    }

    public void switchWizardMenus() {
        // A null result, which a missing wizards folder produces, is replaced by an empty menu so
        // the bar still has a wizards menu first.
        JMenu newMenu = WizardFactory.getWizardsFromRoot(this, new File("wizards"), isRegistered());
        if (newMenu == null) {
            newMenu = new JMenu();
        }
        newMenu.setText(resource.getString("WIZARDS_MENU"));
        // Removing the old menu before inserting at index 0 keeps exactly one wizards menu, in the
        // first position, where callers fetch it with getMenu(0).
        menuBar.remove(wizardsMenu);
        menuBar.add(newMenu, 0);
        wizardsMenu = newMenu;
        menuBar.revalidate();
        menuBar.repaint();
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MainGUI().setVisible(true);
            }
        });
    }
}
