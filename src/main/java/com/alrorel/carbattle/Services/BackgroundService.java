/*
 * Android service that, on each start, re-arms the app's alarm for the given user. It then loads
 * that user on a background thread and posts notifications for cars holding a trophy and for cars
 * with unseen comments. The user id arrives as the "userId" extra of the start intent and is kept
 * in a field for the task. The task marks comments seen, saves each car, and then stops the
 * service for that start request.
 */
package com.alrorel.carbattle.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alrorel.carbattle.BL.Alarming.AlarmingService;
import com.alrorel.carbattle.BL.Amazon.AmazonClientManager;
import com.alrorel.carbattle.BL.Amazon.Manager.ManagerCollection;
import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.Comment;
import com.alrorel.carbattle.BL.Amazon.Types.User;
import com.alrorel.carbattle.BL.CarBattleNotification;
import com.alrorel.carbattle.BL.Threading.ExecutionTask;
import com.alrorel.carbattle.BL.Threading.TaskFactory;
import com.alrorel.carbattle.CarLogger;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.SystemLogger;

import java.util.ArrayList;

public class BackgroundService extends Service {

    private static final String TAG = BackgroundService.class.getSimpleName();

    /**
     * Created anew on each start command and read by the background task.
     */
    ManagerCollection managerCollection;
    /**
     * Keeps its last value when a start arrives without an intent.
     */
    String userId = "";
    /**
     * Set by the background task; both check methods dereference it, so the task calls them only
     * when it is non-null.
     */
    User mUser;


    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            CarLogger.init(new SystemLogger());
            CarLogger.d(TAG, "Backgroundservice started");
            if (intent != null) {
                CarLogger.d(TAG, "Ein Intent wurde übergeben");
                userId = intent.getExtras().getString("userId");
            }
            CarLogger.d(TAG, "User id ist " + userId);
            // The alarm is re-registered on every start, before any server work.
            AlarmingService.AddAlarm(getApplicationContext(), userId);
            AmazonClientManager amazonClientManager = new AmazonClientManager(getBaseContext());
            managerCollection = new ManagerCollection(amazonClientManager);

            TaskFactory taskFactory = new TaskFactory();
            // Server calls run off the main thread through TaskFactory, so onStartCommand returns
            // before they finish.
            taskFactory.execute(new ExecutionTask() {
                @Override
                public void execute() {
                    mUser = managerCollection.UserManager.getUserById(userId);
                    if (mUser != null) {
                        checkVotesFromYesterday();
                        checkCommentsFromYesterday();
                    } else {
                        Log.w(TAG, "User is null");
                    }
                    // stopSelf(startId) stops the service only if no newer start request has
                    // arrived, so an overlapping start keeps it running for its own task.
                    stopSelf(startId);
                }
            });
        } catch (Exception e) {
            // Setup failures are printed and the method still returns normally.
            e.printStackTrace();
        }

        // If the process is killed, the system does not recreate the service unless a new start
        // intent is delivered.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void checkVotesFromYesterday() {

        ArrayList<Car> myCars = managerCollection.CarManager.getCarsById(mUser.getCars());

        for (Car c : myCars) {
            // Only cars holding some trophy notify, and the title and text both embed yesterday's
            // vote count; for a car with 12 votes, 12 is formatted into both strings.
            if (c.whichPokal() != Car.PokalType.none) {
                Log.d(TAG, "The car " + c.getBrand() + " " + c.getModel() + " has " + c.getYesterDayVotes() + " yesterday");
                String title = String.format(this.getResources().getString(R.string.notificationTitle), c.getYesterDayVotes().getVotes());
                String description = String.format(this.getResources().getString(R.string.notificationDescription), c.getBrand(), c.getModel(), c.getYesterDayVotes().getVotes());
                CarBattleNotification.Notify(getApplicationContext(), MainActivity.class, title, description, R.drawable.logo, "Action", (int) System.currentTimeMillis());
            }
        }
    }

    private void checkCommentsFromYesterday() {
        Log.d(TAG, "call checkCommentsFromYesterday");
        // Cars are fetched again rather than reused from the vote check.
        ArrayList<Car> myCars = managerCollection.CarManager.getCarsById(mUser.getCars());
        for (Car c : myCars) {

            // The car is flagged once even when several comments are unseen, and every unseen
            // comment is marked seen so the next run does not notify about it again.
            Boolean newComments = false;
            for (Comment comment : c.getComments()) {
                if (!comment.getSeen()) {
                    newComments = true;
                    comment.setSeen(true);
                }
            }
            if (newComments) {
                Log.d(TAG, "The car " + c.getBrand() + " " + c.getModel() + " has a new comment");
                String title = String.format(this.getResources().getString(R.string.notificationTitleComment));
                String description = String.format(this.getResources().getString(R.string.notificationDescriptionComment), c.getBrand(), c.getModel());
                CarBattleNotification.Notify(getApplicationContext(), MainActivity.class, title, description, R.drawable.logo, c.getId(), (int) System.currentTimeMillis());
            }
            // Every car is saved whether or not a comment changed, which persists the seen flags.
            managerCollection.CarManager.save(c);

        }
    }
}
