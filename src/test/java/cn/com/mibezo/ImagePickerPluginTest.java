package cn.com.mibezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerPluginTest {
    private static final String MULTI = "[{\"multiMode\":true,\"base64Flag\":true}]";

    @Test
    public void multiModeAnswersChosenImages() throws Exception {
        HostRun host = new HostRun().start();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        for (String name : new String[] {"a.png", "Camera/b.png"}) {
            new File(dcim, name).getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dcim, name))) {
                Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        JSONArray images = new JSONArray(host.call("ImagePickerPlugin", "pickImage", MULTI, null,
                "a.png", "b.png", "完成").get(0).substring(8));
        assertEquals(2, images.length());
        JSONObject b = images.getJSONObject(1);
        assertEquals(new File(dcim, "Camera/b.png").getPath(), b.getString("filePath"));
        assertEquals("b.png", b.getString("fileName"));
        assertEquals(new File(dcim, "Camera/b.png").length(), b.getLong("size"));
        assertEquals(4, b.getInt("width"));
        assertEquals(3, b.getInt("height"));
        assertTrue(b.getString("imgBase64").startsWith("data:image/png;base64,"));
    }

    @Test
    public void doneWithNoneChosenAnswersError() throws Exception {
        assertEquals("F09 cb1 s未选择图片",
                new HostRun().start().call("ImagePickerPlugin", "pickImage", MULTI, null, "完成").get(0));
    }
}
