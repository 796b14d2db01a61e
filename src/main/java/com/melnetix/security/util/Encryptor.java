/*
 * Provides static helpers for string cryptography and hex handling. encrypt and decrypt form a
 * pair around AES/GCM. encrypt puts the provider-generated IV in front of the ciphertext and
 * Base64-encodes the result, and decrypt splits the decoded bytes back into a 12-byte IV and the
 * rest. digest returns a Base64 hash, while byteHEX, hexByte and undigest convert between bytes
 * and two-character hex text. Failures in key generation and ciphering surface as
 * EncryptorException carrying only the original message.
 */
package com.melnetix.security.util;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import java.util.Arrays;
import java.util.Base64;

public class Encryptor {

    /** algorithm constants */
    public static String DIGEST_ALGORITHM = "SHA";
    public static String KEY_ALGORITHM = "AES";
    public static String CIPHER_TRANSFORMATION = "AES/GCM/NoPadding";

    /**
     * Generate a key.
     */
    public static Key generateKey()
            throws EncryptorException {
        return generateKey(KEY_ALGORITHM);
    }

    /**
     * generate a key
     */
    public static Key generateKey(String algorithm)
            throws EncryptorException {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(algorithm);
            // DES keys are requested at 56 bits explicitly; every other algorithm uses the
            // generator's default key size with a fresh SecureRandom.
            if ("DES".equalsIgnoreCase(algorithm)) {
                generator.init(56, new SecureRandom());
            } else {
                generator.init(new SecureRandom());
            }
            return generator.generateKey();
        } catch (Exception e) {
            throw new EncryptorException(e.getMessage());
        }
    }

    /**
     * Decrypt a string.
     */
    public static String decrypt(Key key, String buffer)
            throws EncryptorException {
        try {
            // The first 12 bytes are the random IV that encrypt put in front.
            byte[] in = Base64.getMimeDecoder().decode(buffer);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            // 128 is the GCM tag length in bits, and the IV is read from offset 0 of the decoded
            // input with length 12.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
            // Only the bytes after the IV are deciphered. GCM checks the trailing tag here, so a
            // wrong key or altered text makes doFinal throw, which becomes an EncryptorException.
            byte[] cleartext = cipher.doFinal(in, 12, in.length - 12);
            return new String(cleartext, "UTF8");
        } catch (Exception e) {
            throw new EncryptorException(e.getMessage());
        }
    }

    /**
     * return digest of string
     */
    public static String digest(String str) {
        return digest(DIGEST_ALGORITHM, str);
    }

    public static String digest(String algorithm, String str) {

        MessageDigest mdst = null;
        try {
            mdst = MessageDigest.getInstance(algorithm);
            byte[] in = str.getBytes("UTF-8");
            mdst.update(in);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // The hash is Base64-encoded with the basic encoder, so the result contains no line
        // breaks.
        byte[] out = mdst.digest();

        Base64.Encoder enc = Base64.getEncoder();
        return enc.encodeToString(out);
    }

    /**
     * Encrypt a string.
     */
    public static String encrypt(Key key, String buffer)
            throws EncryptorException {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The IV is read after init, which generated a random one because no parameters were
            // passed; decrypt needs it, so it travels with the ciphertext.
            byte[] iv = cipher.getIV();
            byte[] ciphertext = cipher.doFinal(buffer.getBytes("UTF8"));
            // The output is laid out as the IV followed by the ciphertext and tag. copyOf
            // allocates the full length, and the arraycopy fills everything after the IV.
            byte[] out = Arrays.copyOf(iv, iv.length + ciphertext.length);
            System.arraycopy(ciphertext, 0, out, iv.length, ciphertext.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new EncryptorException(e.getMessage());
        }
    }
    
    public static String byteHEX(byte ib) {
        char[] Digit = { '0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        char[] ob = new char[2];
		// The unsigned shift and the mask keep each index in 0..15 even for negative bytes: for ib
		// = -1, both halves are 15, giving "FF".
		ob[0] = Digit[(ib >>> 4) & 0X0F];
		ob[1] = Digit[ib & 0X0F];
        return new String(ob);
    }
    
    public static byte hexByte(String hexS) {
        char[] cc = new char[2];
        cc[0] = hexS.charAt(0);
        cc[1] = hexS.charAt(1);
        // getNumericValue maps '0'-'9' to 0-9 and the letters A-F, in either case, to 10-15; for
        // "4A" the result is 4*16+10 = 74.
        int a =  Character.getNumericValue(cc[0]);
        int b =  Character.getNumericValue(cc[1]);
        int c = a*16+b;
        Integer d = new Integer(c);
        return d.byteValue();
    }
    
    /**
     * Decode a hex string, optionally prefixed with "0x", into a UTF-8 string.
     */
    public static String undigest(String str)
            throws EncryptorException {
        try {
        	int pos = str.indexOf("0x");
        	int length = str.length();
        	if(pos == 0){
                    str = str.substring(2, length);
                    length = length - 2;
        	}
        	int l = 0;
        	int n=0;
        	// An odd trailing character is ignored because n rounds down. For "0x4142", the prefix
        	// is dropped, n = 2, and the bytes 0x41 and 0x42 decode to "AB".
        	n = length/2;
        	byte[] b = new byte[n];
        	String hexS="";
        	for(int i=0;i<n;i++){
                    hexS = str.substring(l, l + 2);
                    l = l+2;
                    b[i] = hexByte(hexS);
        		if(l+2>length){
        			break;
        		}
        	}
            return new String(b, "UTF8");
        } catch (Exception e) {
            throw new EncryptorException(e.getMessage());
        }
    }
}
