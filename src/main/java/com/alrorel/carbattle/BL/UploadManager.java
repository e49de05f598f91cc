package com.alrorel.carbattle.BL;

import android.app.Activity;

import com.alrorel.carbattle.BL.Amazon.Types.CarPic;
import com.alrorel.carbattle.BL.Threading.ExecutionTask;
import com.alrorel.carbattle.BL.Threading.TaskFactory;
import com.alrorel.carbattle.CarLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an app-private file by HTTP PUT to the upload host, to the address CarPic.getUrl gives for
 * the destination name. The listener is told after a 2xx answer.
 */
public class UploadManager {

    private static final String TAG = UploadManager.class.getSimpleName();
    private OnFileUploadListener mOnFileUploadListener;

    public void setOnFileUploadListener(OnFileUploadListener onFileUploadListener) {
        mOnFileUploadListener = onFileUploadListener;
    }

    public void Upload(final Activity activity, final String sourceFileName, String destinationName) {
        CarPic destination = new CarPic();
        destination.setId(destinationName);
        final String url = destination.getUrl();

        new TaskFactory().execute(new ExecutionTask() {
            @Override
            public void execute() {
                try {
                    byte[] data = readFile(activity.openFileInput(sourceFileName));
                    CarLogger.d(TAG, "Upload " + data.length + " bytes to " + url);
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(data.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(data);
                    out.close();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code / 100 == 2) {
                        if (mOnFileUploadListener != null) {
                            mOnFileUploadListener.onFileUploaded();
                        }
                    } else {
                        CarLogger.e(TAG, "Upload refused with HTTP " + code);
                    }
                } catch (IOException ex) {
                    CarLogger.e(TAG, "Upload failed: " + ex.getMessage());
                }
            }
        });
    }

    private static byte[] readFile(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toByteArray();
    }

    public interface OnFileUploadListener {
        void onFileUploaded();
    }
}
