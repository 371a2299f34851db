package de.bririrex.ecodms.web.service.api.rest.controller.v3;

/**
 * Class to represent the pub key information.
 */
class PubKeyResponse {
    /**
     * Holds the key string as given; no format or null checks are made.
     */
    private String publicKey;

    // Constructor
    public PubKeyResponse(String publicKey) {
        this.publicKey = publicKey;
    }

    // Getters and Setters
    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
