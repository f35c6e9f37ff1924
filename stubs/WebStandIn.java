/*
 * Stand-in for the BrickLink and ldraw.org web sites, which these machines cannot reach. It is a
 * small HTTP proxy on localhost that answers for those two sites alone, from the data files beside
 * it: http://www.bricklink.com/... from stubs/bricklink/, and, for CONNECT www.ldraw.org:443, it
 * ends TLS itself with the self-signed certificate in stubs/ldraw.p12 (password "standin") and
 * answers https://www.ldraw.org/library/... with archives zipped from the folders in stubs/ldraw/.
 *
 * Run it from the repository's root:  java stubs/WebStandIn.java PORT [user:password]
 * Given user:password, it answers 407 to every request that lacks the matching Basic
 * Proxy-Authorization header.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Each connection, or each CONNECT tunnel, carries one request and one reply sent with Connection:
 * close, and any other host gets a 502 rather than being forwarded, as a general HTTP proxy would
 * do.
 */
public class WebStandIn {

    static final Path DATA = Paths.get("stubs");
    static final int PARTS_PER_PAGE = 3;
    static String expectedAuthorization;
    static SSLContext tls;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        if (args.length > 1) {
            expectedAuthorization = "Basic " + Base64.getEncoder()
                    .encodeToString(args[1].getBytes(StandardCharsets.UTF_8));
        }
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DATA.resolve("ldraw.p12").toFile())) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Stand-in for www.bricklink.com and www.ldraw.org listening on localhost:" + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    static void serve(Socket socket) {
        try (socket) {
            String[] head = readHead(socket.getInputStream());
            if (head.length == 0) {
                return;
            }
            String[] request = head[0].split(" ");
            OutputStream out = socket.getOutputStream();
            if (expectedAuthorization != null && !expectedAuthorization.equals(header(head, "Proxy-Authorization"))) {
                log(head[0], 407);
                reply(out, 407, "Proxy Authentication Required",
                        "Proxy-Authenticate: Basic realm=\"stand-in\"\r\n", new byte[0]);
            } else if (request[0].equals("CONNECT") && request[1].equals("www.ldraw.org:443")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                secure.setUseClientMode(false);
                try (secure) {
                    String[] inner = readHead(secure.getInputStream());
                    if (inner.length > 0) {
                        answerLDraw(inner[0], inner[0].split(" ")[1], secure.getOutputStream());
                    }
                }
            } else if (request[1].matches("http://www\\.bricklink\\.com(/.*)?")) {
                answerBrickLink(head[0], request[1].substring("http://www.bricklink.com".length()), out);
            } else {
                log(head[0], 502);
                reply(out, 502, "Bad Gateway", "", "This stand-in answers for www.bricklink.com and www.ldraw.org alone.".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ex) {
            System.out.println("connection failed: " + ex);
        }
    }

    /**
     * The home page, the color table and the catalog pages of one color.
     */
    static void answerBrickLink(String requestLine, String path, OutputStream out) throws IOException {
        String body = null;
        if (path.isEmpty() || path.equals("/")) {
            body = "<HTML><HEAD><TITLE>BrickLink.com - Buy and Sell LEGO Parts, Sets and Minifigs</TITLE></HEAD>"
                    + "<BODY>Welcome to BrickLink.com</BODY></HTML>";
        } else if (path.startsWith("/catalogDownload.asp?") && path.contains("viewType=3")) {
            body = Files.readString(DATA.resolve("bricklink/colors.txt"));
        } else if (path.startsWith("/catalogList.asp?") && path.contains("catType=P")) {
            body = catalogPage(Integer.parseInt(parameter(path, "pg")), parameter(path, "colorPart"));
        }
        log(requestLine, body == null ? 404 : 200);
        if (body == null) {
            reply(out, 404, "Not Found", "", new byte[0]);
        } else {
            reply(out, 200, "OK", "Content-Type: text/html\r\n", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Page pageNum of the parts listed for colorNum in stubs/bricklink/parts/, each line
     * "partID TAB description TAB category", PARTS_PER_PAGE parts a page.
     */
    static String catalogPage(int pageNum, String colorNum) throws IOException {
        Path file = DATA.resolve("bricklink/parts/" + colorNum + ".txt");
        List<String> parts = Files.exists(file)
                ? Files.readAllLines(file).stream().filter(l -> !l.isBlank()).collect(Collectors.toList())
                : List.of();
        int pages = Math.max(1, (parts.size() + PARTS_PER_PAGE - 1) / PARTS_PER_PAGE);
        StringBuilder page = new StringBuilder("<HTML><BODY><TABLE><TR><TD>")
                .append("<FONT SIZE='2'>").append(parts.size()).append(" Items Found. Page <B>").append(pageNum)
                .append("</B> of <B>").append(pages).append("</B></FONT></TD>")
                .append("<TD><A HREF='catalogList.asp?catType=P&colorPart=").append(colorNum)
                .append("&v=2'>Year Summary</A></TD></TR></TABLE>\n<TABLE CLASS='catalog-list'>\n");
        for (int i = (pageNum - 1) * PARTS_PER_PAGE; i >= 0 && i < Math.min(parts.size(), pageNum * PARTS_PER_PAGE); i++) {
            String[] part = parts.get(i).split("\t");
            page.append("<TR><TD><FONT SIZE='2'><A HREF='catalogItem.asp?P=").append(part[0]).append("&C=").append(colorNum)
                    .append("'>").append(part[0]).append("</A>&nbsp;</FONT></TD>")
                    .append("<TD><FONT SIZE='2'><B>").append(part[1]).append("</B></FONT><BR>")
                    .append("<FONT SIZE='1'>Catalog: <A HREF='catalogList.asp?catType=P&catString=")
                    .append(Math.abs(part[2].hashCode() % 1000)).append("'>").append(part[2])
                    .append("</A></FONT></TD></TR>\n");
        }
        return page.append("</TABLE>\n<DIV CLASS='itemCntRC'>").append(parts.size())
                .append(" Items</DIV></BODY></HTML>\n").toString();
    }

    /**
     * /library/updates/NAME.zip and /library/unofficial/NAME.zip are zipped when asked for from
     * the folder stubs/ldraw/updates/NAME/ or stubs/ldraw/unofficial/NAME/, entries named relative
     * to it; a name without a folder is not found.
     */
    static void answerLDraw(String requestLine, String path, OutputStream out) throws IOException {
        File folder = null;
        if (path.matches("/library/(updates|unofficial)/[A-Za-z0-9]+\\.zip")) {
            folder = DATA.resolve("ldraw" + path.substring("/library".length(), path.length() - 4)).toFile();
        }
        log("https://www.ldraw.org " + requestLine, folder != null && folder.isDirectory() ? 200 : 404);
        if (folder == null || !folder.isDirectory()) {
            reply(out, 404, "Not Found", "", new byte[0]);
            return;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped); Stream<Path> files = Files.walk(folder.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.toPath().relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        reply(out, 200, "OK", "Content-Type: application/zip\r\n", zipped.toByteArray());
    }

    static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        int lastFour = 0;
        // Reads up to the blank line that ends the head: the last four bytes are CR LF CR LF.
        while ((c = in.read()) != -1) {
            head.write(c);
            lastFour = (lastFour << 8) | c;
            if (lastFour == 0x0D0A0D0A) {
                break;
            }
        }
        String text = head.toString(StandardCharsets.ISO_8859_1).trim();
        return text.isEmpty() ? new String[0] : text.split("\r\n");
    }

    static String header(String[] head, String name) {
        for (String line : head) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                return line.substring(name.length() + 1).trim();
            }
        }
        return null;
    }

    static String parameter(String path, String name) {
        for (String pair : path.substring(path.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    static void reply(OutputStream out, int status, String reason, String headers, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\n" + headers + "Content-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    static void log(String requestLine, int status) {
        System.out.println(requestLine + " -> " + status);
    }
}
