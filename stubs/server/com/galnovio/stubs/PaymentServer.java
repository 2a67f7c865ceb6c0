/*
 * Stand-in for the billing server at passport.example:8089, which is not rebuilt here. It reads
 * the posted payment (AES under the key the app uses, as PaymentTask sends it) and answers as an
 * account with no money would: 205 (wrong input) when the user name or password is empty, else
 * 202 (insufficient balance) with a balance of 0. Only a test's own call to answerNext makes it
 * give another answer, once.
 */
package com.galnovio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PaymentServer implements HttpHandler {

    static final String HOST = "passport.example";
    static final int PORT = 8089;

    private static final byte[] KEY = "PAYMENT-KEY-HERE".getBytes(StandardCharsets.UTF_8);

    private static Integer sNextStatus;
    private static String sNextBody;

    /** For tests only: the next payment gets this status and body; status 0 closes without answer. */
    public static synchronized void answerNext(int status, String body) {
        sNextStatus = status;
        sNextBody = body;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String payment;
        try (InputStream in = exchange.getRequestBody()) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            payment = new String(cipher.doFinal(in.readAllBytes()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            StubServers.send(exchange, 205, "text/plain", new byte[0]);
            return;
        }
        synchronized (PaymentServer.class) {
            if (sNextStatus != null) {
                int status = sNextStatus;
                String body = sNextBody;
                sNextStatus = null;
                if (status == 0) {
                    exchange.close();
                } else {
                    StubServers.send(exchange, status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
        }
        if (field(payment, "username").isEmpty() || field(payment, "password").isEmpty()) {
            StubServers.send(exchange, 205, "text/plain", new byte[0]);
        } else {
            StubServers.send(exchange, 202, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }
}
