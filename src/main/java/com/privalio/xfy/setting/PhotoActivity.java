/*
 * Lets the user take or pick a picture. Each button starts an external activity with its own
 * request code, and onActivityResult turns the reply into a Bitmap. A camera reply gives the
 * thumbnail from the "data" extra, and a gallery pick is decoded from its content URI. The bitmap
 * is then scaled down and handed back to the caller.
 */
package com.privalio.xfy.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;

import java.io.InputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 更换头像：拍照或从相册选择，以结果码5和Bitmap "image" 返回
 */
@ContentView(R.layout.activity_photo)
public class PhotoActivity extends TitleActivity {

    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;
    /** 返回的图片最长边，Intent 传不了整张照片 */
    private static final int MAX_SIDE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initTitleBarHideSetting(true, R.string.title_activity_photo);
    }

    @Event(R.id.btnTakePhoto)
    private void takePhoto(View v) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
    }

    @Event(R.id.btnPickPhoto)
    private void pickPhoto(View v) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled requests and replies without an intent end here, and this screen stays open.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == TAKE_PHOTO) {
            // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail in the
            // "data" extra.
            bitmap = data.getParcelableExtra("data");
        } else if (requestCode == PICK_PHOTO && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // Decodes the full image; decodeStream returns null for data it can't read, which
                // the null check below handles.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return;
        }
        // Scales by the longer side and keeps the aspect ratio; for example, 1920x1080 becomes
        // 1920*480/1920=480 by 1080*480/1920=270.
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            // Multiplying before dividing keeps integer precision; dividing first would give 0 for
            // any side shorter than the longest.
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
                    bitmap.getHeight() * MAX_SIDE / side, true);
        }
        Intent intent = new Intent();
        intent.putExtra("image", bitmap);
        setResult(5, intent);
        finish();
    }
}
