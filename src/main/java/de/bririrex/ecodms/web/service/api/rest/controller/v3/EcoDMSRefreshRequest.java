/*
 * Carries what a client posts to /refreshToken: the current access and refresh tokens, an MFA code
 * when the refresh must confirm one, and, for a mobile app, the device and app details plus
 * archive and profile name. In BearerTokenTest a request without mfaCode gets "MFA-Code required."
 * when the tokens demand MFA, and a mobile refresh with an unknown device is refused.
 */
package de.bririrex.ecodms.web.service.api.rest.controller.v3;

/**
 * Body of /refreshToken: both tokens, the MFA code when one is required, and the device data of a
 * mobile app.
 */
public class EcoDMSRefreshRequest {
    private String accessToken;
    /**
     * Must be a refresh token of the same user as accessToken; the tests expect 400 for another
     * user's refresh token or an access token sent here.
     */
    private String refreshToken;
    private String mfaCode;
    /**
     * The tests send deviceName and deviceId for mobile tokens; a refresh whose deviceId differs
     * from the token's identity yields a token carrying deviceId as identity.
     */
    private String deviceName;
    private String deviceId;
    private String deviceModel;
    private String appType;
    private String appVersion;
    private String osVersion;
    /**
     * The archive and profile fields travel with the request; which archive they select is decided
     * by the code that reads them.
     */
    private String archive;
    private String profileName;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getMfaCode() {
        return mfaCode;
    }

    public void setMfaCode(String mfaCode) {
        this.mfaCode = mfaCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}
