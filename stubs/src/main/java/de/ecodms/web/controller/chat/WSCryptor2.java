// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.ecodms.web.controller.chat;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption between two X25519 key pairs: the shared secret, hashed with SHA-256, keys AES-GCM;
 * ciphertexts travel as Base64.
 */
public final class WSCryptor2 {

    private static final SecureRandom RANDOM = new SecureRandom();

    private WSCryptor2() {
    }

    public static WSCryptorKeyPair generateKeyPair() throws GeneralSecurityException {
        KeyPair pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
        return new WSCryptorKeyPair(pair.getPublic().getEncoded(), pair.getPrivate().getEncoded());
    }

    /** A fresh random 12-byte nonce. */
    public static byte[] getNonce() {
        byte[] nonce = new byte[12];
        RANDOM.nextBytes(nonce);
        return nonce;
    }

    public static String encrypt(String text, byte[] privateKey, String otherPublicKeyBase64, byte[] nonce)
            throws GeneralSecurityException {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, privateKey, otherPublicKeyBase64, nonce);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String base64Text, byte[] privateKey, String otherPublicKeyBase64, byte[] nonce)
            throws GeneralSecurityException {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, privateKey, otherPublicKeyBase64, nonce);
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64Text)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, byte[] privateKey, String otherPublicKeyBase64, byte[] nonce)
            throws GeneralSecurityException {
        KeyFactory factory = KeyFactory.getInstance("X25519");
        KeyAgreement agreement = KeyAgreement.getInstance("X25519");
        agreement.init(factory.generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
        agreement.doPhase(factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(otherPublicKeyBase64))), true);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        return cipher;
    }
}
