/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding through one process-wide
 * instance holding an encrypt cipher and a decrypt cipher. getInstance builds the instance on the
 * first call and re-keys both ciphers on every later call, so the latest key applies to every
 * holder of the instance. encText turns UTF-8 bytes into Base64 ciphertext and decText reverses
 * it; text encrypted under one key decodes only while that key is still installed.
 */
package com.belmelor.patient.belmelor.helper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncodeDecodeInstance {

    private static final String TAG = EncodeDecodeInstance.class.getSimpleName();

    /**
     * Created lazily by getInstance, then reused; it is never reset to null.
     */
    private static EncodeDecodeInstance mInstance;
    /**
     * Shared by the main thread and Volley's network threads (getParams runs there), so every use
     * of the two ciphers holds this instance's lock.
     */
    private Cipher encCipher = null;
    private Cipher decCipher = null;

    /**
     * Sixteen bytes, one AES block, given to both ciphers here and on every re-key, so encryption
     * and decryption use the same IV.
     */
    private static final byte[] IV =   {0x00, 0x00, 0x00 , 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00}; // initialization vector

    /**
     * The key must be 16, 24 or 32 bytes for AES; otherwise init throws InvalidKeyException and no
     * instance is stored.
     */
    private EncodeDecodeInstance(byte key[]) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Log.d(TAG, "EncodeDecodeInstance()");

        encCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
        encCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        decCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
    }

    /**
     * doFinal resets the cipher to its initialized state, so the same cipher serves the next
     * message without another init. A wrong key or altered data usually surfaces as
     * BadPaddingException.
     */
    private synchronized byte[] decBytes(byte[] b) throws BadPaddingException, IllegalBlockSizeException {
         Log.d(TAG, "decBytes()");

        return decCipher.doFinal(b);
    }

    private synchronized byte[] encBytes(byte[] b) throws BadPaddingException, IllegalBlockSizeException {
        Log.d(TAG, "encBytes()");

        return encCipher.doFinal(b);
    }

    public static EncodeDecodeInstance getInstance(byte key[]) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Log.d(TAG, "getInstance()");

        // With an existing instance, the key is replaced in place and the same object is returned.
        if(mInstance!=null){
              Log.d(TAG, " EncodeDecodeInstance already created");

            return mInstance.updateSymmetricKeyAndGetInstance(key);
        }else{
           Log.d(TAG, " create new EncodeDecodeInstance  ");
           mInstance= new EncodeDecodeInstance(key);
        }
        return mInstance;
    }

    /**
     * Synchronized so a re-key cannot interleave with encBytes or decBytes on the same ciphers.
     */
    private synchronized EncodeDecodeInstance updateSymmetricKeyAndGetInstance(byte key[]) throws InvalidAlgorithmParameterException, InvalidKeyException {
        Log.d(TAG, " updateSymmetricKeyAndGetInstance()");

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IV);
        encCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        decCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
        return this;
    }

    /**
     * Base64-decodes, decrypts, then reads the bytes as UTF-8; the input must come from encText
     * under the currently installed key.
     */
    public String decText(String s) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        Log.d(TAG, "decText(), decryption method called to decrypt data by converting to byte array");

        byte[] b = decBytes(Base64.decode(s));
        return new String(b, "utf-8");
    }

    /**
     * Same result as encText for the same string.
     */
    public String encPhoneNumber(String phoneNumber) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        Log.d(TAG, "encPhoneNumber(), PhoneNumber: " + phoneNumber);

        return encText(phoneNumber);
    }

    public String encText(String s) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        Log.d(TAG, "encText(), encryption method to encrypt data by converting to byte array");

        String encrypted = Base64.encode(encBytes(s.getBytes("utf-8")));
        return encrypted;
    }
}
