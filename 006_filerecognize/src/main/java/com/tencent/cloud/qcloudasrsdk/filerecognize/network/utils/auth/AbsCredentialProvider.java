package com.tencent.cloud.qcloudasrsdk.filerecognize.network.utils.auth;

/**
 * Source of the Authorization value of a flash recognition request.
 */
public abstract class AbsCredentialProvider {

    /**
     * @param source "POST" followed by the request URL without its scheme
     * @return the value to send in the Authorization header
     */
    public abstract String getAudioRecognizeSign(String source);
}
