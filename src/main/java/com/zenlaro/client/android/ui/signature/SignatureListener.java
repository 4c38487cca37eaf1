package com.zenlaro.client.android.ui.signature;

/**
 * Told when the user starts and finishes a signature stroke.
 */
public interface SignatureListener {

    void onSignatureStarted();

    void onSignatureFinished();
}
