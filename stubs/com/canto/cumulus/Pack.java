// Stand-in for Cumulus: keyed, typed values (int, string, data) that travel as bytes, such as a picture field's value.
package com.canto.cumulus;

import com.canto.cumulus.utils.JPack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Pack extends JPack {

	public static final int PACK_TYPE_BYTE = 1;

	public static int buildKey(String s) {
		int iKey = 0;
		for (int i = 0; i < 4; i++) {
			iKey = (iKey << 8) | (s.charAt(i) & 0xFF);
		}
		return iKey;
	}

	public static Pack newRecordPack() {
		return new Pack();
	}

	public void putInt(int iKey, int i) {
		values.put(iKey, i);
	}

	int getInt(int iKey) {
		return (Integer) values.get(iKey);
	}

	public void putItemData(int iKey, int iType, byte[] data) {
		values.put(iKey, data);
	}

	byte[] getItemData(int iKey) {
		return (byte[]) values.get(iKey);
	}

	/** The whole pack as bytes, read back by new Pixmap(bytes). */
	public byte[] getData(int iFormat) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (Map.Entry<Integer, Object> e : values.entrySet()) {
				out.writeInt(e.getKey());
				Object o = e.getValue();
				byte[] data = (o instanceof String) ? ((String) o).getBytes(StandardCharsets.UTF_8) : (o instanceof byte[]) ? (byte[]) o : null;
				out.writeByte((o instanceof Integer) ? 'I' : (o instanceof String) ? 'S' : 'B');
				if (data == null) {
					out.writeInt((Integer) o);
				} else {
					out.writeInt(data.length);
					out.write(data);
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new CumulusException(e.toString());
		}
	}

	static Pack read(byte[] bytes) {
		Pack p = new Pack();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			while (in.available() > 0) {
				int iKey = in.readInt();
				int iType = in.readByte();
				int i = in.readInt();
				if (iType == 'I') {
					p.values.put(iKey, i);
				} else {
					byte[] data = new byte[i];
					in.readFully(data);
					p.values.put(iKey, (iType == 'S') ? new String(data, StandardCharsets.UTF_8) : data);
				}
			}
		} catch (IOException e) {
			throw new CumulusException("not a pack: " + e);
		}
		return p;
	}
}
