package cn.com.mibezo.file;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import cn.com.mibezo.HostRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CcFileProviderTest {

    @Test
    public void appFileGetsContentUriThatReadsBack() throws Exception {
        HostRun host = new HostRun().start();
        File file = new File(host.activity.getFilesDir(), "doc/a.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes("UTF-8"));
        }
        Uri uri = FileProvider.getUriForFile(host.activity, "cn.com.mibezo.provider", file);
        assertEquals("content://cn.com.mibezo.provider/files/doc/a.txt", uri.toString());
        try (InputStream in = host.activity.getContentResolver().openInputStream(uri)) {
            byte[] data = new byte[5];
            assertEquals(5, in.read(data));
            assertEquals("hello", new String(data, "UTF-8"));
        }
    }
}
