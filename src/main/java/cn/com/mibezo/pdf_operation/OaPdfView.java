/*
 * Extends the signing screen with an OA step. Because the base class calls addControls after the
 * pages are shown, the opinion box, one button per preset opinion, Submit and Return appear below
 * the pages, even in read mode.
 */
package cn.com.mibezo.pdf_operation;

import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description OA模式：填写意见后提交，或退回公文
 */
public class OaPdfView extends SignPdfView {

	@Override
	protected void addControls() {
		super.addControls();
		EditText opinion = new EditText(this);
		opinion.setHint("意见");
		layout.addView(opinion);
		try {
			// entryList is a JSON array of strings; each becomes a button that copies its text
			// into the opinion box, and an unparsable list adds none.
			JSONArray entries = new JSONArray(extra("entryList"));
			for (int i = 0; i < entries.length(); i++) {
				String entry = entries.getString(i);
				addButton(entry, v -> opinion.setText(entry));
			}
		} catch (JSONException e) {
			// 没有常用意见
		}
		addButton("提交", v -> submit(opinion.getText().toString()));
		// Return ends the screen with result code 101 and docSubmitFlag false.
		addButton("退回", v -> done(101, "docSubmitFlag", false));
	}

	private void submit(String opinion) {
		if (opinion.isEmpty() && flag("opinionNotEmpty")) {
			toast("请填写意见");
		} else {
			// Posts the opinion with the OA fields copied from intent extras; the screen only
			// closes once the server answers.
			request(extra("oaServerUrl"), extra("oaServerToken"),
					body("opinion", opinion, "businessId", "flowInstId", "nodeInstId", "userId", "userName"),
					null, () -> done(RESULT_OK, "docSubmitFlag", true));
		}
	}
}
