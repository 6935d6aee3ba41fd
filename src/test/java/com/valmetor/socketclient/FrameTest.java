/*
 * Encodes requests with Message.toBytes and decodes them with MessageParser, with no socket
 * involved. The asserts rely on this layout: a first byte that is 0 for a request, a 4-byte
 * big-endian length of everything after the header, then the fields. One parser fed a stream in
 * pieces keeps the partial bytes between calls and gives frames out in order once they are whole.
 * Malformed lengths must raise ParseException with a message rather than being waited on.
 */
package com.valmetor.socketclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Message;
import com.valmetor.socketclient.message.MessageParser;
import com.valmetor.socketclient.message.ParseException;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.message.ResponseCode;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Frames as the socket layer writes them (Message.toBytes) and reads them back (MessageParser),
 * whole, split across reads, and with bad lengths.
 */
public class FrameTest {

	@BeforeClass
	public static void quietTracer() {
		// Tracer gets a listener that drops every message, set once before any test runs.
		Tracer.initilize((className, level, message, e) -> { });
	}

	/**
	 * Builds a Request with CmdID cmd, a token, the composite field 70, byte field 10 set to 7,
	 * and Cseq set to cseq.
	 */
	private static Request request(int cmd, long cseq) {
		Request request = new Request();
		request.addField(new Field(FieldType.CmdID.getValue(), cmd));
		request.addField(new Field(FieldType.Token.getValue(), "pad"));
		// A composite payload as the game builds one: u16 length, UTF-8 text, i32, then a text
		// zero-padded to 8 bytes and an i16.
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.writeBytes(ArrayUtil.getBytesFromShort((short) 3));
		payload.writeBytes(ArrayUtil.getBytesFromString("n12"));
		payload.writeBytes(ArrayUtil.getBytesFromInt(-2));
		// 王五 is 6 bytes of UTF-8, so copyOf adds 2 zero bytes. That makes field 70 2 + 3 + 4 + 8 +
		// 2 = 19 bytes long.
		payload.writeBytes(Arrays.copyOf(ArrayUtil.getBytesFromString("王五"), 8));
		payload.writeBytes(ArrayUtil.getBytesFromShort((short) 9));
		request.addField(new Field((byte) 70, payload.toByteArray()));
		request.addField(new Field((byte) 10, (byte) 7));
		request.addField(new Field(FieldType.Cseq.getValue(), cseq));
		return request;
	}

	@Test
	public void requestAndReplySurviveTheWire() throws Exception {
		Request sent = request(100, 42L);
		byte[] bytes = sent.toBytes();
		// Bytes 1 and 2 are 0 for a frame this small, so only bytes 3 and 4 need masking to read
		// the length.
		assertEquals(0, bytes[0]);
		assertEquals(bytes.length - 5, (bytes[1] << 24) | (bytes[2] << 16) | ((bytes[3] & 0xFF) << 8) | (bytes[4] & 0xFF));

		// A whole frame in one buffer must come back as exactly one message.
		LinkedList<Message> parsed = new MessageParser().parse(bytes, bytes.length);
		assertEquals(1, parsed.size());
		Request got = (Request) parsed.get(0);
		assertEquals(100, got.getField(FieldType.CmdID).getInt());
		assertEquals("pad", got.getField(FieldType.Token).getString());
		assertEquals(7, got.getByteFieldValue((byte) 10));
		// The composite value is read back in the order it was written. getString reads the u16
		// length and then the 3 bytes, and getFixedString(8) has to drop the zero padding.
		ByteStreamReader reader = new ByteStreamReader(got.getField((byte) 70).getValue());
		assertEquals("n12", reader.getString());
		assertEquals(-2, reader.getInt());
		assertEquals("王五", reader.getFixedString(8));
		assertEquals(9, reader.getShort());

		// The reply echoes Cseq, so its key is the one the sender's transaction waits on.
		Response reply = new Response(got, ResponseCode.OK);
		reply.addField(new Field(FieldType.ResponseCode.getValue(), (byte) 0));
		byte[] replyBytes = reply.toBytes();
		Response back = (Response) new MessageParser().parse(replyBytes, replyBytes.length).get(0);
		assertEquals(ResponseCode.OK, back.getStatusCode());
		// The key is the Cseq followed by -true, here 42-true, and it must be the same for the
		// sent request and its decoded reply.
		assertEquals(sent.getKey(true), back.getKey(true));
		assertEquals("42-true", back.getKey(true));
		assertEquals(0, back.getField(FieldType.ResponseCode).getByte());
	}

	@Test
	public void framesSplitAcrossReadsComeOutWhole() throws Exception {
		byte[] first = request(1, 1L).toBytes();
		byte[] second = request(2, 2L).toBytes();
		byte[] stream = new byte[first.length + second.length];
		System.arraycopy(first, 0, stream, 0, first.length);
		System.arraycopy(second, 0, stream, first.length, second.length);

		MessageParser parser = new MessageParser();
		// Cut inside the first header, inside the first frame, then inside the second one.
		int[] cuts = { 3, 20, first.length + 4, stream.length };
		int from = 0;
		LinkedList<Message> out = new LinkedList<Message>();
		for (int cut : cuts) {
			// Each piece is passed with its own length, and the parser must join it to what
			// earlier calls left behind.
			LinkedList<Message> got = parser.parse(Arrays.copyOfRange(stream, from, cut), cut - from);
			// The pieces 0–3 and 3–20 end before the first frame does, so nothing comes out. The
			// piece ending at first.length + 4 completes the first frame, and the last piece
			// completes the second.
			if (cut < first.length) {
				assertNull(got);
			} else if (got != null) {
				out.addAll(got);
			}
			from = cut;
		}
		assertEquals(2, out.size());
		assertEquals(1, out.get(0).getField(FieldType.CmdID).getInt());
		assertEquals(2, out.get(1).getField(FieldType.CmdID).getInt());
		assertEquals(2L, out.get(1).getField(FieldType.Cseq).getLong());
	}

	@Test
	public void badLengthsAreRefused() {
		// tooLong's header claims 0x00020000 = 131072 bytes while only 4 follow, and the parser
		// must refuse it rather than wait. negative's length 0xFF000000 is below 0 as an int.
		byte[] tooLong = { (byte) 0x80, 0, 2, 0, 0, 1, 0, 1, 0 };
		byte[] negative = { (byte) 0x80, (byte) 0xFF, 0, 0, 0, 1, 0, 1, 0 };
		// The field says 5 bytes of value but the frame holds only 1.
		byte[] fieldPastEnd = { (byte) 0x80, 0, 0, 0, 4, 1, 0, 5, 0 };
		// Each frame gets a fresh parser, so bytes left over from one frame cannot affect the
		// next.
		for (byte[] frame : new byte[][] { tooLong, negative, fieldPastEnd }) {
			try {
				new MessageParser().parse(frame, frame.length);
				fail("accepted " + Arrays.toString(frame));
			} catch (ParseException expected) {
				// Each refusal must carry a message.
				assertTrue(expected.getMessage() != null);
			}
		}
	}
}
