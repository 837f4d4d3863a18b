package com.caltarex.sms.toolkit;

/**
 * Hexadecimal text for bytes: two digits a byte, upper case out.
 */
public class Coder {

  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  /**
   * "0A1f" gives {0x0A, 0x1F}; digits of either case are read.
   */
  public static byte[] hexStringToBytes(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  public static String byteToHexString(byte b) {
    return new String(new char[] {HEX[(b >> 4) & 0xF], HEX[b & 0xF]});
  }
}
