/*
 * Static helpers for parsing a query string into a map and for pulling the decoded values out of
 * &-separated pairs. It also has a reversible byte XOR encoding with a repeating key, in which
 * every exception is caught and the string built so far is returned.
 */
package com.garbevia.android;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

//地址工具类
public abstract class SoquURIUtility {
    /**
     * Scans characters: '=' ends a key and '&' ends a value. For example "a=1&b=x%20y" gives {a=1,
     * b=x y}, and "a=&b=2" gives {a="", b=2}. A '&' with no preceding '=' stores under a null key,
     * and a trailing pair with an empty value is dropped. The one-argument URLDecoder.decode uses
     * the platform default charset.
     */
    public static HashMap<String, String> parserURIQuery(String queryText) {
        HashMap<String, String> resultMap = new HashMap<>();

        StringBuilder stringBuilder = new StringBuilder();
        String key = null;
        for (int index = 0; index < queryText.length(); index++) {
            char token = queryText.charAt(index);
            switch (token) {
                case '&':
                    resultMap.put(key, URLDecoder.decode(stringBuilder.toString()));
                    key = null;
                    stringBuilder.delete(0, stringBuilder.length());
                    break;
                case '=':
                    key = stringBuilder.toString();
                    stringBuilder.delete(0, stringBuilder.length());
                    break;
                default:
                    stringBuilder.append(token);
                    break;
            }
        }

        if (stringBuilder.length() != 0 && key != null)
            resultMap.put(key, URLDecoder.decode(stringBuilder.toString()));

        return resultMap;
    }

    /**
     * Keeps only the values, in order. For example "x=1&y=a%2Fb&z" gives [1, a/b]; a token with no
     * '=' or starting with '=' is skipped.
     */
    public static List<String> parserTrackURL(String trackURL) throws UnsupportedEncodingException {
        List<String> list = new ArrayList<>();

        StringTokenizer st = new StringTokenizer(trackURL, "&");
        while (st.hasMoreTokens()) {
            String url = st.nextToken();
            int index = url.indexOf("=");

            if (index > 0) {
                list.add(URLDecoder.decode(url.substring(index + 1, url.length()), "UTF-8"));
            }
        }

        return list;
    }

    /**
     * Reads the input two characters at a time as a hex byte, XORs byte j with key byte j modulo
     * the key length, and decodes the result as UTF-8. For example "4142" yields the bytes 0x41
     * and 0x42 before the XOR. Odd-length or non-hex input throws inside the try, and result keeps
     * its initial value.
     */
    public static String decrypt(String old) {
        String key = "";
        String result = "";

        if (old == null || old.equals("")) {
            return result;
        }

        try {
            byte[] keyData = (key.getBytes("UTF-8"));
            byte[] strData = new byte[old.length() / 2];
            int i, j = 0, c = 0;
            for (i = 0; i < old.length(); i += 2) {
                c = Integer.parseInt(old.substring(i, i + 2), 16);
                strData[i / 2] = (byte) ((byte) c ^ keyData[j % keyData.length]);
                j++;
            }
            result = new String(strData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
        }
        return result;
    }

    public static String encrypt(String str) {
        String key = "";
        StringBuilder sb = new StringBuilder();

        try {
            byte[] data = str.getBytes("UTF-8");
            byte[] keyData = key.getBytes("UTF-8");
            for (int i = 0; i < data.length; i++) {
                // Each UTF-8 byte, masked to 0 to 255, is XORed with key byte i modulo the key
                // length and formatted with the given pattern; the pieces are concatenated in byte
                // order.
                String s = String.format("", (data[i] & 0xFF) ^ (keyData[i % keyData.length] & 0xFF));
                sb.append(s);
            }
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
        }
        return sb.toString();
    }
}
