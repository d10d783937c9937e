/*
 * Runs a WizardUpdater against a local HTTP server that serves the .bcf files of a temporary
 * folder. It checks that missing wizards are downloaded, that an existing one is kept, and that
 * the menu is rebuilt with their categories. A second run after the server stops must report the
 * error status.
 */
package com.belmenia.belmenia;

import static com.belmenia.belmenia.WizardFactoryTest.find;
import static com.belmenia.belmenia.WizardFactoryTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import javax.swing.JMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class WizardUpdaterTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void updateDownloadsMissingWizardsThenReportsAnUnreachableSite() throws Exception {
        File siteFolder = temp.getRoot();
        write(new File(siteFolder, "Winter/snow.bcf"), "Snow Day\nsled\n");
        write(new File(siteFolder, "Winter/ice.bcf"), "Ice Skating\nrink\n");
        write(new File(siteFolder, "Back to School/pencils.bcf"), "Pencils\neraser\n");
        File snow = new File("wizards/Winter/snow.bcf");
        File pencils = new File("wizards/Back to School/pencils.bcf");
        File ice = new File("wizards/Winter/ice.bcf");
        // Deleting snow.bcf and pencils.bcf makes them missing locally. ice.bcf is written with a
        // different name so the test can show that the local copy is not replaced by the site's
        // Ice Skating.
        snow.delete();
        pencils.delete();
        write(ice, "Ice Fishing\nhole\n");
        MainGUI gui = new MainGUI();

        // the stand-in website, stubs/WizardSite.java, is in the default package
        HttpServer site = (HttpServer) Class.forName("WizardSite")
                .getMethod("start", new Class[] {File.class}).invoke(null, new Object[] {siteFolder});
        WizardUpdater updater = new WizardUpdater(gui);
        String close = WizardUpdater.resource.getString("UPDATING_WIZARD_LISTS_CLOSE_BUTTON");
        try {
            updater.startProcess();
            // Polls every 200 ms for at most 100 rounds, about 20 seconds, until the hide button
            // shows the close text, which this test takes as the end of the update.
            for (int i = 0; i < 100 && !close.equals(updater.hideButton.getText()); i++) {
                Thread.sleep(200);
            }
        } finally {
            // Stopping the server in finally frees port 3000 even when the wait throws, and the
            // offline run below relies on the site being down.
            site.stop(0);
        }

        assertEquals(WizardUpdater.resource.getString("UPDATING_WIZARD_LISTS_COMPLETE"),
                updater.statusLabel.getText());
        assertEquals("Snow Day", BingoSetImporter.extractModelFromFile(snow, false).getName());
        assertEquals("Pencils", BingoSetImporter.extractModelFromFile(pencils, false).getName());
        assertEquals("Ice Fishing", BingoSetImporter.extractModelFromFile(ice, false).getName());
        JMenu wizards = gui.getJMenuBar().getMenu(0);
        assertNotNull(find((JMenu) find((JMenu) find(wizards, "Seasons"), "Winter"), "Snow Day"));
        assertNotNull(find((JMenu) find((JMenu) find(wizards, "School"), "Back to School"), "Pencils"));

        WizardUpdater offline = new WizardUpdater(gui);
        offline.startProcess();
        assertEquals(WizardUpdater.resource.getString("UPDATING_WIZARD_LISTS_ERROR"),
                offline.statusLabel.getText());
        gui.dispose();
    }
}
