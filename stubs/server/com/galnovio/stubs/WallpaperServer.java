/*
 * Stand-in for the wallpaper server at wallpaper.example (port 80), written for this project.
 * getRandWallpaper picks at random one of the images in stubs/wallpaper whose file name starts
 * with one of the request's keywords (search_key, split at spaces, case ignored) and answers
 * {"image_url": ...}; that URL serves the image. No matching image gives 404.
 */
package com.galnovio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class WallpaperServer implements HttpHandler {

    static final String HOST = "wallpaper.example";

    private final File mDir;
    private final Random mRandom = new Random();

    public WallpaperServer(File dir) {
        mDir = dir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/ahome/getRandWallpaper")) {
            String keys = StubServers.query(exchange.getRequestURI().getRawQuery()).get("search_key");
            List<String> matches = new ArrayList<String>();
            for (String key : (keys == null ? "" : keys).toLowerCase(Locale.ROOT).trim().split(" +")) {
                for (String name : mDir.list()) {
                    if (!key.isEmpty() && name.toLowerCase(Locale.ROOT).startsWith(key)) {
                        matches.add(name);
                    }
                }
            }
            if (matches.isEmpty()) {
                StubServers.send(exchange, 404, "text/plain", "no wallpaper".getBytes("UTF-8"));
            } else {
                String url = "http://" + HOST + "/images/" + matches.get(mRandom.nextInt(matches.size()));
                StubServers.send(exchange, 200, "application/json",
                        ("{\"image_url\":" + StubServers.quote(url) + "}").getBytes("UTF-8"));
            }
        } else if (path.startsWith("/images/")) {
            StubServers.sendFile(exchange, mDir, path.substring("/images/".length()));
        } else {
            StubServers.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }
}
