// Stand-in for the DMS client library and server (see README): written from this project's callers.
package de.ecodms.web.controller.chat;

/**
 * An X25519 key pair in its encoded forms (X.509 public key, PKCS#8 private key).
 */
public class WSCryptorKeyPair {

    private final byte[] publicKey;
    private final byte[] privateKey;

    public WSCryptorKeyPair(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }
}
