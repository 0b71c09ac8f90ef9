/*
 * Scrambles an int by multiplying, rotating left 15 bits and multiplying again, wrapping modulo
 * 2^32.
 */
package unnamed;

final class HashUtil {

    static int mixHash(int hash) {
        int hashMultiplier = 0xcc9e2d51;
        int k = hashMultiplier * hash;

        int hashMixRotate = 15;
        int k1 = Integer.rotateLeft(k, hashMixRotate);

        int hashMultiplier2 = 0x1b873593;
        return hashMultiplier2 * k1;
    }

}
