/*
 * Stands in for the game server's side of the socket protocol: reads the client's frames
 * (u8 method, u32 big-endian length, fields of u8 type + u16 length + value) and writes the
 * server's response frames in the same format.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Wire {
	static final int MAX_FRAME = 128 * 1024;

	private Wire() {
	}

	/** A parsed client frame: its fields by type, in arrival order. */
	static final class Req {
		final int method;
		final Map<Integer, List<byte[]>> fields = new LinkedHashMap<>();

		Req(int method) {
			this.method = method;
		}

		boolean has(int type) {
			return fields.containsKey(type & 0xFF);
		}

		List<byte[]> all(int type) {
			List<byte[]> l = fields.get(type & 0xFF);
			return l == null ? new ArrayList<>() : l;
		}

		public byte[] raw(int type) {
			List<byte[]> l = fields.get(type & 0xFF);
			return l == null ? null : l.get(0);
		}

		/** A numeric field, decoded by its length (1, 2, 4 or 8 bytes); 0 when absent. */
		long num(int type) {
			return num(raw(type));
		}

		int i(int type) {
			return (int) num(type);
		}

		static long num(byte[] v) {
			if (v == null) {
				return 0;
			}
			switch (v.length) {
			case 1:
				return v[0];
			case 2:
				return (short) (((v[0] & 0xFF) << 8) | (v[1] & 0xFF));
			case 4:
				return ((v[0] & 0xFFL) << 24 | (v[1] & 0xFFL) << 16 | (v[2] & 0xFFL) << 8 | (v[3] & 0xFFL)) << 32 >> 32;
			default:
				long r = 0;
				for (byte b : v) {
					r = (r << 8) | (b & 0xFF);
				}
				return r;
			}
		}

		/** A text field as UTF-8, trailing zero padding dropped; "" when absent. */
		String str(int type) {
			byte[] v = raw(type);
			if (v == null) {
				return "";
			}
			int n = v.length;
			while (n > 0 && v[n - 1] == 0) {
				n--;
			}
			return new String(v, 0, n, StandardCharsets.UTF_8);
		}

		/** A numeric field that the client may send as text (digits) or as a number. */
		long numOrText(int type) {
			String s = str(type).trim();
			if (s.matches("-?\\d+")) {
				return Long.parseLong(s);
			}
			return num(type);
		}
	}

	/** Reads one frame; null at end of stream. */
	static Req read(DataInputStream in) throws IOException {
		int method = in.read();
		if (method < 0) {
			return null;
		}
		int length = in.readInt();
		if (length < 0 || length + 5 > MAX_FRAME) {
			throw new IOException("bad frame length " + length);
		}
		byte[] body = new byte[length];
		in.readFully(body);
		Req r = new Req(method);
		int i = 0;
		while (i + 3 <= length) {
			int type = body[i] & 0xFF;
			int len = ((body[i + 1] & 0xFF) << 8) | (body[i + 2] & 0xFF);
			i += 3;
			if (i + len > length) {
				throw new IOException("field runs past frame");
			}
			byte[] v = new byte[len];
			System.arraycopy(body, i, v, 0, len);
			i += len;
			r.fields.computeIfAbsent(type, k -> new ArrayList<>()).add(v);
		}
		return r;
	}

	/** A composite value, written big-endian; str = u16 byte length + UTF-8. */
	public static final class B {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		public B i8(int v) {
			out.write(v);
			return this;
		}

		public B i16(int v) {
			out.write(v >> 8);
			out.write(v);
			return this;
		}

		public B i32(long v) {
			for (int s = 24; s >= 0; s -= 8) {
				out.write((int) (v >> s));
			}
			return this;
		}

		public B i64(long v) {
			for (int s = 56; s >= 0; s -= 8) {
				out.write((int) (v >> s));
			}
			return this;
		}

		public B str(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			i16(b.length);
			out.write(b, 0, b.length);
			return this;
		}

		public B raw(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		public byte[] bytes() {
			return out.toByteArray();
		}
	}

	public static B b() {
		return new B();
	}

	/**
	 * A response (or push) being built. Zero-length values are never written: the client drops
	 * them, so a field whose value is empty is left out instead.
	 */
	public static final class Out {
		final List<Integer> types = new ArrayList<>();
		final List<byte[]> values = new ArrayList<>();
		int code;

		public Out add(int type, byte[] v) {
			if (v != null && v.length > 0) {
				types.add(type & 0xFF);
				values.add(v);
			}
			return this;
		}

		public Out add(int type, B v) {
			return add(type, v.bytes());
		}

		public Out i8(int type, int v) {
			return add(type, new byte[] { (byte) v });
		}

		public Out i16(int type, int v) {
			return add(type, b().i16(v));
		}

		public Out i32(int type, long v) {
			return add(type, b().i32(v));
		}

		public Out i64(int type, long v) {
			return add(type, b().i64(v));
		}

		/** A whole-value text field (the client reads the whole value as UTF-8). */
		public Out text(int type, String s) {
			return add(type, s.getBytes(StandardCharsets.UTF_8));
		}

		public Out code(int c) {
			code = c;
			return this;
		}

		/** The frame: method 0x80, Cseq first, then (when withCode) the 1-byte result code. */
		byte[] frame(byte[] cseq, boolean withCode) {
			ByteArrayOutputStream f = new ByteArrayOutputStream();
			field(f, 0, cseq);
			if (withCode) {
				field(f, 1, new byte[] { (byte) code });
			}
			for (int i = 0; i < types.size(); i++) {
				field(f, types.get(i), values.get(i));
			}
			byte[] body = f.toByteArray();
			if (body.length + 5 > MAX_FRAME) {
				throw new IllegalStateException("response too large: " + body.length);
			}
			B head = b().i8(0x80).i32(body.length);
			return head.raw(body).bytes();
		}

		private static void field(ByteArrayOutputStream f, int type, byte[] v) {
			if (v.length > 0xFFFF) {
				throw new IllegalStateException("field " + type + " too long");
			}
			f.write(type);
			f.write(v.length >> 8);
			f.write(v.length);
			f.write(v, 0, v.length);
		}
	}
}
