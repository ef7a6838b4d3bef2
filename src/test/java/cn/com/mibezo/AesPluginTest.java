package cn.com.mibezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.mibezo.util.AesTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesPluginTest {

    @Test
    public void encodeThenDecodeGivesSignedData() throws Exception {
        HostRun host = new HostRun().start();
        String ukeyAes = AesTool.encode("user-key");
        String encoded = host.call("AesPlugin", "encode",
                "[{\"data\":\"a=1\",\"uid\":\"u1\",\"ukey\":\"" + ukeyAes + "\"}]", null).get(0);
        assertTrue(encoded, encoded.startsWith("S01 cb1 s"));
        String plain = host.call("AesPlugin", "decode",
                "[{\"data\":\"" + encoded.substring(9) + "\"}]", null).get(0).substring(9);
        long ts = Long.parseLong(plain.substring(plain.lastIndexOf("&ts=") + 4));
        String token = AesTool.md5(AesTool.encode("u1" + "user-key" + ts / 3 + ts / 5, "user-key"));
        assertEquals("a=1&uid=u1&ukey=" + ukeyAes + "&token=" + token + "&ts=" + ts, plain);
    }

    @Test
    public void decodeOfPlainTextAnswersError() throws Exception {
        assertEquals("F09 cb1 s加密/解密异常",
                new HostRun().start().call("AesPlugin", "decode", "[{\"data\":\"not a cipher\"}]", null).get(0));
    }
}
