/*
 * Stand-in for the theme and widget store at store.example (port 80), written for this project.
 * It serves getProductList from the catalog in stubs/store/catalog.tsv: the items of the asked
 * category (2 themes, 3 widgets), one page of pageSize items at pagePosition (from 1), with the
 * size and md5 of each archive computed from the file itself, and it serves the files the list
 * names (archives, icons, previews) from stubs/store.
 */
package com.galnovio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreServer implements HttpHandler {

    static final String HOST = "store.example";

    private final File mDir;

    public StoreServer(File dir) {
        mDir = dir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/ahome/getProductList")) {
            Map<String, String> query = StubServers.query(exchange.getRequestURI().getRawQuery());
            try {
                String body = productList(query.get("categoryCord"),
                        Integer.parseInt(query.get("pageSize")), Integer.parseInt(query.get("pagePosition")));
                StubServers.send(exchange, 200, "application/json", body.getBytes("UTF-8"));
            } catch (RuntimeException e) {
                StubServers.send(exchange, 400, "text/plain", e.toString().getBytes("UTF-8"));
            }
        } else if (path.startsWith("/files/")) {
            StubServers.sendFile(exchange, mDir, path.substring("/files/".length()));
        } else {
            StubServers.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    private String productList(String category, int pageSize, int pagePosition) throws IOException {
        List<String[]> items = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(mDir, "catalog.tsv").toPath())) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length == 10 && f[1].equals(category)) {
                items.add(f);
            }
        }
        StringBuilder json = new StringBuilder("{\"data\":[");
        int from = Math.max(0, (pagePosition - 1) * pageSize);
        for (int i = from; i < Math.min(items.size(), from + pageSize); i++) {
            String[] f = items.get(i);
            File archive = new File(mDir, f[6]);
            String base = "http://" + HOST + "/files/";
            String[] previews = f[8].split(",");
            if (i > from) {
                json.append(',');
            }
            json.append('{')
                    .append("\"id\":").append(f[0])
                    .append(",\"categoryId\":").append(f[1])
                    .append(",\"categoryName\":").append(StubServers.quote(f[1].equals("2") ? "theme" : "widget"))
                    .append(",\"name\":").append(StubServers.quote(f[2]))
                    .append(",\"packageName\":").append(StubServers.quote(f[3]))
                    .append(",\"downloadUrl\":").append(StubServers.quote(base + f[6]))
                    .append(",\"iconUrl\":").append(StubServers.quote(base + f[7]))
                    .append(",\"picUrl1\":").append(StubServers.quote(previews.length > 0 ? base + previews[0] : ""))
                    .append(",\"picUrl2\":").append(StubServers.quote(previews.length > 1 ? base + previews[1] : ""))
                    .append(",\"picUrl3\":").append(StubServers.quote(previews.length > 2 ? base + previews[2] : ""))
                    .append(",\"size\":").append(archive.length())
                    .append(",\"author\":").append(StubServers.quote(f[4]))
                    .append(",\"rating\":").append(f[5])
                    .append(",\"publishTime\":").append(archive.lastModified())
                    .append(",\"downloadCount\":0")
                    .append(",\"description\":").append(StubServers.quote(f[9]))
                    .append(",\"md5\":").append(StubServers.quote(md5(archive)))
                    .append('}');
        }
        return json.append("]}").toString();
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
