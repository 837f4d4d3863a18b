package com.caltarex.proxylet.auth.utils;

import com.caltarex.proxylet.http.HttpRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class MD5Helper {

  private static String privateKey = new BigInteger(130, new SecureRandom()).toString(32);
  protected final static String ALGO = "MD5";
  protected static MessageDigest md5Helper = null;

  static {
    init();
  }

  private static void init() {
    try {
      md5Helper = MessageDigest.getInstance(ALGO);
    }
    catch (NoSuchAlgorithmException e) {

      e.printStackTrace();

      throw new IllegalStateException();
    }
  }

  // One digest object for all threads: one caller at a time.
  public static synchronized byte[] digest(byte[] input) {
    return md5Helper.digest(input);
  }

  public static String encode(byte[] md) {
    if (md.length != 16)
      return null;
    int j = 16;
    char str[] = new char[j * 2];
    int k = 0;
    for (int i = 0; i < j; i++) {
      byte b = md[i];
      str[k++] = hexidecimal[(b & 0xf0) >> 4];
      str[k++] = hexidecimal[b & 0xf];
    }
    return new String(str);
  }

  private final static char[] hexidecimal = { '0', '1', '2', '3', '4', '5',
      '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  /**
   * This method generates a NOnce digest for the request. Nonce is generated
   * according to that :
   * nOnce = MD5 hex(remote address : time-stamp : private key ) 
   * @param request
   * @return the nonce as hex string
   */
  public static String generateNOnce(HttpRequest request) {
    long time = System.currentTimeMillis();
    String s = request.getRemoteAddr() + ":" + time + ":" + privateKey;
    return encode(digest(s.getBytes()));
  }

/**
 * This method generates MD5 nonce for specified base value
 */
  public static String generateNonce(String baseValue) {
    long time = System.currentTimeMillis();
    String s = baseValue + ":" + time + ":" + privateKey;
    return encode(digest(s.getBytes()));
  }
}
