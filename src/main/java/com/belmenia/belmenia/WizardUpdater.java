/*
 * Dialog that fetches a list of wizard files from a configured web host and downloads the missing
 * or unreadable ones into the working directory. Callers construct it and then call startProcess,
 * which downloads the list, filters it and starts five download threads that share the list as a
 * queue. A monitor thread polls the progress bar every two seconds. Workers and monitor share the
 * progress bar as a counter and lock on it: each successful download raises its value and each
 * failed one lowers its maximum. When the value reaches the maximum, the monitor asks the parent
 * window to switch its wizard menus.
 */
package com.belmenia.belmenia;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;

public class WizardUpdater extends JDialog {

    static ResourceBundle resource = PropertyResourceBundle.getBundle("BingoResource");
    /**
     * The list URL is passed to GetMethod and executed against the host that the constructor sets
     * on the client.
     */
    private static String
            bccHost = resource.getString("WEBSITE_HOST")
            , wizardListURL = resource.getString("WIZARD_LIST_URL");
    /**
     * The multithreaded connection manager lets the five download threads use this one client at
     * the same time.
     */
    private HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());
    MainGUI parent;
    private List listOfWizards;
    JLabel statusLabel;
    JProgressBar progressBar;
    JButton hideButton;

    public WizardUpdater(MainGUI parent) {
        super(parent);
        // Port 80 is used unless the host is exactly "localhost", in which case 3000 is used.
        int bccPort = 80;
        if (bccHost.equals("localhost")) {
            bccPort = 3000;
        }
        client.getHostConfiguration().setHost(bccHost, bccPort, "http");
        // Connection timeout in milliseconds, 30 seconds.
        client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
        this.parent = parent;
        this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.PAGE_AXIS));
        this.setTitle(resource.getString("UPDATING_WIZARD_LISTS_TITLE"));
        // Closing only hides the dialog, and any running threads keep working.
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        statusLabel = new JLabel(resource.getString("UPDATING_WIZARD_LISTS_INITIAL_LABEL"));
        progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(300, 60));
        progressBar.setBorder(BorderFactory.createEmptyBorder(20, 50, 20, 50));
        // Stays indeterminate until the number of list entries is known.
        progressBar.setIndeterminate(true);

        hideButton = new JButton(resource.getString("UPDATING_WIZARD_LISTS_HIDE_BUTTON"));
        hideButton.addActionListener(new HideAdapter(this));
        this.add(statusLabel, BorderLayout.NORTH);
        this.add(progressBar, BorderLayout.CENTER);
        this.add(hideButton, BorderLayout.SOUTH);
        this.pack();
        this.setLocationRelativeTo(parent);
    }

    /**
     * Runs the list download and the filtering on the caller's thread, so this call blocks for up
     * to the connection timeout; only the per-file downloads and the monitor run on other threads.
     */
    public void startProcess() {
        int statusFromDownload = downloadListOfWizards();
        // A negative status means a non-200 reply or an IOException; the error text is shown and
        // no threads are started.
        if (statusFromDownload < 0) {
            statusLabel.setText(resource.getString("UPDATING_WIZARD_LISTS_ERROR"));
            return;
        } else {
            statusLabel.setText(resource.getString("UPDATING_WIZARD_LISTS_IN_PROGRESS"));
            progressBar.setMinimum(0);
            // A provisional maximum of the raw line count, reset by munchThroughWizardListEntries
            // after filtering.
            progressBar.setMaximum(listOfWizards.size());
            progressBar.setIndeterminate(false);
        }
        munchThroughWizardListEntries();
        new Thread() {
            public void run() {
                while (true) {
                    synchronized (progressBar) {
                        // Locking progressBar, as incrementProgress and decrementMaximum do, keeps
                        // value and maximum consistent with each other when read.
                        if (!progressBar.isIndeterminate()) {
                            int value = progressBar.getValue();
                            int max = progressBar.getMaximum();
                            // Example: 4 entries to download, 3 succeed and 1 fails, so the
                            // maximum drops to 3 and the value reaches 3, which ends the wait.
                            // With an empty filtered list, 0 >= 0 finishes on the first check.
                            if (value >= max) {
                                statusLabel.setText(resource
                                        .getString("UPDATING_WIZARD_LISTS_PROCESSING"));
                                parent.switchWizardMenus();
                                statusLabel.setText(resource
                                        .getString("UPDATING_WIZARD_LISTS_COMPLETE"));
                                hideButton
                                        .setText(resource
                                                .getString("UPDATING_WIZARD_LISTS_CLOSE_BUTTON"));
                                return;
                            }
                        }
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException itr) {
                        // An interrupt ends the monitor without switching menus.
                        return;
                    }
                }
            }
        }
                .start();
    }

    /**
     * Returns the number of lines read, which is 0 for an empty body, or -1 on a non-200 status or
     * an IOException; the connection is released in every case.
     */
    private int downloadListOfWizards() {
        // A synchronized list, because the iterator removal here and the five workers' removals
        // all change it.
        listOfWizards = Collections.synchronizedList(new ArrayList());
        GetMethod getListOfWizards = new GetMethod(wizardListURL);
        int returnValue = -1;
        try {
            client.executeMethod(getListOfWizards);
            if (getListOfWizards.getStatusCode() == 200) {
                InputStream dataFromSite = getListOfWizards.getResponseBodyAsStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(dataFromSite, "UTF-8"));

                String singleLine;
                while ((singleLine = reader.readLine()) != null) {
                    listOfWizards.add(singleLine);
                }
                returnValue = listOfWizards.size();
            } else {
                returnValue = -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            returnValue = -1;
        } finally {
            getListOfWizards.releaseConnection();
        }
        return returnValue;
    }

    private void munchThroughWizardListEntries() {
        if (listOfWizards == null) {
            return;
        }
        Iterator it = listOfWizards.iterator();
        while (it.hasNext()) {
            String wizardEntry = (String) it.next();
            // Entries are expected as "path<TAB>url"; lines with any other field count are left in
            // the list as they are.
            String[] fields = wizardEntry.split("\t");
            if (fields.length != 2) {
                continue;
            }
            String fileName = fields[0];
            File potentialWizard = new File(fileName);
            // Drops absolute paths and paths that resolve outside the working directory.
            if (!isInsideWorkingDirectory(potentialWizard)) {
                it.remove();
                continue;
            }
            // Drops entries whose local file already parses into a model with a name.
            if (!checkIfWizardNeedsDownloading(potentialWizard)) {
                it.remove();
            }
        }
        progressBar.setValue(0);
        progressBar.setMaximum(listOfWizards.size());
        progressBar.setString(new StringBuffer("0 / ")
                .append(listOfWizards.size())
                .toString());
        progressBar.setStringPainted(true);
        progressBar.setIndeterminate(false);

        int numberOfDaemons = 0;
        while (numberOfDaemons < 5) {
            new DownloadDaemon(this).start();
            numberOfDaemons++;
        }
    }

    /**
     * Worker that takes entries from the head of the shared list until the list is empty.
     */
    private static class DownloadDaemon extends Thread {
        final WizardUpdater updater;

        private DownloadDaemon(WizardUpdater updater) {
            this.updater = updater;
        }

        public void run() {
            while (true) {
                String wizardEntry;
                // Holding the list's lock makes the empty check and the removal a single step, so
                // two workers never take the same entry.
                synchronized (updater.listOfWizards) {
                    if (updater.listOfWizards.size() == 0) {
                        return;
                    }
                    wizardEntry = (String) updater.listOfWizards.remove(0);
                }
                String[] fields = wizardEntry.split("\t");
                if (fields.length != 2) {
                    continue;
                }
                String fileName = fields[0];
                String downloadURL = fields[1];

                File downloadFile = new File(fileName);
                boolean downloadSuccessful = updater.downloadSingleWizard(downloadFile, downloadURL);
                if (downloadSuccessful) {
                    updater.incrementProgress();
                } else {
                    updater.decrementMaximum();
                }
            }
        }
    }

    /**
     * Advances the value by one and repaints the "value / max" text, e.g. "2 / 5" becomes "3 / 5".
     */
    private void incrementProgress() {
        synchronized (progressBar) {
            int progress = progressBar.getValue();
            int max = progressBar.getMaximum();
            progress++;
            progressBar.setString(new StringBuffer().append(progress).append(" / ").append(max)
                    .toString());
            progressBar.setValue(progress);
        }
    }

    /**
     * Shrinks the maximum for a failed download, so the monitor's value >= max test can still be
     * met; e.g. "2 / 5" becomes "2 / 4".
     */
    private void decrementMaximum() {
        synchronized (progressBar) {
            int progress = progressBar.getValue();
            int max = progressBar.getMaximum();
            max--;
            progressBar.setString(new StringBuffer().append(progress).append(" / ").append(max)
                    .toString());
            progressBar.setMaximum(max);
        }
    }

    /**
     * A download is needed when the file is missing, or when parsing it with the parent's
     * registration flag yields no model or a model without a name.
     */
    private boolean checkIfWizardNeedsDownloading(File potentialWizard) {
        if (!potentialWizard.exists()) {
            return true;
        }
        BingoSetModel wizardModel = BingoSetImporter
                .extractModelFromFile(potentialWizard, parent.isRegistered());
        if (wizardModel == null || wizardModel.getName() == null) {
            return true;
        }
        return false;
    }

    /**
     * Example with the working directory "/work": "wiz/a.bcf" resolves to "/work/wiz/a.bcf" and
     * passes, while "../a.bcf" resolves to "/a.bcf" and fails.
     */
    private static boolean isInsideWorkingDirectory(File file) {
        if (file.isAbsolute()) {
            return false;
        }
        try {
            String basePath = new File("").getCanonicalPath();
            String targetPath = file.getCanonicalPath();
            // The trailing separator stops a sibling such as "/work2/a.bcf" from matching the base
            // "/work".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean downloadSingleWizard(File bcfFile, String url) {
        // The path is checked again here, and a failure counts as a failed download for the
        // progress bar.
        if (!isInsideWorkingDirectory(bcfFile)) {
            return false;
        }
        GetMethod getWizard = new GetMethod(url);
        boolean returnValue = false;
        try {
            client.executeMethod(getWizard);
            if (getWizard.getStatusCode() == 200) {
                File wizardDirectory = bcfFile.getAbsoluteFile().getParentFile();
                // Creates any missing parent directories before the file is opened for writing.
                wizardDirectory.mkdirs();
                InputStream dataFromSite = getWizard.getResponseBodyAsStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(dataFromSite, "UTF-8"));
                OutputStream fileToSave = new BufferedOutputStream(new FileOutputStream(bcfFile));
                OutputStreamWriter writer = new OutputStreamWriter(fileToSave, "UTF-8");
                try {
                    String singleLine;
                    while ((singleLine = reader.readLine()) != null) {
                        // The body is copied line by line as UTF-8, with every line ending in
                        // "\n", whatever line endings the server sent.
                        writer.write(new StringBuffer(singleLine).append("\n").toString());
                    }
                } finally {
                    writer.close();
                    reader.close();
                }
                // The download counts as a success only if the saved file now parses into a named
                // model.
                returnValue = !checkIfWizardNeedsDownloading(bcfFile);
            } else {
                returnValue = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            returnValue = false;
        } finally {
            getWizard.releaseConnection();
        }
        return returnValue;
    }

    /**
     * Only hides the dialog; the download and monitor threads go on running.
     */
    private class HideAdapter implements ActionListener {
        private WizardUpdater parent;

        private HideAdapter(WizardUpdater parent) {
            this.parent = parent;
        }

        public void actionPerformed(ActionEvent e) {
            parent.setVisible(false);
        }
    }
}
