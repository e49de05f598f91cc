/*
 * Shows an editor for one car's pictures and settings. The car travels to the fragment as a
 * serialized argument and is read back when the view is built. Pictures come from the camera or
 * the gallery. Either way they are compressed to one fixed file, uploaded as a CarPic, and added
 * to a grid adapter that works on a copy of the car's picture list. Saving copies the adapter's
 * list back into the car. On a background task it gives a new car an index, stores the car, tells
 * the registered listener and pops the back stack. Cancelling pops without touching the car.
 */
package com.alrorel.carbattle.UI.CarSettings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alrorel.carbattle.BL.Amazon.Manager.BaseManager;
import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.CarPic;
import com.alrorel.carbattle.BL.PictureFunctions;
import com.alrorel.carbattle.BL.Threading.ExecutionTask;
import com.alrorel.carbattle.CarLogger;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.BaseFragment;
import com.alrorel.carbattle.UI.Controls.CarSettingsControl;
import com.alrorel.carbattle.UI.Controls.CarView;
import com.alrorel.carbattle.UI.IFragment;

import java.io.File;
import java.util.ArrayList;

import org.acra.ACRA;

public class CarSettingsFragment extends BaseFragment implements IFragment
{

    private final static String TAG = CarSettingsFragment.class.getSimpleName();
    /**
     * Both the camera path and the gallery path compress into this one name, and the upload reads
     * the same name, so each new picture overwrites the previous compressed file.
     */
    private static final String PICTUREFILENAME = "CompressedPicture";
    //Logik
    private static int REQUEST_PERMISSIONS = 11;
    /**
     * Gallery and camera results are told apart in onActivityResult by these codes.
     * REQUEST_PERMISSIONS is shared by the write and camera requests, so the permission result
     * cannot tell which of the two was granted.
     */
    private static int REQUEST_SELECTPICTURE = 12;
    private static int REQUEST_MAKEPICTURE = 13;
    /**
     * Set in MakeCamImage just before the camera starts. onActivityResult reads it later to find
     * the full-size photo, because the camera writes to this file rather than returning the image.
     */
    private String CurrentPhotoPath;

    //Listener
    private OnSaveClickedListener mOnSaveClickedListener;

    //Controls
    private GridView mPictureList;
    private FrameLayout mSaveButton;
    private ImageButton mCancelButton;
    private CarSettingsControl mCarSettingsControl;

    //Adapter
    private CarImageViewAdapter mCarImageViewAdapter;

    /**
     * Read from the fragment arguments in onCreateView; the save handler replaces its picture list
     * and may assign its index.
     */
    private Car mCar;

    /**
     * The key "Car" must match the one read in onCreateView, and the car must be Serializable to
     * go into the bundle.
     */
    public static CarSettingsFragment CreateFragment(Car car)
    {
        CarSettingsFragment carSettingsFragment = new CarSettingsFragment();

        //Append the car to the bundle so we can use it later on
        Bundle bundle = new Bundle();
        bundle.putSerializable("Car", car);

        carSettingsFragment.setArguments(bundle);

        return carSettingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_car_settings, container, false);

        // If the fragment was built without CreateFragment, getArguments() is null and this line
        // throws.
        mCar = (Car) getArguments().getSerializable("Car");

        // Views must be bound first and mCar must be set, because initEventsAndControls reads
        // both.
        findViewsById(view);
        initEventsAndControls();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult called");
        // Camera results carry the image in CurrentPhotoPath, gallery results carry a content URI
        // in data. Any other combination, including a cancelled capture or selection, ends in the
        // failure toast.
        if (requestCode == REQUEST_MAKEPICTURE && resultCode == Activity.RESULT_OK)
        {
            Log.d(TAG, "Ein Front Foto wurde aufgenommen");

            //Hochladen
            final CarPic carPic = CarPic.CreateCarPic(mCar.getId());
            // The listener is attached before compression starts so that a finished upload always
            // reaches carPicUploaded, which adds the picture to the grid.
            carPic.setOnCarPicUploadListener(carPicUploaded);

            // The upload starts only from pictureCompressed, so it never reads a half-written
            // file. A compression error is reported silently through ACRA and the user sees
            // nothing.
            PictureFunctions.compressAndSaveImage(getActivity(), CurrentPhotoPath, PICTUREFILENAME, 500, new PictureFunctions.OnPictureCompressedListener()
            {
                @Override
                public void pictureCompressed()
                {
                    carPic.Upload(getActivity(),PICTUREFILENAME);
                }

                @Override
                public void compressionError(String error)
                {
                    ACRA.getErrorReporter().handleSilentException(new Exception(error));
                }
            });
        }
        else if (requestCode == REQUEST_SELECTPICTURE && resultCode == Activity.RESULT_OK)
        {
            // With RESULT_OK from ACTION_GET_CONTENT the URI comes in data; its string form is
            // passed where the camera branch passes a file path.
            Uri selectedimg = data.getData();

            //Hochladen
            final CarPic carPic = CarPic.CreateCarPic(mCar.getId());
            carPic.setOnCarPicUploadListener(carPicUploaded);

            PictureFunctions.compressAndSaveImage(getActivity(), selectedimg.toString(), PICTUREFILENAME, 500, new PictureFunctions.OnPictureCompressedListener()
            {
                @Override
                public void pictureCompressed()
                {
                    carPic.Upload(getActivity(),PICTUREFILENAME);
                }

                @Override
                public void compressionError(String error)
                {
                    ACRA.getErrorReporter().handleSilentException(new Exception(error));
                }
            });
        } else
        {
            Toast.makeText(getActivity(), "Image Capture Failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void findViewsById(View v)
    {
        super.findViewsById(v);

        mPictureList = (GridView) v.findViewById(R.id.pictureGrid);
        mSaveButton = (FrameLayout) v.findViewById(R.id.save_button);
        mCancelButton = (ImageButton) v.findViewById(R.id.back_arrow);
        mCarSettingsControl = (CarSettingsControl) v.findViewById(R.id.carSettingsControl);
    }

    @Override
    public void initEventsAndControls()
    {
        super.initEventsAndControls();

        Log.d(TAG, "initEvents called");


        //Adapter initialisieren
        //Clone the car pic array list
        ArrayList<CarPic> cloneList = (ArrayList<CarPic>) mCar.getCarPics().clone();
        // The adapter reports user actions through the three listeners below. Add, long click and
        // delete all change only its own list.
        mCarImageViewAdapter = new CarImageViewAdapter(getContext(), 0, cloneList);
        mCarImageViewAdapter.setOnAddButtonListener(addPictureButtonListener);
        mCarImageViewAdapter.setOnPicLongClickedListener(picLongClicked);
        mCarImageViewAdapter.setOnDeleteCarViewListener(carViewDeleteListener);

        mPictureList.setAdapter(mCarImageViewAdapter);
        mSaveButton.setOnClickListener(saveButtonPressed);
        mCancelButton.setOnClickListener(cancelButtonPressed);

        //Setup carsettings control
        mCarSettingsControl.init(mCar);

        //MainActivity reference
        MainActivity activity = (MainActivity) getActivity();
        // The host must be a MainActivity or the cast fails. Both the save and the cancel handler
        // show the toolbar again.
        activity.setToolBarVisible(false);
    }

    /**
     * Returns true only when the permission is already held. Otherwise the request, if one is
     * made, completes later in onRequestPermissionsResult. When a rationale should be shown it
     * only logs, so the caller gets false and nothing else happens.
     */
    private boolean checkWritePermissions()
    {
        boolean permissionAvialable = false;

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
        {
            Log.d(TAG, "No write permissions");
            //überprüfen, ob der Zugriff auf den Speicher dem Nutzer schon mal erklärt werden soll
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Das ist die Erklärungsperiode
                Log.d(TAG, "Erklärung");

            } else
            {
                Log.d(TAG, "Request write permissions");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
            }
        } else
        {
            Log.d(TAG, "Permissions granted");
            permissionAvialable = true;
        }

        return permissionAvialable;
    }

    /**
     * Same flow as checkWritePermissions, for the camera.
     */
    private boolean checkCameraPermissions()
    {
        boolean permissionAvialable = false;

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
        {
            Log.d(TAG, "No camera permissions");
            //überprüfen, ob der Zugriff auf die Kamera dem Nutzer schon mal erklärt werden soll
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA))
            {
                // Das ist die Erklärungsperiode
                Log.d(TAG, "Erklärung");

            } else
            {
                Log.d(TAG, "Request camera permissions");
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
            }
        } else
        {
            Log.d(TAG, "Permissions granted");
            permissionAvialable = true;
        }

        return permissionAvialable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.d(TAG, "onRequestPermissionResult called");
        // A grant reruns dispatchTakePictureIntent from its write check. After a camera grant the
        // user therefore sees the source dialog again and picks again. A denial or an empty result
        // array does nothing.
        if (requestCode == REQUEST_PERMISSIONS)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Log.d(TAG, "Yeahhh");

                //Durchgeführte Aktion nochmal durchführen, sonst muss der Nutzer das selbe nochmal tun
                dispatchTakePictureIntent();
            }
        }
    }

    //Bild machen oder auswählen
    protected void dispatchTakePictureIntent()
    {
        //las wir sicherstellen, dass wir auch Schreiben dürfen
        if (checkWritePermissions())
        {
            // Only reached once write permission is held. The gallery option needs nothing more,
            // while the camera option still checks camera permission.
            final AlertDialog.Builder getImageFrom = new AlertDialog.Builder(
                    getContext());
            getImageFrom.setTitle(getResources().getString(R.string.ChoosePicture));
            final CharSequence[] opsChars = {getResources().getString(R.string.TakePicture),
                    getResources().getString(R.string.SelectPicture)};
            getImageFrom.setItems(opsChars,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Index 0 is the first entry of opsChars, "TakePicture", so the order
                            // of that array decides which action each row starts.
                            if (which == 0)
                            {
                                Log.d(TAG, "Option: Foto aufnehmen");
                                MakeCamImage();
                            } else
                            {
                                Log.d(TAG, "Option: Foto selectieren");
                                SelectPicture();
                            }
                            dialog.dismiss();
                        }
                    });
            getImageFrom.show();
        }
    }

    //Ein vorhandenes Foto auswählen
    private void SelectPicture()
    {
        Log.d(TAG, "Select Picture called");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECTPICTURE);
    }

    //Ein neues Foto erstellen
    private void MakeCamImage()
    {
        Log.d(TAG, "MakeCamImage called");
        // Without camera permission this returns at once. The grant later re-enters through
        // dispatchTakePictureIntent, not here.
        if (checkCameraPermissions())
        {
            Context context = getActivity();
            PackageManager packageManager = context.getPackageManager();
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
            {
                Toast.makeText(getActivity(), "This device does not have a camera.", Toast.LENGTH_SHORT).show();
            } else
            {
                //Kamera aufrufen
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                // A null result means no app can handle ACTION_IMAGE_CAPTURE, and the method ends
                // without a message.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null)
                {
                    //Bild wird erzeugt
                    File photoFile = null;
                    try
                    {
                        photoFile = PictureFunctions.createImageFile();
                        if (photoFile != null)
                        {
                            // Stored before the camera is launched, because onActivityResult needs
                            // it to locate the output.
                            CurrentPhotoPath = photoFile.getAbsolutePath();
                        }
                        Log.d(TAG, "CurrentPhotopath " + CurrentPhotoPath);

                    } catch (Exception ex)
                    {
                        // Error occurred while creating the File
                        Toast toast = Toast.makeText(activity, "There was a problem saving the photo...", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    //Kamera mit Zieldatei starten
                    if (photoFile != null)
                    {
                        // A file URI passed as EXTRA_OUTPUT tells the camera app where to write
                        // the full image. If the file could not be created, the camera is never
                        // started.
                        Uri capturedImageURI = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
                        startActivityForResult(takePictureIntent, REQUEST_MAKEPICTURE);
                    }
                }
            }
        }
    }

    /**
     * Must be set before a save succeeds, since onObjectSaved calls this listener without a null
     * check.
     */
    public void setOnSaveButtonClicked(OnSaveClickedListener onOnSaveClicked)
    {
        mOnSaveClickedListener = onOnSaveClicked;
    }

    //OnUploadListener
    private CarPic.OnCarPicUploadListener carPicUploaded = new CarPic.OnCarPicUploadListener()
    {
        @Override
        public void onCarPicUploaded(final CarPic carPic)
        {
            Log.d(TAG, "Car Picture uploaded");

            // The adapter is changed on the UI thread, whatever thread delivers the upload
            // callback.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    //Das Bild in die Liste hinzufügen
                    mCarImageViewAdapter.AddPicture(carPic);
                }
            });

        }
    };

    //OnClick
    private View.OnClickListener addPictureButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d(TAG, "Add new picture");

            // The check counts mCar's stored list, not the adapter, so pictures added in this
            // session do not count until saved. Example: a car saved with 1 picture and a user
            // with 10 votes gets the locked dialog, while 0 or 2 saved pictures, or 25 votes, go
            // straight on to the picture dialog.
            if (mCar.getCarPics().size() == 1 && MainActivity.user.getVotes() < 25)
            {
                new AlertDialog.Builder(getContext())
                        .setTitle(getResources().getString(R.string.nichtFreigeschaltet))
                        .setMessage(String.format(getResources().getString(R.string.nichtFreigeschaltetPicsDetail), MainActivity.user.getVotes()))
                        .setCancelable(false)
                        .setPositiveButton("OK", null)
                        .show();
            } else
            {
                dispatchTakePictureIntent();
            }
        }
    };

    private View.OnLongClickListener picLongClicked = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            Log.d(TAG, "Car pic long clicked");

            // Long clicks already arrive on the UI thread, where runOnUiThread runs the Runnable
            // immediately.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mCarImageViewAdapter.ShowDeleteButtons();
                }
            });

            // Returning true consumes the long click, so no ordinary click follows it.
            return true;
        }
    };

    private CarView.OnDeleteListener carViewDeleteListener = new CarView.OnDeleteListener()
    {
        @Override
        public void onDelete(final CarView carView)
        {
            Log.d(TAG, "Car deleted");

            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Removes the view's CarPic from the adapter list only; mCar changes on save.
                    mCarImageViewAdapter.remove(carView.getCarPic());
                }
            });
        }
    };

    private View.OnClickListener saveButtonPressed = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d(TAG, "Save button clicked");

            // A car needs at least one picture before anything else is checked or saved.
            if (mCarImageViewAdapter.getItems().size() == 0)
            {
                Log.d(TAG, "No car pic");
                Toast.makeText(getContext(), getResources().getText(R.string.noPicture), Toast.LENGTH_SHORT).show();
                return;
            }

            //Einstellungen übernehmen; a missing brand or model stops here, the toast asks for it
            if (!mCarSettingsControl.save())
            {
                return;
            }

            //Toolbar juhu
            MainActivity activity = (MainActivity) getActivity();
            // The toolbar comes back before the background save. If the save later fails, the
            // fragment stays open with the toolbar visible.
            activity.setToolBarVisible(true);

            //Zurückgeben
            mCar.setCarPics(mCarImageViewAdapter.getItems());

            // The index lookup and CarManager.save run inside an ExecutionTask handed to
            // mTaskFactory rather than directly in the click handler.
            mTaskFactory.execute(new ExecutionTask()
            {
                @Override
                public void execute()
                {
                    // An index of -1 marks a car not yet stored. An existing car keeps its index
                    // and is saved again.
                    if (mCar.getIndex() == -1)
                    {
                        CarLogger.d(TAG, "Add new Car");
                        //Car index; without one the car is not saved
                        Long count = getManagerCollection().PropertyManager.increaseTableCount();
                        if (count == null)
                        {
                            return;
                        }
                        // The counter returns the new table count, so the index is zero-based: a
                        // count raised to 5 gives index 4. A null count ends the task, and the car
                        // is not saved.
                        mCar.setIndex(count - 1);
                    }

                    //Auto speichern
                    getManagerCollection().CarManager.save(mCar, new BaseManager.OnObjectSavedListener()
                    {
                        @Override
                        public void onObjectSaved()
                        {
                            //Zurückkehren zum vorherigen Ding
                            Log.d(TAG, "Car safed");
                            // The listener gets the updated car first, then the fragment leaves
                            // the back stack, so a listener that reads this fragment does so
                            // before it is popped.
                            mOnSaveClickedListener.onSaveClicked(mCar);
                            getFragmentManager().popBackStack();
                        }

                        @Override
                        public void onErrorOccured()
                        {
                            // Errors are only logged; the fragment stays open so the user can
                            // press save again.
                            Log.e(TAG, "Error occured");
                        }
                    });
                }
            });

        }
    };

    private View.OnClickListener cancelButtonPressed = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d(TAG, "Cancel clicked");

            //Toolbar juhu
            MainActivity activity = (MainActivity) getActivity();
            // The toolbar hidden in initEventsAndControls is restored here as well. Leaving
            // without save drops the adapter's copied list.
            activity.setToolBarVisible(true);
            getFragmentManager().popBackStack();
        }
    };

    //Interface
    public interface OnSaveClickedListener
    {
        /**
         * Called once per successful save with the same car instance, now holding the adapter's
         * pictures and, for a new car, its index.
         */
        void onSaveClicked(Car car);
    }
}
