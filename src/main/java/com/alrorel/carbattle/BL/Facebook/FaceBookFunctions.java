/*
 * Wraps the Facebook SDK for the app: it shares a link, shares a trophy as an Open Graph story
 * with a photo, and logs the signing-key hash. All state is static: one CallbackManager, created
 * on first use and registered once for login, and one share callback that passes share errors to a
 * single OnMessageListener. Callers must forward their onActivityResult here so dialog results
 * reach those callbacks. shareAward picks a title from the car's trophy, wraps it with the image
 * in a Win action, and shows the dialog.
 */
package com.alrorel.carbattle.BL.Facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FaceBookFunctions {

    /**
     * Open Graph action type the award story is posted as; getShareAwardContent attaches the
     * trophy object and the photo to it.
     */
    private static final String WIN_ACTION = "carbattle:Win";
    /**
     * Put on the trophy object as its og:type.
     */
    private static final String TROPHY_TYPE = "carbattle:Trophpy";
    /**
     * Created on the first call to getCallbackManager and then shared by login and every award
     * dialog, so one forwarded onActivityResult reaches them all.
     */
    private static CallbackManager fb_callbackManager;
    private static final String TAG = FaceBookFunctions.class.getSimpleName();

    /**
     * Only one listener is held: a new call to setOnNewMessageListener replaces the old one, and
     * while it is null share errors are only logged.
     */
    static OnMessageListener onMessageListener;
    /**
     * Built once by getShareCallback and reused for every award dialog.
     */
    private static FacebookCallback<Sharer.Result> shareCallback;

    /**
     * Callers receive the text of share errors through this.
     */
    public interface OnMessageListener {
        void onNewMessage(String message);
    }

    // This method can be used to find the hash key of the apk
    public static void getHashKey(Activity activity)
    {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Logs one Base64-encoded SHA digest for each signing certificate of the installed
            // package.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    // Share the link to the app's facebook page.
    public static void shareApp(Activity activity) {

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://share.example/"))
                    .build();

            ShareDialog shareDialog = new ShareDialog(activity);
            // AUTOMATIC lets the SDK choose which form of the dialog to show; no callback is
            // registered here, so the outcome is not reported.
            shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);

    }

    // Set an action listener. Call this in the calling method to wait for a result
    public static void setOnNewMessageListener(OnMessageListener onNewMessageListener) {
        onMessageListener = onNewMessageListener;
    }

    // Needed for facebook sharing. Must be called in the activityResult from the calling method
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the login and share callbacks registered on the manager never
        // fire.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    // Returns the shared callback manager, created and registered for login on first use
    public static CallbackManager getCallbackManager() {
        // Later calls return the same manager, so the login callback below is registered only
        // once.
        if (fb_callbackManager != null) return fb_callbackManager;
        fb_callbackManager = CallbackManager.Factory.create();
        // Login results are only logged.
        LoginManager.getInstance().registerCallback(fb_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "Success");
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "Error");
            }

            private void showAlert() {
                Log.d(TAG, "Alert");
            }
        });
        return fb_callbackManager;
    }


    private static FacebookCallback<Sharer.Result> getShareCallback() {
        if (shareCallback != null) return shareCallback;
        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.d(TAG, "Canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, String.format("Error: %s", error.toString()));
                String title = "Error";
                String alertMessage = error.getMessage();
                // The listener receives the error message, not the title.
                showResult(title, alertMessage);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("HelloFacebook", "Success!");
                if (result.getPostId() != null) {
                }
            }

            private void showResult(String title, String alertMessage) {
                if (onMessageListener != null) {
                    onMessageListener.onNewMessage(alertMessage);
                }
            }

        };
        return shareCallback;
    }

    // Shares an award to facebook. Needs the parent activity, the car and the image.
    public static void shareAward(Activity activity, Car car, Bitmap bitmapImage) {
        Log.d(TAG, "Share chart");
        // When the SDK cannot show photo content, a toast is shown and no dialog is created.
        if (!ShareDialog.canShow(SharePhotoContent.class)) {
            Log.d(TAG, "Sharing not allowed");
            Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.sharingNotPossible), Toast.LENGTH_LONG);
            toast.show();
            return;
        }


        ShareDialog shareDialog = new ShareDialog(activity);
        // Each dialog registers on the shared manager, so the caller's onActivityResult forwarding
        // is what delivers the outcome to the share callback.
        shareDialog.registerCallback(getCallbackManager(), getShareCallback());
        String facebookTitle = getFacebookTitle(activity, car);
        ShareOpenGraphContent content = getShareAwardContent(activity, facebookTitle, bitmapImage);
        if (content != null) {
            shareDialog.show(content);
        } else Log.e(TAG, "Content is null");
    }

    private static String getFacebookTitle(Activity activity, Car car) {
        String fbTitle = "";
        // Gold, Silver and Bronce each pick their own string resource; any other trophy type
        // leaves the title empty.
        if (car.whichPokal() == Car.PokalType.Gold) {
            fbTitle = activity.getResources().getString(R.string.faceBookTitleGold);
        } else if (car.whichPokal() == Car.PokalType.Silver) {
            fbTitle = activity.getResources().getString(R.string.faceBookTitleSilver);
        } else if (car.whichPokal() == Car.PokalType.Bronce) {
            fbTitle = activity.getResources().getString(R.string.faceBookTitleBronce);
        }
        return fbTitle;
    }

    private static ShareOpenGraphContent getShareAwardContent(Context context, String title, Bitmap bitmap) {
        ShareOpenGraphAction.Builder actionBuilder = new ShareOpenGraphAction.Builder()
                .setActionType(WIN_ACTION);
        // The same key names the object inside the action and the preview property below, so the
        // dialog previews the trophy; changing one without the other breaks that link.
        String key = "trophy";
        ShareOpenGraphObject object = getTrophy(title);
        actionBuilder.putObject(key, object);
        // The bitmap goes on the action as its og:image photo.
        actionBuilder.putPhoto("og:image", getSharePhoto(bitmap));
        return new ShareOpenGraphContent.Builder()
                .setAction(actionBuilder.build())
                .setPreviewPropertyName(key)
                .build();
    }

    private static SharePhoto getSharePhoto(Bitmap bitmap) {
        return new SharePhoto.Builder().setBitmap(bitmap).setUserGenerated(true).build();
    }

    private static ShareOpenGraphObject getTrophy(String title) {
        Log.d(TAG, "Create Trophy Object");
        // The object is built inline from its type and title alone.
        return new ShareOpenGraphObject.Builder()
                .putString("og:type", TROPHY_TYPE)
                .putString("og:title", title)
                .build();
    }


}
