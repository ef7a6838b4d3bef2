// Stand-in for PdfRenderer's native code under Robolectric: pages counted by "/Type /Page", sized by the first
// /MediaBox, rendered blank white.
package cn.com.mibezo.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
	/**
	 * Shared by every page and renderer, unlike Android's per-page sizes.
	 */
	private static int width, height;
	@RealObject
	private PdfRenderer realObject;
	private int pageCount;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), "ISO-8859-1");
		pageCount = pdf.split("/Type\\s*/Page\\b", -1).length - 1;
		String[] box = pdf.replaceFirst("(?s).*?/MediaBox\\s*\\[([^\\]]*)].*", "$1").trim().split("\\s+");
		width = (int) (Double.parseDouble(box[2]) - Double.parseDouble(box[0]));
		height = (int) (Double.parseDouble(box[3]) - Double.parseDouble(box[1]));
	}

	@Implementation
	protected int getPageCount() {
		return pageCount;
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		// No index or open-page check, unlike Android, which throws.
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, realObject), ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() {
	}

	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {
		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
		}

		@Implementation
		protected int getWidth() {
			return width;
		}

		@Implementation
		protected int getHeight() {
			return height;
		}

		@Implementation
		protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
			// Fills white only, ignoring clip, transform and mode; Android draws the page.
			bitmap.eraseColor(Color.WHITE);
		}

		@Implementation
		protected void close() {
		}
	}
}
