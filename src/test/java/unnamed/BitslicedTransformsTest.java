package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.Function;

import org.junit.Test;

/**
 * Runs the three bitsliced transforms over a CipherState, as a caller in this package does.
 */
public class BitslicedTransformsTest {

	private static final Field[] WORDS = CipherState.class.getDeclaredFields();

	private static CipherState randomState(long seed) throws Exception {
		Random random = new Random(seed);
		CipherState state = new CipherState();
		for (Field word : WORDS) {
			word.setLong(state, random.nextLong());
		}
		return state;
	}

	/** Runs the transform on the state with the byte arrays unset, since they are not read. */
	private static CipherState run(Function<CipherState, BlockTransform> transform, CipherState state) {
		transform.apply(state).processBlock(null, null);
		return state;
	}

	@Test
	public void eachTransformEndsAsItsLastStatementsSay() throws Exception {
		CipherState permuted = run(BitslicedPermutation::new, randomState(1));
		assertEquals(~permuted.bK, permuted.U);
		assertEquals(permuted.bs | permuted.bK, permuted.cc);

		CipherState ciphered = run(BitsliceCipher::new, randomState(2));
		assertEquals(ciphered.slice151 | ciphered.slice57, ciphered.slice130);

		CipherState substituted = run(BitslicedSbox::new, randomState(3));
		assertEquals(substituted.s45 & ~substituted.s53, substituted.s157);
	}

	/**
	 * Bit i of every word after a run equals what the same circuit gives when fed only lane i, so
	 * each lane is computed apart from the others.
	 */
	@Test
	public void eachBitLaneIsComputedApart() throws Exception {
		Function<CipherState, BlockTransform>[] transforms = new Function[] {
				(Function<CipherState, BlockTransform>) BitsliceCipher::new,
				(Function<CipherState, BlockTransform>) BitslicedPermutation::new,
				(Function<CipherState, BlockTransform>) BitslicedSbox::new};
		for (Function<CipherState, BlockTransform> transform : transforms) {
			CipherState input = randomState(4);
			CipherState whole = run(transform, randomState(4));
			for (int lane : new int[] {0, 31, 63}) {
				CipherState single = new CipherState();
				for (Field word : WORDS) {
					word.setLong(single, -((word.getLong(input) >>> lane) & 1));
				}
				run(transform, single);
				for (Field word : WORDS) {
					assertEquals(word.getName(), (word.getLong(whole) >>> lane) & 1, word.getLong(single) & 1);
				}
			}
		}
	}
}
