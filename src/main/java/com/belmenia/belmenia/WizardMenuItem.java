/*
 * Menu item whose click asks the subclass for a model through createBingoSetModel and, only when
 * that model and the stored window are both non-null, passes it to the window's swapModel.
 */
package com.belmenia.belmenia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public abstract class WizardMenuItem extends JMenuItem {
    private final MainGUI gui;

    public abstract BingoSetModel createBingoSetModel();

    public WizardMenuItem(MainGUI mainGUI, String name) {
        super(name);
        gui = mainGUI;
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BingoSetModel newModel = createBingoSetModel();
                if (newModel != null && gui != null) {
                    gui.swapModel(newModel);
                }
            }
        });
    }
}
