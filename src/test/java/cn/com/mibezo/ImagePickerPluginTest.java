/*
 * Picks images in multi mode: first taps only 完成 and expects an error, then chooses two DCIM
 * images and checks the JSON fields the plugin returns for the second.
 */
package cn.com.mibezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerPluginTest {
	private static final String MULTI = "[{multiMode:true,base64Flag:true}]";

	@Test
	public void multiModeAnswersChosenImages() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File b = new File(dcim, "Camera/b.png");
		b.getParentFile().mkdirs();
		// One image sits in a subfolder, so the grid must scan DCIM recursively.
		Files.copy(getClass().getResourceAsStream("/sample.png"), new File(dcim, "a.png").toPath());
		Files.copy(getClass().getResourceAsStream("/sample.png"), b.toPath());
		HostRun host = new HostRun().start();
		assertEquals("F09 cb1 s未选择图片", host.call("ImagePickerPlugin", "pickImage", MULTI, null, "完成").get(0));
		JSONArray images = new JSONArray(host.call("ImagePickerPlugin", "pickImage", MULTI, null,
				"a.png", "b.png", "完成").get(0).substring(8));
		// Index 1 is b.png because choices keep tap order a, b.
		JSONObject item = images.getJSONObject(1);
		assertEquals(b.getPath(), item.getString("imagePath"));
		assertEquals("b.png", item.getString("fileName"));
		assertEquals(b.length(), item.getLong("size"));
		// sample.png is 4 by 3 pixels.
		assertEquals(4, item.getInt("width"));
		assertEquals(3, item.getInt("height"));
		assertTrue(item.getString("imgBase64").startsWith("data:image/png;base64,"));
	}
}
