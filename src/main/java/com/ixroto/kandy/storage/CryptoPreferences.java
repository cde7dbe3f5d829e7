/*
 * Stores strings in a private SharedPreferences file, with each value AES-encrypted in CBC mode
 * and Base64-encoded. Each key is either ECB-encrypted the same way or kept clear, depending on
 * useEncryption. One password, hashed with SHA-256, keys all three ciphers, and the constructor
 * sets them up through initCiphers before any put or getString. Key encryption must give the same
 * output for the same input, since getString finds an entry only by re-encrypting the clear key.
 * Crypto and encoding failures surface as the unchecked CryptoException.
 */
package com.ixroto.kandy.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class can add encrypting on saving data, so it
 * looks like normal SharedPreferences but has the additional
 * option to encrypt the data.
 */
public class CryptoPreferences {

    public static class CryptoException extends RuntimeException {

        public CryptoException(Throwable cause) {
            super(cause);
        }

    }

    private static final String AES_CBC_PKCS5PADDING = "AES/CBC/PKCS5Padding";
    private static final String AES_ECB_PKCS5PADDING = "AES/ECB/PKCS5Padding";

    private final Cipher decryptCipher;
    private final Cipher ecbCipher;
    private final Cipher encryptCipher;
    private final SharedPreferences prefs;

    /**
     * Affects keys only: values are encrypted and decrypted whichever way this is set.
     */
    private final boolean useEncryption;

    public CryptoPreferences(Context ctx, final String prefs_name, final String key,
                             boolean useEncryption) throws CryptoException {
        try {
            encryptCipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
            decryptCipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
            ecbCipher = Cipher.getInstance(AES_ECB_PKCS5PADDING);

            initCiphers(key);

            this.prefs = ctx.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
            this.useEncryption = useEncryption;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * doFinal leaves the cipher ready for reuse with its initial key and IV, which lets the one
     * set of ciphers serve every call. Any failure, such as bad padding on corrupted data, becomes
     * CryptoException.
     */
    private static byte[] doCipher(Cipher cipher, byte[] bytes) throws CryptoException {
        try {
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    private void putEncrypted(String key, String value) throws CryptoException {
        String encryptedValue = encrypt(value, this.encryptCipher);
        prefs.edit().putString(key, encryptedValue).commit();
    }

    protected String encrypt(String value, Cipher cipher) throws CryptoException {
        byte[] bytes;
        try {
            bytes = doCipher(cipher, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
        // NO_WRAP keeps the Base64 text on one line for storage as a preference string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The IV is the first block-size bytes (16 for AES) of a fixed literal, so every encryption
     * under a given password starts from the same IV.
     */
    protected IvParameterSpec createIv() {
        byte[] iv = new byte[encryptCipher.getBlockSize()];
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0,
                encryptCipher.getBlockSize());
        return new IvParameterSpec(iv);
    }

    protected void initCiphers(final String password) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
        IvParameterSpec ivSpec = createIv();
        SecretKeySpec secretKey = createKey(password);

        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

        ecbCipher.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    /**
     * A null value deletes the entry instead of storing it, and commit writes synchronously.
     */
    public void put(String key, String value) {
        if (value == null) {
            prefs.edit().remove(this.encryptKey(key)).commit();
        } else {
            final String encryptedKey = this.encryptKey(key);
            putEncrypted(encryptedKey, value);
        }
    }

    /**
     * SHA-256 yields 32 bytes whatever the password length, so the key is always a 256-bit AES
     * key.
     */
    protected SecretKeySpec createKey(final String password)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] keyBytes = sha256(password);
        return new SecretKeySpec(keyBytes, AES_CBC_PKCS5PADDING);
    }

    protected byte[] sha256(String password)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance("SHA-256");
        digester.reset();
        byte[] bytes = digester.digest(password.getBytes("UTF-8"));
        return bytes;
    }

    /**
     * Returns null when the key is absent; a stored value that fails to decrypt throws
     * CryptoException.
     */
    public String getString(String key) throws CryptoException {
        final String encryptedKey = encryptKey(key);
        if (prefs.contains(encryptedKey)) {
            return decrypt(this.prefs.getString(encryptedKey, ""));
        }
        return null;
    }

    private String encryptKey(String clearKey) {
        return this.useEncryption ? encrypt(clearKey, this.ecbCipher) : clearKey;
    }

    protected String decrypt(String value) {
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        bytes = doCipher(decryptCipher, bytes);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }
}
