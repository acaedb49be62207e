package com.dalvomex;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stands in for the backend's file storage and its download server: uploaded files are kept under
 * the app's files dir (dalvomex-files/) and served over HTTPS on localhost (a small HTTP/1.1 server
 * on a TLS socket: GET, with byte ranges), so the app's own downloads fetch them. One server per JVM
 * (Robolectric makes a new application per test in one JVM); it serves from the files dir of the
 * application initialised last.
 *
 * Settings (system properties): dalvomex.filestore.port (0 or absent = any free port); the
 * server's key is the one in javax.net.ssl.trustStore (password javax.net.ssl.trustStorePassword,
 * default "changeit"), i.e. stubs/filestore.jks, which clients trust through the same setting.
 */
final class FileStore {

    private static final String ROOT = "dalvomex.filestore.root";
    private static final String BOUND_PORT = "dalvomex.filestore.boundPort";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final int PART = 8192;

    static void serveFrom(Context context) {
        System.setProperty(ROOT, new File(context.getFilesDir(), "dalvomex-files").getAbsolutePath());
    }

    /**
     * Stores the bytes and returns their path on the server, e.g. "f12/1.jpg". They are taken in
     * parts of PART bytes; after each, progress (if not null) hears the percent stored so far.
     */
    static String save(String name, byte[] bytes, ProgressCallback progress) throws IOException {
        String path = Backend.newFileId() + "/" + name;
        File file = new File(System.getProperty(ROOT), path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            for (int stored = 0; stored < bytes.length; ) {
                int part = Math.min(PART, bytes.length - stored);
                out.write(bytes, stored, part);
                stored += part;
                if (progress != null) {
                    progress.done((int) (100L * stored / bytes.length));
                }
            }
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
            final SSLServerSocket server = (SSLServerSocket) sslContext().getServerSocketFactory().createServerSocket(
                    Integer.parseInt(properties.getProperty("dalvomex.filestore.port", "0")), 50,
                    InetAddress.getLoopbackAddress());
            daemon(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket socket = server.accept();
                            daemon(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            });
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            });
            properties.setProperty(BOUND_PORT, String.valueOf(server.getLocalPort()));
            return server.getLocalPort();
        }
    }

    // A daemon thread, so the server never keeps the JVM alive.
    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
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

    /** Answers one request on the connection, then closes it. */
    private static void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String[] request = line(in).split(" ");
            long start = -1;
            for (String header = line(in); header.length() > 0; header = line(in)) {
                Matcher range = RANGE.matcher(header.toLowerCase());
                if (header.toLowerCase().startsWith("range:") && range.find()) {
                    start = Long.parseLong(range.group(1));
                }
            }
            File root = new File(System.getProperty(ROOT));
            File file = request.length < 2 ? root : new File(root, request[1]).getCanonicalFile();
            OutputStream out = socket.getOutputStream();
            if (!"GET".equals(request[0]) || !file.isFile()
                    || !file.getPath().startsWith(root.getCanonicalPath() + File.separator)
                    || start >= file.length()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            long length = file.length();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            String head = (start < 0 ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes "
                    + start + "-" + (length - 1) + "/" + length + "\r\n")
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n"
                    + "Content-Length: " + (length - Math.max(start, 0)) + "\r\n"
                    + "Accept-Ranges: bytes\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            InputStream data = new FileInputStream(file);
            try {
                data.skip(Math.max(start, 0));
                byte[] buffer = new byte[8192];
                int n;
                while ((n = data.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                data.close();
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
