/*
 * Downloads an emergency-plan PDF whose server path comes from the "url" intent extra, and shows
 * it in a PDFView. A background thread copies the response stream to temp.pdf in external storage,
 * deleting any earlier copy first. It then posts to the UI thread to load the file. The willLoad
 * field carries the file from the download thread to that UI runnable.
 */
package com.privalio.xfy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class YuAnActivity extends Activity {
  //头部
  private ImageView back;
  private TextView center_titile;
  private PDFView pdfView;
  private File willLoad;
  //数据
  String fileUrl = "";
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_yuan);
    back = (ImageView) findViewById(R.id.back);
    center_titile = (TextView) findViewById(R.id.center_titile);
    center_titile.setText("消防应急预案");
    pdfView = (PDFView) findViewById(R.id.pdfView);
    fileUrl = getIntent().getStringExtra("url");
    // 后台下载预案PDF到SD卡后加载显示
    new Thread(new Runnable() {
      public void run() {
        try {
          // The extra is appended directly after the host, so it must be a path that begins with a
          // slash.
          URL url = new URL("http://app.example" + fileUrl);
          URLConnection connection = url.openConnection();
          InputStream is = connection.getInputStream();
          connection.getContentLength();
          String path_dir = Environment.getExternalStorageDirectory().getAbsolutePath();
          if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            System.out.println("sd卡不存在 或不能读写");
          }
          File file = new File(path_dir);
          if (!file.exists()) {
            file.mkdir();
          }
          path_dir = path_dir + File.separator + "temp.pdf";
          willLoad = new File(path_dir);
          if (willLoad.exists()) {
            willLoad.delete(); // 将之前生成的文件删除，清理磁盘空间
          }
          // Copies in 1024-byte chunks; read returns how many bytes arrived, so only ch bytes of
          // each buffer are written and the last partial chunk is not padded.
          byte[] buf = new byte[1024];
          int ch = -1;

          OutputStream fos = new FileOutputStream(path_dir);
          while ((ch = is.read(buf)) != -1) {
            fos.write(buf, 0, ch);
          }

          fos.close();
          is.close();

          // The view is only touched on the main thread, after the file has been fully written and
          // both streams closed.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              pdfView.fromFile(willLoad).defaultPage(1).swipeVertical(true).load();
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

}
