/*
 * Encodes bytes as uppercase hexadecimal text using a 512-entry lookup table that the constructor
 * fills once. Each byte becomes two characters, both taken from that table.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;

final class Base16Encoder extends AlphabetEncoding {

    final char[] encodeTable = new char[512];

    Base16Encoder(String name, String value) {
        super(new CharAlphabet("base16()", "0123456789ABCDEF".toCharArray()), null);
        CharAlphabet alphabet = new CharAlphabet("base16()", "0123456789ABCDEF".toCharArray());
        char[] chars = CharAlphabet.getChars(alphabet);
        byte expectedLength = 16;
        // The alphabet must have exactly sixteen digits, one for each nibble value.
        Checks.checkArgument(chars.length == expectedLength);

        // first half holds the high nibble digit, second half the low nibble digit
        for (int i = 0; i < 256; ++i) {
            // For example, byte 171 gives 171 >>> 4 = 10, which is 'A', and 171 & 15 = 11, which
            // is 'B', stored at index 171 | 256 = 427.
            this.encodeTable[i] = alphabet.charAt(i >>> 4);
            this.encodeTable[i | 256] = alphabet.charAt(i & 15);
        }
    }

    @Override
    final void encodeTo(@NonNull Appendable appendable, @NonNull byte[] bytes, int offset, int length) throws IOException {
        int total = bytes.length;
        // Checks offset through offset + length against the array length before any character is
        // appended.
        Checks.checkRange(offset, offset + length, total);

        for (int i = 0; i < length; ++i) {
            // Masking with 255 turns a signed byte into 0 to 255, so -1 becomes 255 and encodes as
            // "FF".
            int value = bytes[offset + i] & 255;
            appendable.append(this.encodeTable[value]);
            appendable.append(this.encodeTable[value | 256]);
        }
    }
}
