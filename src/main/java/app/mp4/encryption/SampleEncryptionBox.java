/*
 * Holds the encryption data for one sample: an initialization vector and an optional array of
 * index/value pairs. createPair stores each pair in one of twelve inner classes, picking field
 * widths from the numbers' sizes, and all of them share equality, hashing and text from PairBase.
 * getSize sums the vector and a fixed cost per pair, while equals and hashCode compare the vector
 * by content and the pairs element by element.
 */
package app.mp4.encryption;

import java.util.Arrays;

import com.coremedia.iso.Hex;

public class SampleEncryptionBox {
	public byte[] iv = new byte[0];
	public Pair[] pairs = null;

	public interface Pair {

		public abstract int getIndex();

		public abstract long getValue();
	}

	/**
	 * Each limit is the largest positive value of the signed type chosen: 127 for byte, 32767 for
	 * short, 2147483647 for int. For example, createPair(200, 40000) puts the index in a short and
	 * the value in an int, giving Pair16x32.
	 */
	public Pair createPair(int index, long value) {
		if (index <= 127) {
			if (value <= 127) {
				return new Pair8x8(index, value);
			} else if (value <= 32767) {
				return new Pair8x16(index, value);
			} else if (value <= 2147483647) {
				return new Pair8x32(index, value);
			} else {
				return new Pair8x64(index, value);
			}
		} else if (index <= 32767) {
			if (value <= 127) {
				return new Pair16x8(index, value);
			} else if (value <= 32767) {
				return new Pair16x16(index, value);
			} else if (value <= 2147483647) {
				return new Pair16x32(index, value);
			} else {
				return new Pair16x64(index, value);
			}
		} else {
			if (value <= 127) {
				return new Pair32x8(index, value);
			} else if (value <= 32767) {
				return new Pair32x16(index, value);
			} else if (value <= 2147483647) {
				return new Pair32x32(index, value);
			} else {
				return new Pair32x64(index, value);
			}
		}
	}

	/**
	 * The pair cost is fixed at 6 bytes whatever class createPair chose. With an 8-byte vector and
	 * 3 pairs the result is 8 + 2 + 3 * 6 = 28; with null or empty pairs it is just the vector
	 * length.
	 */
	public int getSize() {
		int size = 0;
		size += iv.length;
		if (pairs != null && pairs.length > 0)
			size += 2 + (6) * pairs.length;
		return size;
	}

	/**
	 * Requires the exact same class. The vectors are compared by content; a null pairs array
	 * equals only another null, so an empty array does not equal null.
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || SampleEncryptionBox.class != o.getClass()) return false;

		SampleEncryptionBox other = (SampleEncryptionBox) o;

		if (!Arrays.equals(iv, other.iv)) return false;
		if (pairs != null ? !Arrays.equals(pairs, other.pairs) : other.pairs != null) return false;

		return true;
	}

	/**
	 * Arrays.hashCode gives 0 for null, so two boxes that are equal by equals also get equal
	 * hashes.
	 */
	public int hashCode() {
		int result = iv != null ? Arrays.hashCode(iv) : 0;
		result = 31 * result + (pairs != null ? Arrays.hashCode(pairs) : 0);
		return result;
	}

	/**
	 * Prints the vector in hex and each pair as P(index|value).
	 */
	public String toString() {
		return "Entry{" +
			"iv=" + Hex.encodeHex(iv) +
			", pairs=" + Arrays.toString(pairs) +
			'}';
	}

	/**
	 * Base for all pair classes. Being an inner class, each pair keeps a reference to the box that
	 * created it.
	 */
	private abstract class PairBase implements Pair {


		/**
		 * Pairs of different concrete classes never compare equal, even with the same numbers.
		 * createPair always maps given numbers to the same class, so pairs it builds from equal
		 * inputs do match.
		 */
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Pair pair = (Pair) o;

			if (getIndex() != pair.getIndex()) return false;
			if (getValue() != pair.getValue()) return false;

			return true;
		}

		/**
		 * For index 2 and value 5 this gives 31 * 2 + 5 = 67, since Long.hashCode of a small
		 * non-negative long is the long itself.
		 */
		public int hashCode() {
			return 31 * getIndex() + Long.hashCode(getValue());
		}

		public String toString() {
			return "P(" + getIndex() + "|" + getValue() + ")";
		}
	}

	/**
	 * Narrowest form: both numbers fit a byte. The casts drop high bits, and createPair's limits
	 * keep non-negative inputs inside the range, so the getters return them unchanged.
	 */
	private class Pair8x8 extends PairBase {
		public byte index;
		public byte value;

		public Pair8x8(int index, long value) {
			this.index = (byte) index;
			this.value = (byte) value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}
	}

	private class Pair8x16 extends PairBase {
		public byte index;
		public short value;

		public Pair8x16(int index, long value) {
			this.index = (byte) index;
			this.value = (short) value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}

	}

	private class Pair8x32 extends PairBase {
		public byte index;
		public int value;

		public Pair8x32(int index, long value) {
			this.index = (byte) index;
			this.value = (int) value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}

	}

	/**
	 * Only the index is narrowed; the value is kept as a full long.
	 */
	private class Pair8x64 extends PairBase {
		public byte index;
		public long value;

		public Pair8x64(int index, long value) {
			this.index = (byte) index;
			this.value = value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}
	}

	private class Pair16x8 extends PairBase {
		public short index;
		public byte value;

		public Pair16x8(int index, long value) {
			this.index = (short) index;
			this.value = (byte) value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}
	}

	private class Pair16x16 extends PairBase {
		public short index;
		public short value;

		public Pair16x16(int index, long value) {
			this.index = (short) index;
			this.value = (short) value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}

	}

	private class Pair16x32 extends PairBase {
		public short index;
		public int value;

		public Pair16x32(int index, long value) {
			this.index = (short) index;
			this.value = (int) value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}
	}

	private class Pair16x64 extends PairBase {
		public short index;
		public long value;

		public Pair16x64(int index, long value) {
			this.index = (short) index;
			this.value = value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}
	}

	/**
	 * The index stays an int and only the value is cast to a byte.
	 */
	private class Pair32x8 extends PairBase {
		public int index;
		public byte value;

		public Pair32x8(int index, long value) {
			this.index = index;
			this.value = (byte) value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}
	}

	private class Pair32x16 extends PairBase {
		public int index;
		public short value;

		public Pair32x16(int index, long value) {
			this.index = index;
			this.value = (short) value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}

	}

	private class Pair32x32 extends PairBase {
		public int index;
		public int value;

		public Pair32x32(int index, long value) {
			this.index = index;
			this.value = (int) value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}
	}

	/**
	 * Widest form: neither number is cast.
	 */
	private class Pair32x64 extends PairBase {
		public int index;
		public long value;

		public Pair32x64(int index, long value) {
			this.index = index;
			this.value = value;
		}

		public int getIndex() {
			return index;
		}

		public long getValue() {
			return value;
		}
	}

}
