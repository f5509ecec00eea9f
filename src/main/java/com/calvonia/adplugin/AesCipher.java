/*
 * Decrypts data with a symmetric key derived from a password. buildKey pads or cuts the password
 * to exactly 32 characters and encodes it into key bytes. decrypt runs the cipher over raw bytes,
 * and decryptHex first turns a hex string into bytes with hexToBytes and then decodes the
 * plaintext into a String. Exceptions are printed and show up as a null result rather than being
 * thrown.
 */
package com.calvonia.adplugin;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static SecretKeySpec buildKey(String password)
    {
        // A null password is replaced by an empty string before the padding step.
        if(password == null)
            password = "";
        StringBuffer sb = new StringBuffer(32);
        sb.append(password);
        // Padding and then truncation give exactly 32 characters. A 40-character password keeps
        // its first 32, and a short one is extended by repeated appends.
        while (sb.length() < 32) {
            sb.append(StringResolver.resolve(""));
        }
        if (sb.length() > 32){
            sb.setLength(32);
        }
        byte[] raw = null;
        try {
            raw = sb.toString().getBytes(StringResolver.resolve(""));
        }catch(UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
        SecretKeySpec skeySpec = new SecretKeySpec(raw, StringResolver.resolve(""));

        return skeySpec;
    }

    private static byte[] hexToBytes(String hexstr)
    {
        if(hexstr==null || hexstr.length() < 2)
            return (new byte[0]);

        hexstr = hexstr.toLowerCase();
        // Each pair of hex digits becomes one byte, and an odd trailing digit is dropped because
        // the length is halved with integer division. For example, 5 digits give 2 bytes, and
        // input shorter than 2 characters gives an empty array.
        byte[] raw = new byte[hexstr.length()/2];
        int offset;
        for(int i=0; i<raw.length; i++)
        {
            offset = i*2;
            String shx = hexstr.substring(offset, offset+2);
            // parseInt gives 0..255 and the cast keeps the low 8 bits, so "ff" becomes -1 as a
            // signed byte.
            raw[i] = (byte)(Integer.parseInt( shx, 16) & 0xff);
        }
        return raw;
    }

    public static byte[] decrypt(byte[] data, String password)
    {
        byte[] ret = null;
        try {
            SecretKeySpec skeySpec = buildKey(password);
            Cipher cipher = Cipher.getInstance(StringResolver.resolve(""));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            ret = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public static String decryptHex(String hexdata, String password)
    {
        byte[] data = null;
        try {
            data = hexToBytes(hexdata);
        }catch(Exception e){ e.printStackTrace();}
        byte[] result = decrypt(data, password);
        if(result==null)
            return null;
        String ret = null;
        try {
            ret = new String(result, StringResolver.resolve(""));
        }catch(UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
        return ret;
    }
}
