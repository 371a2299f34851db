/*
 * Holds a key pair that WSCryptor2 generates at construction, with the public key cached as Base64
 * for publishing and the private key available for decryption. notBefore defaults to the creation
 * time. If generation throws, the stack trace is printed and both key fields stay null.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v3;

import de.ecodms.web.controller.chat.WSCryptor2;
import de.ecodms.web.controller.chat.WSCryptorKeyPair;

import java.util.Base64;

public class EcoDMSSecureKeyPair {
    private WSCryptorKeyPair myKeyPair;
    private String serverPubKeyBase64;
    private long notBefore = System.currentTimeMillis();

    public EcoDMSSecureKeyPair() {
        try {
        	myKeyPair = WSCryptor2.generateKeyPair();
            serverPubKeyBase64 = Base64.getEncoder().encodeToString(myKeyPair.getPublicKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WSCryptorKeyPair getKeyPair() {
        return myKeyPair;
    }

    public String getServerPubKeyBase64() {
        return serverPubKeyBase64;
    }

    public byte[] getPrivateKey() {
    	 return myKeyPair.getPrivateKey();
    }

    public long getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(long notBefore) {
        this.notBefore = notBefore;
    }
}
