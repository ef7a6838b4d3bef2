/*
 * Opens one of two native PDF activities, filled with server, file, user and workflow settings
 * taken from the caller's options, and reports back to JavaScript when that activity returns.
 * execute stores the callback and activity, then previewPdf builds the Intent and starts it with
 * this plugin registered for the result. onActivityResult turns the returned extras into a JSON
 * object. A missing required option makes getString throw, and execute's catch then sends its
 * message as the error.
 */
package cn.com.mibezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import cn.com.mibezo.pdf_operation.OaPdfView;
import cn.com.mibezo.pdf_operation.SignPdfView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfComment extends CordovaPlugin {
	/**
	 * onActivityResult handles a result only when its request code equals this value.
	 */
	private int REQ_CODE = 1001;
	
	/**
	 * Answered later from onActivityResult; a newer execute call replaces it.
	 */
	private CallbackContext callbackContext;
	private Activity activity;



	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		try {
			this.callbackContext = callbackContext;
			final JSONObject options = args.getJSONObject(0);
			this.activity = cordova.getActivity();
			// Other actions return true with no callback.
			if ("openPdf".equals(action)) {
				previewPdf(options);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}
		return true;
	}

	private void previewPdf(JSONObject options) throws JSONException {
		// The viewer opens only on API 23 and above; older devices get error code 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean oAFlag= options.optBoolean("oAFlag", false);

			Intent intent = null;
			// oAFlag picks OaPdfView, otherwise SignPdfView; both receive the same extras.
			if (oAFlag) {
				intent = new Intent(cordova.getActivity(), OaPdfView.class);
			} else {
				intent = new Intent(cordova.getActivity(), SignPdfView.class);
			}
			
			// pdfServerUrl, pdfServerToken, pdfFileId, userId, userName, oaServerUrl,
			// oaServerToken and businessId are required, and any of them missing stops the launch.
			// The remaining options have defaults.
			String pdfServerUrl = options.getString("pdfServerUrl");
			String pdfServerToken = options.getString("pdfServerToken");
			String pdfFileId = options.getString("pdfFileId");
			String userId = options.getString("userId");
			String userName = options.getString("userName");
			Boolean hideTxtBtn = options.optBoolean("hideTxtBtn", false);
			Boolean hideAnnot = options.optBoolean("hideAnnot", false);
			Boolean updatePdf = options.optBoolean("updatePdf", false);
			Boolean isReadMode = options.optBoolean("isReadMode", false);
			Boolean showPdfSwitch = options.optBoolean("showPdfSwitch", false);
			Boolean isDocMode = options.optBoolean("isDocMode", false);

			// Defaults to 8.6 and is sent as a float at the putExtra below.
			Double textSize = options.optDouble("signTextSize", 8.6);

			intent.putExtra("serverUrl", pdfServerUrl);
			intent.putExtra("serverToken", pdfServerToken);
			intent.putExtra("fileId", pdfFileId);
			
			intent.putExtra("userId", userId);
			intent.putExtra("userName", userName);
			
			intent.putExtra("hideTxtBtn", hideTxtBtn);
			intent.putExtra("updatePdf", updatePdf);
			intent.putExtra("isReadMode", isReadMode);
			intent.putExtra("hideAnnot", hideAnnot);
			
			intent.putExtra("signTextSize", textSize.floatValue());

            String oaServerUrl = options.getString("oaServerUrl");
            String oaServerToken = options.getString("oaServerToken");
            String businessId = options.getString("businessId");
            // optString yields an empty string when these keys are absent.
            String flowInstId=options.optString("flowInstId");
            String nodeInstId=options.optString("nodeInstId");
            String entryList=options.optString("entryList");
            // Without a default this is false when absent, and it is sent under the key
            // "opinionNotEmpty".
            Boolean opNotEmpty = options.optBoolean("opNotEmpty");
            intent.putExtra("oaServerUrl", oaServerUrl);
            intent.putExtra("oaServerToken", oaServerToken);
            intent.putExtra("businessId", businessId);
            intent.putExtra("isDocMode",isDocMode);
            intent.putExtra("flowInstId",flowInstId);
            intent.putExtra("nodeInstId",nodeInstId);
            intent.putExtra("entryList",entryList);
            intent.putExtra("showPdfSwitch",showPdfSwitch);
            intent.putExtra("opinionNotEmpty",opNotEmpty);
			// Registered before launching so the result comes back to this plugin.
			this.cordova.setActivityResultCallback(this);
			activity.startActivityForResult(intent, REQ_CODE);
		} else {
			callbackContext.error(0);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no intent sends no callback.
		if (data != null && REQ_CODE == requestCode) {
			JSONObject returnData = new JSONObject();
			try {
				// Each flag is copied only when the activity set it, so these keys may be missing
				// from the reply.
				if (data.hasExtra("docSubmitFlag")){
					boolean docSubmitFlag = data.getBooleanExtra("docSubmitFlag",false);
					returnData.put("docSubmitFlag", docSubmitFlag);
				}
				if (data.hasExtra("modifyFlag")){
                    boolean modifyFlag = data.getBooleanExtra("modifyFlag", false);
                    returnData.put("modifyFlag", modifyFlag);
                }
                // Always present, and true only when the activity finished with result code 101.
                returnData.put("returnDoc", resultCode == 101);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			callbackContext.success(returnData);
		}
	}

}
