package unnamed;

/**
 * One step of the bitsliced cipher. A step may work on a shared state rather than on the arrays.
 */
interface BlockTransform {
    void processBlock(byte[] input, byte[] output);
}
