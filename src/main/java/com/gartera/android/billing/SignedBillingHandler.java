/*
 * Subclass of BillingHandler that replaces the accept-all signature check with RSA verification
 * against a public key given at construction. Purchases whose signature does not match fail
 * through the normal error callbacks.
 */
package com.gartera.android.billing;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

public class SignedBillingHandler extends BillingHandler {
    private final PublicKey publicKey;
    private Signature verifier;

    public SignedBillingHandler(Context context, int requestCode, byte[] publicKey) {
        super(context, requestCode);
        try {
            // The bytes must be an X.509 SubjectPublicKeyInfo encoding; a malformed key fails
            // construction with IllegalArgumentException.
            this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        } catch (GeneralSecurityException error) {
            throw new IllegalArgumentException(error);
        }
    }

    protected boolean verify(byte[] signedData, byte[] signature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        // The Signature is created once and reused; verify returns it to its post-initVerify
        // state, so each call starts fresh.
        if (verifier == null) {
            verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
        }

        verifier.update(signedData);
        return verifier.verify(signature);
    }

    @Override
    protected boolean verifySignature(String signedData, String signature) {
        // Missing or empty signatures throw here, and the callers in BillingHandler catch that and
        // report it as a failure.
        if (signature == null)
            throw new NullPointerException("signature");
        if (signature.length() == 0)
            throw new IllegalArgumentException("signature");

        try {
            // The signed data is hashed as its UTF-8 bytes, and the signature arrives
            // Base64-encoded.
            return verify(signedData.getBytes("UTF-8"), Base64.decode(signature, Base64.DEFAULT));
        } catch (UnsupportedEncodingException error) {
            throw new RuntimeException(error);
        } catch (GeneralSecurityException error) {
            throw new RuntimeException("Failed to verify signature", error);
        }
    }
}
