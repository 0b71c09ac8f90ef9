package unnamed;

import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Objects;

/**
 * An encoding alphabet of ASCII characters.
 *
 */
final class CharAlphabet {
  /** Maps ASCII characters ({@code 0..127}) to their alphabet index, or -1. */
  private final byte[] decodeTable;

  /** Number of bytes per normal encoding chunk. */
  final int bytesPerChunk;

  /**
   * log_base_2(chars.length). For the binary alphabet, this is 1. For the base 64 alphabet, it is
   * 6.
   */
  final int bitsPerChar;

  /** Number of output characters per normal encoding chunk. */
  final int charsPerChunk;

  /** Mask for indexing into {@code chars}: {@code chars.length - 1}. */
  final int maskIndex;

  /** The alphabet name. */
  private final String name;

  /** The alphabet characters. */
  private final char[] chars;

  /** Whether letter case is ignored; always false. */
  private final boolean caseInsensitive;

  CharAlphabet(String name, char[] chars) {
    this(name, chars, buildDecodeTable(chars), false);
  }

  /**
   * The table covers only ASCII, and each character may appear once. Non-ASCII or duplicate
   * characters are rejected with an exception.
   */
  private static byte[] buildDecodeTable(char[] chars) {
    byte[] table = new byte[128];
    Arrays.fill(table, (byte) -1);
    for (int index = 0; index < chars.length; index++) {
      char c = chars[index];
      ArgumentChecks.checkArgument(c < table.length, "Non-ASCII character: %s", c);
      ArgumentChecks.checkArgument(table[c] == -1, "Duplicate character: %s", c);
      table[c] = (byte) index;
    }
    return table;
  }

  static char[] getChars(CharAlphabet alphabet) {
	  return alphabet.chars;
  }

  final char charAt(int index) {
    return chars[index];
  }

  /**
   * Returns {@code true} if the padding character {@code '='} (61) is in this alphabet;
   * {@code ch} is not used.
   */
  public final boolean usesPadding(char ch) {
    return decodeTable[61] != -1;
  }

  @Override
  public final boolean equals(Object other) {
    if (other instanceof CharAlphabet) {
      CharAlphabet that = (CharAlphabet) other;
      return this.caseInsensitive == that.caseInsensitive && Arrays.equals(this.chars, that.chars);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Consistent with equals: it hashes the same two fields. The 1231/1237 constants are the same
    // values Boolean.hashCode uses.
    return Arrays.hashCode(chars) + (caseInsensitive ? 1231 : 1237);
  }

  @Override
  public final String toString() {
    return name;
  }

  private CharAlphabet(String name, char[] chars, byte[] decodeTable, boolean caseInsensitive) {
    this.name = name;
    this.chars = Objects.requireNonNull(chars);    
	  try {
      // The alphabet length must be an exact power of two, otherwise an IllegalArgumentException
      // is thrown.
      int bitsPerChar = IntegerMath.log2(chars.length, RoundingMode.UNNECESSARY);
      // Chunk sizes are derived so that a chunk holds a whole number of bytes and characters. For
      // base 64, 6 bits has one trailing zero, giving 4 chars and 3 bytes; for base 32, 5 bits
      // gives 8 chars and 5 bytes.
      int trailingZeros = Integer.numberOfTrailingZeros(bitsPerChar);
      int charsPerChunk = 1 << (3 - trailingZeros);
      int bytesPerChunk = bitsPerChar >> trailingZeros;

      this.bitsPerChar = bitsPerChar;
      this.charsPerChunk = charsPerChunk;
      this.maskIndex = chars.length-1;
      this.bytesPerChunk = bytesPerChunk;
    } catch (ArithmeticException e) {
      throw new IllegalArgumentException("Illegal alphabet length " + chars.length, e);
    }

    this.decodeTable = decodeTable;

    // The array is filled but never stored; the constructor only checks that the indices fit.
    boolean[] packedUpper = new boolean[charsPerChunk];
    for (int i = 0; i < bytesPerChunk; i++) {
      packedUpper[IntegerMath.divide(i * 8, bitsPerChar, RoundingMode.CEILING)] = true;
    }    
    this.caseInsensitive = false;
  }
}
