package com.dalvomex;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the backend's file storage and its download server: uploaded files are kept under
 * the app's files dir (dalvomex-files/) and served over HTTPS on localhost, so the app's own
 * downloads fetch them. One server per JVM (Robolectric makes a new application per test in one
 * JVM); it serves from the files dir of the application initialised last.
 *
 * Settings (system properties): dalvomex.filestore.port (0 or absent = any free port); the
 * server's key is the one in javax.net.ssl.trustStore (password javax.net.ssl.trustStorePassword,
 * default "changeit"), i.e. stubs/filestore.jks, which clients trust through the same setting.
 */
final class FileStore {

    private static final String ROOT = "dalvomex.filestore.root";
    private static final String BOUND_PORT = "dalvomex.filestore.boundPort";

    static void serveFrom(Context context) {
        System.setProperty(ROOT, new File(context.getFilesDir(), "dalvomex-files").getAbsolutePath());
    }

    /**
     * Stores the bytes and returns their path on the server, e.g. "f12/1.jpg".
     */
    static String save(String name, byte[] bytes) throws IOException {
        serveFrom(DalvoMex.getApplicationContext());
        String path = Backend.newFileId() + "/" + name;
        File file = new File(System.getProperty(ROOT), path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return path;
    }

    /**
     * "localhost:<port>/<path>", starting the server first if it isn't running in this JVM.
     */
    static String url(String path) throws IOException {
        return "localhost:" + port() + "/" + path;
    }

    private static int port() throws IOException {
        Properties properties = System.getProperties();
        synchronized (properties) {
            String bound = properties.getProperty(BOUND_PORT);
            if (bound != null) {
                return Integer.parseInt(bound);
            }
            final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.parseInt(properties.getProperty("dalvomex.filestore.port", "0"))), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            // The server's threads take their daemon flag from the thread that starts it: a daemon
            // one, so the server never keeps the JVM alive.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            int port = server.getAddress().getPort();
            properties.setProperty(BOUND_PORT, String.valueOf(port));
            return port;
        }
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("javax.net.ssl.trustStore", "stubs/filestore.jks");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            InputStream in = new FileInputStream(path);
            try {
                keyStore.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            // The JVM's default TLS provider, as for the clients: under Robolectric that is
            // Conscrypt, installed first, and the JDK's own TLS can't start beside it.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File root = new File(System.getProperty(ROOT));
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()
                || !file.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        OutputStream out = exchange.getResponseBody();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
