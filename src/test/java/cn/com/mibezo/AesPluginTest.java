/*
 * Runs AesPlugin encode then decode through the Cordova bridge and checks the signed query string
 * that comes back.
 */
package cn.com.mibezo;

import static org.junit.Assert.assertEquals;

import cn.com.mibezo.util.AesTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesPluginTest {

	@Test
	public void encodeSignsAndDecodeGivesItBack() throws Exception {
		HostRun host = new HostRun().start();
		String ukey = AesTool.encode("key");
		String encoded = host.call("AesPlugin", "encode", "[{data:'a=1',uid:'u1',ukey:'" + ukey + "'}]", null).get(0);
		// substring(9) strips the "S01 cb1 s" prefix, leaving the ciphertext.
		String plain = host.call("AesPlugin", "decode", "[{data:'" + encoded.substring(9) + "'}]", null).get(0);
		long ts = Long.parseLong(plain.replaceFirst(".*&ts=", ""));
		// The expected token is rebuilt from uid, the decrypted ukey and ts, divided by 3 and by
		// 5.
		String token = AesTool.md5(AesTool.encode("u1key" + ts / 3 + ts / 5, "key"));
		assertEquals("S01 cb1 sa=1&uid=u1&ukey=" + ukey + "&token=" + token + "&ts=" + ts, plain);
		// Text that is not ciphertext yields the F09 error answer.
		assertEquals("F09 cb1 s加密/解密异常", host.call("AesPlugin", "decode", "[{data:'plain'}]", null).get(0));
	}
}
