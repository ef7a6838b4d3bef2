/*
 * Downloads a PDF named by intent extras, renders every page as an image in a scrolling column,
 * and lets the user stamp red text lines onto the last page and upload the stamp texts. onCreate
 * starts the download, whose success callback renders the pages and only then calls addControls.
 * Every exit goes through done, which returns one boolean extra, and network work runs through
 * request on a background thread.
 */
package cn.com.mibezo.pdf_operation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.com.mibezo.file.CommonTools;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 查看PDF，签名批注后保存到服务器
 */
public class SignPdfView extends Activity {

	/**
	 * Vertical column inside the scroll view: the close button, then the pages, then controls that
	 * subclasses append.
	 */
	protected LinearLayout layout;
	private String pdfUrl;
	/**
	 * The last rendered page and its bitmap; stamps are only ever drawn here.
	 */
	private ImageView lastPage;
	private Bitmap lastBitmap;
	/**
	 * Stamp texts in order; its length places each new stamp and sets modifyFlag on save.
	 */
	private final JSONArray comments = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
		// Added before the download so the user can leave even if loading fails.
		addButton("关闭", v -> done(RESULT_CANCELED, "modifyFlag", false));
		File pdf = new File(getCacheDir(), "view.pdf");
		// Kept because save posts back to the same address.
		pdfUrl = extra("serverUrl") + "?fileId=" + extra("fileId");
		request(pdfUrl, extra("serverToken"), null, pdf, () -> showPdf(pdf));
	}

	private void showPdf(File pdf) {
		try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY))) {
			for (int i = 0; i < renderer.getPageCount(); i++) {
				try (PdfRenderer.Page page = renderer.openPage(i)) {
					// The bitmap takes the page size one to one, so a 200x300 page gives a 200x300
					// bitmap; white fill is needed because rendering leaves the background
					// transparent.
					lastBitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
					lastBitmap.eraseColor(Color.WHITE);
					page.render(lastBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				}
				lastPage = new ImageView(this);
				lastPage.setImageBitmap(lastBitmap);
				layout.addView(lastPage);
			}
		} catch (Exception e) {
			// No controls are added on failure, leaving only the close button.
			toast("PDF打开失败");
			return;
		}
		addControls();
	}

	protected void addControls() {
		if (flag("isReadMode")) {
			return;
		}
		EditText comment = new EditText(this);
		comment.setHint("批注");
		// The box is created even when hidden, so sign can still read it; it is then always empty.
		if (!flag("hideTxtBtn")) {
			layout.addView(comment);
		}
		if (!flag("hideAnnot")) {
			addButton("签名", v -> sign(comment));
		}
		addButton("保存", v -> save());
	}

	private void sign(EditText comment) {
		// The stamp is the comment, a space, the user name, a space and today's date as
		// yyyy-MM-dd; an empty comment drops the first part.
		String stamp = (comment.length() > 0 ? comment.getText() + " " : "") + extra("userName")
				+ " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		float size = getIntent().getFloatExtra("signTextSize", 8.6f);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setTextSize(size);
		comments.put(stamp);
		// The baseline sits n*2*size above the bottom, n counting this stamp: on a 300 px page
		// with size 8.6 the first is at 282.8, the second at 265.6, so stamps stack upward.
		new Canvas(lastBitmap).drawText(stamp, size, lastBitmap.getHeight() - comments.length() * 2 * size, paint);
		// The bitmap changed under the view, so the view must redraw.
		lastPage.invalidate();
		comment.setText("");
	}

	private void save() {
		// Only the stamp texts are uploaded, together with fileId, userId and userName; the drawn
		// bitmap is not sent.
		if (flag("updatePdf")) {
			request(pdfUrl, extra("serverToken"),
					body("comments", comments, "fileId", "userId", "userName"),
					null, () -> done(RESULT_OK, "modifyFlag", comments.length() > 0));
		} else {
			done(RESULT_OK, "modifyFlag", false);
		}
	}

	@Override
	public void onBackPressed() {
		done(RESULT_CANCELED, "modifyFlag", false);
	}

	protected void done(int resultCode, String flag, boolean value) {
		setResult(resultCode, new Intent().putExtra(flag, value));
		finish();
	}

	protected void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		layout.addView(button);
	}

	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected String extra(String name) {
		return getIntent().getStringExtra(name);
	}

	/**
	 * A missing extra reads as false, so every option is off by default.
	 */
	protected boolean flag(String name) {
		return getIntent().getBooleanExtra(name, false);
	}

	/**
	 * Builds a JSON object of key and value plus the named intent extras, e.g. body("opinion",
	 * "ok", "userId") gives opinion and userId keys.
	 */
	protected String body(String key, Object value, String... names) {
		Map<String, Object> body = new HashMap<>();
		body.put(key, value);
		for (String name : names) {
			body.put(name, extra(name));
		}
		return new JSONObject(body).toString();
	}

	// 后台请求：body不为空时POST，saveTo不为空时保存响应，成功后在界面线程执行then
	protected void request(String url, String token, String body, File saveTo, Runnable then) {
		// A new thread keeps the network off the UI thread; then runs back on the UI thread and
		// only after success.
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestProperty("token", token);
				if (body != null) {
					// Enabling output makes HttpURLConnection send a POST.
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(body.getBytes("UTF-8"));
					}
				}
				// getInputStream throws on an HTTP error status, so such replies end in the toast
				// and then never runs.
				try (InputStream in = connection.getInputStream()) {
					if (saveTo != null) {
						CommonTools.write(in, saveTo);
					}
				}
				runOnUiThread(then);
			} catch (Exception e) {
				runOnUiThread(() -> toast("网络请求失败"));
			}
		}).start();
	}
}
