/*
 * Sort key holding a fixed-length byte array, which also serves as a Comparator for such keys.
 * Bytes are compared unsigned. For key number 0 the whole array decides; for other numbers the
 * last four bytes are left out of the byte comparison and compared afterwards as a number.
 */
import java.util.Comparator;

public class EbusIndexSortKey implements Comparator {
	public int keynr, laenge;
	public byte key[];

	public EbusIndexSortKey(int knr, int len) {
		keynr = knr;
		laenge = len;
		key = new byte[laenge];
	}

	public int compare(Object e1, Object e2) {
		byte[] k1;
		byte[] k2;
		k1 = ((EbusIndexSortKey) e1).key;
		k2 = ((EbusIndexSortKey) e2).key;
		int len = laenge;
		// E.g. laenge 10, keynr 2: bytes 0 to 5 are compared first, and ties are broken by the
		// number stored at offset 6.
		if (keynr > 0) {
			len -= 4;
		}
		for (int i = 0; i < len; i++) {
			if ((k1[i] & 0xff) < (k2[i] & 0xff)) {
				return -1;
			}
			if ((k1[i] & 0xff) > (k2[i] & 0xff)) {
				return 1;
			}
		}
		if (keynr > 0) {
			long l1 = EbusStatic.getLong(k1, len);
			long l2 = EbusStatic.getLong(k2, len);
			if (l1 < l2) {
				return -1;
			}
			if (l1 > l2) {
				return 1;
			}
		}
		return 0;
	}

	public boolean equals(Object e1, Object e2) {
		byte[] k1;
		byte[] k2;
		k1 = ((EbusIndexSortKey) e1).key;
		k2 = ((EbusIndexSortKey) e2).key;
		for (int i = 0; i < laenge; i++) {
			if (k1[i] != k2[i]) {
				return (false);
			}
		}
		return (true);
	}

	public int getLong() {
		int l;
		l = laenge - 4;
		return (((((((key[l + 3] & 0xff) << 8) + (key[l + 2] & 0xff)) << 8) + (key[l + 1] & 0xff)) << 8) + (key[l] & 0xff));
	}

	public void setLong(long value) {
		int l;
		l = laenge - 4;
		// Least significant byte first, the same order getLong reads.
		key[l] = (byte) (value & 0xff);
		value >>= 8;
		key[l + 1] = (byte) (value & 0xff);
		value >>= 8;
		key[l + 2] = (byte) (value & 0xff);
		value >>= 8;
		key[l + 3] = (byte) (value & 0xff);
	}
}
