/*
 * Wraps a native AES encryption call for strings, and computes a SHA-256 digest over byte arrays
 * that toHex turns into lowercase hex.
 */
package net.syronix.metatrader4.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptUtil
{
  public native byte []encryptAES(byte []text, int size, int method);

  /**
   * Encodes the string with the platform default charset and returns the native result unchanged,
   * null included.
   */
  public static byte []encryptText(String value, int value_type)
  {
    CryptUtil ut  = new CryptUtil();
    byte []    txt = value.getBytes();

    byte []enc = ut.encryptAES(txt, txt.length, value_type);
    if (enc != null)
    {
      return enc;
    }

    return null;
  }

  /**
   * Hashes the arrays in argument order as one stream, and returns null if SHA-256 is unavailable.
   */
  public static String sha256Hex(byte[]... toHash)
  {
    try
    {
      MessageDigest sha = MessageDigest.getInstance("SHA-256");

      for (int i = 0; i < toHash.length; ++i)
      {
        sha.update(toHash[i]);
      }

      byte[] digest = sha.digest();
      return toHex(digest);
    } catch (java.security.NoSuchAlgorithmException e)
    {
      return null;
    }
  }

  public static String toHex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    if (bytes != null) {
      for (byte b : bytes) {
        // Masking with 0xff stops negative bytes from sign-extending, so the byte -1 becomes ff
        // rather than ffffffff.
        sb.append(String.format("%02x", b & 0xff));
      }
    }
    return sb.toString();
  }
}
