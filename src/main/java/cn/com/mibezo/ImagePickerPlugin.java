/*
 * Opens a picker grid and returns the chosen images to JavaScript as a JSON array, with the image
 * content as base64 on request. execute applies the caller's options to the shared ImagePicker
 * instance and stores the callback and base64 flag in fields. For "pickImage" it launches
 * ImageGridActivity with this plugin registered for the result. onActivityResult later reads those
 * fields to build one object per image, so a second execute before the picker returns replaces the
 * callback and flag used for the first.
 */
package cn.com.mibezo;

import android.content.Intent;
import android.util.Base64;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 拍照/相册选择图片，返回路径或者base64字符串
 */
public class ImagePickerPlugin extends CordovaPlugin {

    /**
     * onActivityResult handles a result only when its request code equals this value.
     */
    private static final int IMAGE_PICKER = 100;
    /**
     * Set on each execute and read only in onActivityResult, so it applies to whichever call ran
     * last.
     */
    private boolean base64Flag;
    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Kept in a field because the reply is sent later from onActivityResult, not from execute.
        this.callbackContext = callbackContext;
        try {
            JSONObject options = args.getJSONObject(0);
            if (options != null) {
                // Options are set on the ImagePicker singleton, so they stay in effect until a
                // later call changes them.
                base64Flag = options.optBoolean("base64Flag", false);
                //当前操作
                ImagePicker imagePicker = ImagePicker.getInstance();
                //设置图片加载器
                imagePicker.setImageLoader(new GlideImageLoader());
                //显示拍照按钮
                imagePicker.setShowCamera(options.optBoolean("showCamera", true)); 
                //裁剪后保存为矩形
                imagePicker.setSaveRectangle(true);
                //选中数量限制
                imagePicker.setSelectLimit(options.optInt("limit", 5));
                //多选或者单选
                imagePicker.setMultiMode(options.optBoolean("multiMode", false));
                imagePicker.setCrop(options.optBoolean("cropFlag", false));
                //设置样式
                imagePicker.setStyle(CropImageView.Style.RECTANGLE);
                //裁剪框的宽度
                imagePicker.setFocusWidth(options.optInt("focusWidth", 800)); 
                //裁剪框的高度
                imagePicker.setFocusHeight(options.optInt("focusHeight", 800));
                // 保存宽度                 
                imagePicker.setOutPutX(options.optInt("outPutX", 1000));
                // 保存高度           
                imagePicker.setOutPutY(options.optInt("outPutY", 1000));
            }

            // Other actions still apply the options and return true, with no callback.
            if ("pickImage".equals(action)) {
                Intent intent = new Intent(cordova.getActivity(), ImageGridActivity.class);
                // Must be registered before the activity starts so Cordova routes the picker's
                // result back to this plugin.
                cordova.setActivityResultCallback(this);
                cordova.getActivity().startActivityForResult(intent, IMAGE_PICKER);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
        // Returns true even after a failure, because the error was already sent through the
        // callback.
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_PICKER) {
            // Items are read only when the picker returned RESULT_CODE_ITEMS with an intent. A
            // cancel or any other result leaves images null and takes the "no image selected"
            // error branch.
            ArrayList<ImageItem> images = resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null ? (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) : null;
            if (images != null) {
                JSONArray imgArr = new JSONArray();
                for (ImageItem imageItem : images) {
                    JSONObject imageData = new JSONObject();
                    try {
                        // imagePath and filePath always carry the same value.
                        imageData.put("imagePath", imageItem.path);
                        imageData.put("filePath", imageItem.path);
                        // The name is the text after the last '/'. For example,
                        // "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path with no '/' gives the
                        // whole path, because lastIndexOf returns -1.
                        String name = imageItem.path.substring(imageItem.path.lastIndexOf("/") + 1);
                        imageData.put("fileName", name);
                        imageData.put("size", imageItem.size);
                        imageData.put("height", imageItem.height);
                        imageData.put("width", imageItem.width);

                        if (base64Flag) {
                            String imgBase64 = imageToBase64(imageItem.path);
                            imageData.put("imgBase64", imgBase64);
                        }
                    } catch (JSONException e) {
                        // A failed put leaves a partly filled object, which is still appended.
                        e.printStackTrace();
                    }
                    imgArr.put(imageData);
                }
                // A single success call carries every selected image, in the order the picker
                // returned them.
                callbackContext.success(imgArr);

            } else {
                callbackContext.error("未选择图片");
            }
        }
    }


    // base64图片
    private String imageToBase64(String path) {
        // A null path yields null, while a read failure below yields an empty string.
        if (path == null) {
            return null;
        }

        FileInputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(new File(path));
            // The buffer is sized from the file length cast to int, and a single read call fills
            // it.
            data = new byte[(int) new File(path).length()];
            is.read(data);
            // The "png" prefix is added whatever the file's real type. Base64.DEFAULT output
            // contains line breaks.
            result = "data:image/png;base64," + Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            return "";
        } finally {
            if (is != null) {
                // A failure while closing is ignored, so the encoded result is still returned.
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }


}
