// Stand-in host (Confluence and the remote widget server are not available here): starts the
// stand-in Confluence and the stand-in widget server.
package de.calbezo.stubhost;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

public final class Main {

    private Main() {
    }

    /**
     * Settings (system properties): {@code host.address} (127.0.0.1), {@code confluence.port}
     * (8090), {@code widget.port} (8091) and {@code site.data}, a JSON file (the shipped
     * site-data.json by default).
     */
    public static void main(String[] args) throws Exception {
        String address = System.getProperty("host.address", "127.0.0.1");
        Server widget = WidgetServer.start(address, Integer.getInteger("widget.port", 8091));
        Server confluence = new StandInConfluence(siteData(System.getProperty("site.data")))
                .start(address, Integer.getInteger("confluence.port", 8090));
        System.out.println("Stand-in Confluence: " + confluence.getURI());
        System.out.println("Stand-in widget server: " + widget.getURI());
        confluence.join();
    }

    /** The site data of the file, or the shipped default when no file is given. */
    public static JsonNode siteData(String file) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        if (file != null) {
            return mapper.readTree(new File(file));
        }
        try (InputStream in = Main.class.getResourceAsStream("/site-data.json")) {
            return mapper.readTree(in);
        }
    }

    static Server server(String address, int port) {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(address);
        connector.setPort(port);
        server.addConnector(connector);
        return server;
    }
}
