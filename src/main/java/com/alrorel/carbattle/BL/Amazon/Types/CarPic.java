/*
 * Describes one uploaded car picture, stored as a nested document that holds only its id.
 * CreateCarPic builds the id from the car id and a random UUID. Upload passes that id to
 * UploadManager as the target name and, once the file is up, hands this picture to the registered
 * listener. getUrl derives the download address from the same id.
 */
package com.alrorel.carbattle.BL.Amazon.Types;

import android.app.Activity;
import android.util.Log;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.alrorel.carbattle.BL.UploadManager;

import java.io.Serializable;
import java.util.UUID;

@DynamoDBDocument
public class CarPic implements Serializable{

    private static final String TAG = CarPic.class.getSimpleName();
    private String id;
    /**
     * Not persisted, since it has no mapper getter; it must be set before an upload finishes,
     * because the upload callback calls it without a null check.
     */
    private OnCarPicUploadListener mOnCarPicUploadListener;

    public void setOnCarPicUploadListener(OnCarPicUploadListener onFileUploadListener)
    {
        mOnCarPicUploadListener = onFileUploadListener;
    }

    @DynamoDBAttribute(attributeName = "id")
    public String getId() {
        return id;
    }

    @DynamoDBIgnore
    public String getUrl() {
        return "http://www.upload-host.example/uploads/" + getId();
    }

    public void setId(String id) {
        this.id = id;
    }

    public static CarPic CreateCarPic(String carId)
    {
        Log.d(TAG, "CreateCarPic called");
        CarPic newCarPic = new CarPic();
        // Every picture of a car shares the "<carId>_" prefix, and the UUID keeps the pictures
        // apart.
        String carPicId = carId + "_" + UUID.randomUUID().toString();
        newCarPic.setId(carPicId);
        return newCarPic;
    }

    public void Upload(Activity activity, String sourceFileName)
    {
        Log.d(TAG, "Upload called");
        UploadManager upload = new UploadManager();
        final CarPic pic = this;
        upload.setOnFileUploadListener(new UploadManager.OnFileUploadListener() {
            @Override
            public void onFileUploaded() {
                Log.d(TAG, "Car Pic uploaded");
                mOnCarPicUploadListener.onCarPicUploaded(pic);
            }
        });
        upload.Upload(activity, sourceFileName, getId());
    }

    public interface OnCarPicUploadListener
    {
        public void onCarPicUploaded(CarPic carPic);
    }
}
