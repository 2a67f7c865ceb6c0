/*
 * Creates a new Cipher on every call and keeps no state, so one instance can serve any number of
 * calls.
 */
package com.galnovio.unify.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a request body for the payment server with AES under the given key.
 */
public class Crypter {

    public byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // The key must be 16, 24 or 32 bytes, or init throws. The output is padded up to the next
        // multiple of 16 bytes; for example, 20 bytes become 32.
        return cipher.doFinal(data);
    }
}
