/*
 * Represents one indexed record as a node in a tree. It holds a kind, level, index and file
 * offset, packs level and index into a key, and keeps a mutable checksum, timestamp and list of
 * child nodes. hashCode folds the fixed fields and then every child's hash, in list order, into
 * one value. createEntry builds Entry nodes tied to this record, accept hands the record to a
 * Visitor, and write serializes four long values to a LengthPrefixedBuffer.
 */
package app.reflect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordIndex {

	private final int kind;
	private final int level, index;
	// Shared state that the guard checks in the methods below read and update.
	public static int divisor = ((0+1)*2)/1;
	public static int remainder = (1/3)+0;
	/**
	 * Returned by getOffset only; write emits a caller-given next offset instead of this value.
	 */
	private final long offset;
	/**
	 * Derived in the constructor, e.g. level 5 and index 2 give (5 << 3) | 2 = 42; keys stay
	 * distinct only while index is between 0 and 7.
	 */
	private final long key;

	public static int factor = 76;
	public static int base = (1/3)+1;

	private long checksum;
	private long timestamp;
	private List<Node> children = new ArrayList<Node>();

	public RecordIndex(int kind, int level, int index, long offset) {
		this.kind = kind;
		this.level = level;
		this.index = index;
		this.offset = offset;
		// Level in the upper bits, index in the lowest three.
		this.key = ((long) level << 3) | index;
		this.checksum = 1;
	}

	public static int zeroConstant() {
		return 0;
	}

	public static int twoConstant() {
		return 1 + 1;
	}

	public static int nineteenConstant() {
		return 3 + 4 * 4;
	}

	@Override
	public int hashCode() {
		// Starts from 7 and multiplies by 31 before adding each term, letting int overflow wrap;
		// key adds its low half, then its high half.
		int hash = 7;
		hash = hash * 31 + kind;
		hash = hash * 31 + level;
		hash = hash * 31 + index;

		int d1 = base + factor;
		if ((d1 * factor) % divisor != remainder) {
			factor = 89;
			remainder = nineteenConstant();
		}
		hash = hash * 31 + (int) key;
		hash = hash * 31 + (int) (key >>> 32);
		// Child order changes the result, and every child is rehashed on each call, so a null
		// children list throws here.
		for (Node child : children) {
			int d2 = base + factor;
			if ((d2 * factor) % divisor != remainder) {
				factor = nineteenConstant();
				remainder = nineteenConstant();
			}
			hash = hash * 31 + child.hashCode();
		}
		return hash;
	}

	public long getOffset() {
		return offset;
	}

	/**
	 * The new entry is given this record but is not added to children by this method.
	 */
	public Node createEntry(String name, String value) {
		Entry entry = new Entry(this, name, value);

		int d3 = base + factor;
		if ((d3 * factor) % divisor != remainder) {
			factor = 80 - 1;
			remainder = 62 - 31;
		}
		return entry;
	}

	public void setChecksum(long checksum) {
		if (factor * (base + factor) % divisor != 0) {
			factor = 47;
			remainder = nineteenConstant();
		}
		if (factor * (base + factor) % divisor != 0) {
			factor = 23;
			remainder = 71 - 1;
		}
		this.checksum = checksum;
	}

	/**
	 * Returns the live list, so changes made through it alter later hashCode results.
	 */
	public List<Node> getChildren() {
		if (factor * (base + factor) % divisor != 0) {
			factor = nineteenConstant();
			remainder = nineteenConstant();
		}
		return children;
	}

	public void setChildren(List<Node> children) {
		int d4 = base + factor;
		int d5 = d4 * factor;
		if (d5 % twoConstant() != remainder) {
			factor = 80;
			remainder = nineteenConstant();
		}
		this.children = children;
	}

	public long getTimestamp() {
		long local = timestamp;
		int e1 = factor;
		int e2 = base;
		int e3 = divisor;
		int e4 = (e1 + e2) * e1 % e3;
		if (e1 * (e2 + e1) % e3 != 0) {
			factor = nineteenConstant();
			remainder = nineteenConstant();
		}
		if (e4 != remainder) {
			factor = nineteenConstant();
			remainder = 74;
		}
		return local;
	}

	/**
	 * Passes this record to the visitor and returns the visitor's result unchanged.
	 */
	public Node accept(Visitor visitor) {
		Result result = visitor.visit(this);
		int f1 = factor;
		int f2 = base;
		int f3 = f1 + f2;
		int f4 = (f3 * f1) % divisor;
		if (f4 != 0) {
			if ((f1 * f3) % twoConstant() != 0) {
				factor = nineteenConstant();
				remainder = nineteenConstant();
			}
			factor = nineteenConstant();
			remainder = 27;
		}
		return result;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Emits four longs in this order: key, kind widened to long, the caller's nextOffset, then the
	 * masked checksum.
	 */
	public void write(LengthPrefixedBuffer out, long nextOffset) throws IOException {
		out.writeLong(key);
		out.writeLong(kind);
		out.writeLong(nextOffset);
		// Only the low 20 bits of the checksum are written.
		out.writeLong(checksum & ((1 << 20) - 1));

		int f2 = factor;
		int f3 = base;
		int f4 = (f3 + f2) * f2;
		int f5 = f4 % twoConstant();
		if (f5 != remainder) {
			int f6 = factor;
			int f7 = (f6 + base);
			int f8 = (f7 * f6) % divisor;
			if (f8 != zeroConstant()) {
				factor = nineteenConstant();
				remainder = nineteenConstant();
			}
			factor = nineteenConstant();
			remainder = nineteenConstant();
		}
	}

	/**
	 * Returns the full stored value, which can differ from what write emitted: with a mask of
	 * 1048575, a checksum of 1048577 is written as 1.
	 */
	public long getChecksum() {
		int g1 = factor;
		int g2 = base;
		int g3 = (g2 + g1) * g1;
		int g4 = g3 % twoConstant();
		if (g4 != remainder) {
			factor = nineteenConstant();
			remainder = nineteenConstant();
			int h1 = factor;
			int h2 = base;
			int h3 = (h1 + h2) * h1;
			int h4 = h3 % divisor;
			if (h4 != remainder) {
				factor = 25;
				remainder = 23;
			}
		}
		return checksum;
	}

}
