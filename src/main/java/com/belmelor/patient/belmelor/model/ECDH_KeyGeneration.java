/*
 * Performs an elliptic-curve Diffie-Hellman exchange on secp256r1 in two calls that share one
 * static private scalar. getPublicKey generates a fresh key pair, keeps its scalar in
 * mPrivateKeyBytes2 and returns the public point as hex. getAppSymmertricKeys takes the other
 * side's point in that same form, multiplies it by the kept scalar and returns the product's x
 * coordinate as hex. getPublicKey must run first, and every later call replaces the scalar, so a
 * result only pairs with the public key returned last.
 */
package com.belmelor.patient.belmelor.model;

import com.belmelor.patient.belmelor.helper.Log;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;

public class ECDH_KeyGeneration {
    private static final String TAG= "ECDH_KeyGeneration";
    /**
     * Private scalar d as BigInteger two's-complement bytes; null until getPublicKey runs, then
     * shared by all callers in the process.
     */
    private static byte[] mPrivateKeyBytes2;
    public static String getAppSymmertricKeys(String publicKeyDoctorHex) {
    X9ECParameters ecParameters = SECNamedCurves.getByName("secp256r1");
    ECDomainParameters ecDomainParameters = new ECDomainParameters(
            ecParameters.getCurve(),
            ecParameters.getG(),
            ecParameters.getN(),
            ecParameters.getH(),
            ecParameters.getSeed());

    // restore the uncompressed point prefix stripped by getPublicKey()
    String publicKeyDoctorHex1 = "04" + publicKeyDoctorHex;
    // The argument must be the 128 hex digits of x then y, as getPublicKey returns them; with "04"
    // in front, decodePoint reads the 65-byte uncompressed point.
    ECPublicKeyParameters ecPublicKeyParameters2 = new
            ECPublicKeyParameters(
            ecDomainParameters.getCurve().decodePoint(Hex.decode
                    (publicKeyDoctorHex1)),
            ecDomainParameters);

    // new BigInteger(byte[]) reads the two's-complement array from toByteArray, so it rebuilds the
    // same positive d; before any getPublicKey call the array is null and this throws.
    ECPoint appSymmertricKeys = ecPublicKeyParameters2.getQ().multiply(new BigInteger
            (mPrivateKeyBytes2));

    // getEncoded(true) yields 33 bytes, a 02 or 03 parity byte then x, so dropping two hex digits
    // leaves the 64-digit x coordinate.
    return Hex.toHexString(appSymmertricKeys.getEncoded(true)).substring(2);
}

    public static String getPublicKey(){
        X9ECParameters ecParameters = SECNamedCurves.getByName("secp256r1");

        ECDomainParameters ecDomainParameters = new ECDomainParameters(
                ecParameters.getCurve(),
                ecParameters.getG(),
                ecParameters.getN(),
                ecParameters.getH(),
                ecParameters.getSeed());

        ECKeyGenerationParameters ecKeyGenerationParameters = new
                ECKeyGenerationParameters(ecDomainParameters, new SecureRandom());

        ECKeyPairGenerator ecKeyPairGenerator = new ECKeyPairGenerator();
        ecKeyPairGenerator.init(ecKeyGenerationParameters);

        AsymmetricCipherKeyPair asymmetricCipherKeyPair = ecKeyPairGenerator.generateKeyPair();

        ECPrivateKeyParameters ecPrivateKeyParameters = (ECPrivateKeyParameters)
                asymmetricCipherKeyPair.getPrivate();

        ECPublicKeyParameters ecPublicKeyParameters = (ECPublicKeyParameters)
                asymmetricCipherKeyPair.getPublic();

        mPrivateKeyBytes2 = ecPrivateKeyParameters.getD().toByteArray();

        // uncompressed point without its leading "04" prefix
        String pubKey = Hex.toHexString(ecPublicKeyParameters.getQ().getEncoded
                (false)).substring(2);

        Log.d(TAG,pubKey);

        return pubKey;
    }
}
