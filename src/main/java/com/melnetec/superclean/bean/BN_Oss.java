package com.melnetec.superclean.bean;

/** Temporary OSS credentials and the speed test's object, from the signing request. */
public class BN_Oss {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String bucket;
    private String testDownUrl;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getBucket() {
        return bucket;
    }

    /** The object key to download. */
    public String getTestDownUrl() {
        return testDownUrl;
    }
}
