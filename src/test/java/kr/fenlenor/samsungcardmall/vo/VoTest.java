/*
 * Checks that each value object's fromJson fills the fields named like the JSON keys, leaves
 * absent keys null, and returns null instead of throwing for bad input.
 */
package kr.fenlenor.samsungcardmall.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VoTest {

	@Test
	public void fromJsonMapsKeysToFieldsAndMalformedJsonGivesNull() {
		NotiVo noti = NotiVo.fromJson("{\"noti\":\"n\",\"paper\":\"p\"}");
		assertEquals("n", noti.noti);
		assertEquals("p", noti.paper);
		RealVo real = RealVo.fromJson("{\"mbruid\":\"u\",\"select5\":\"s\"}");
		assertEquals("u", real.mbruid);
		assertEquals("s", real.select5);
		assertNull(real.name);
		WriteVo write = WriteVo.fromJson("{\"name_hidden\":\"h\",\"send_info4\":\"i\"}");
		assertEquals("h", write.name_hidden);
		assertEquals("i", write.send_info4);

		// Truncated input, an array instead of an object, and a key with no value all give null.
		assertNull(NotiVo.fromJson("{\"noti\":"));
		assertNull(RealVo.fromJson("[1]"));
		assertNull(WriteVo.fromJson("{\"div\":}"));
	}
}
