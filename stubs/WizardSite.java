/*
 * Stand-in for the program's website, which this machine can't reach. It serves what
 * WizardUpdater asks for, computed from the .bcf files under the folder it is given:
 * the wizard list at WIZARD_LIST_URL, and each wizard file at the URL path the list names.
 * Run: java stubs/WizardSite.java <folder>   (listens on 127.0.0.1 port 3000)
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class WizardSite {
    // WIZARD_LIST_URL in BingoResource.properties
    static final String LIST_PATH = "/wizards/list.txt";
    static final String FILE_PATH = "/wizards/files/";

    public static void main(String[] args) throws IOException {
        start(new File(args[0]));
    }

    public static HttpServer start(final File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 3000), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = null;
                if (path.equals(LIST_PATH)) {
                    StringBuffer list = new StringBuffer();
                    listWizards(root, "", list);
                    body = list.toString().getBytes("UTF-8");
                } else if (path.startsWith(FILE_PATH)) {
                    File wizard = new File(root, path.substring(FILE_PATH.length()));
                    if (wizard.isFile() && wizard.getName().endsWith(".bcf")) {
                        body = Files.readAllBytes(wizard.toPath());
                    }
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void listWizards(File folder, String relativePath, StringBuffer list) {
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            String path = relativePath + files[i].getName();
            if (files[i].isDirectory()) {
                listWizards(files[i], path + "/", list);
            } else if (path.endsWith(".bcf")) {
                try {
                    // percent-encoded: the client refuses a raw space in a URL
                    String url = new URI(null, null, FILE_PATH + path, null).toASCIIString();
                    list.append("wizards/").append(path).append('\t').append(url).append('\n');
                } catch (URISyntaxException e) {
                    throw new IllegalArgumentException(path);
                }
            }
        }
    }
}
