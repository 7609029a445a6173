// Stand-in for the event server's encryption service: AES-GCM under a key made when the server starts.
package com.bea.core.encryption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionService {

    private final SecretKeySpec key;

    public EncryptionService() {
        byte[] keyBytes = new byte[16];
        new SecureRandom().nextBytes(keyBytes);
        key = new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Gives the Base64 of the random IV followed by the cipher text.
     */
    public String encryptString(String data) throws EncryptionServiceException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(
                    ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
        } catch (GeneralSecurityException ex) {
            throw new EncryptionServiceException(ex);
        }
    }
}
