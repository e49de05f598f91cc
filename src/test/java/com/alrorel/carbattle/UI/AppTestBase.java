/*
 * Base for Robolectric tests that run the whole app. Before each test it starts the shared
 * StandInServer once, resets its data, clears the static MainActivity.user and builds a fresh
 * AmazonClientManager. After each test it waits for a marker task handed to TaskFactory.
 * Subclasses seed users and cars through client, upload picture bytes over HTTP, start or log in
 * to MainActivity, and poll with waitFor, which idles the main looper between checks so posted UI
 * work can run.
 */
package com.alrorel.carbattle.UI;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alrorel.carbattle.BL.Amazon.AmazonClientManager;
import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.CarPic;
import com.alrorel.carbattle.BL.Amazon.Types.Property;
import com.alrorel.carbattle.BL.Amazon.Types.User;
import com.alrorel.carbattle.BL.Threading.ExecutionTask;
import com.alrorel.carbattle.BL.Threading.TaskFactory;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does, against the stand-in server, and waits for its background
 * work while idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** A 2x2 PNG, for pictures on the upload host. */
    protected static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", 0);

    /**
     * Obtained through startOnce and reset before every test, so data from one test does not carry
     * into the next.
     */
    protected StandInServer server;
    /**
     * Rebuilt per test; the seed helpers save and load items through it directly.
     */
    protected AmazonClientManager client;

    @Before
    public void startServer() {
        server = StandInServer.startOnce();
        server.reset();
        // MainActivity.user is static, so without this a user logged in by an earlier test would
        // carry into the next one.
        MainActivity.user = null;
        client = new AmazonClientManager(RuntimeEnvironment.getApplication());
        // The platform grants the manifest's normal permissions at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
    }

    /** Lets the background work of a test end before the next test resets the data. */
    @After
    public void finishBackgroundWork() {
        // A task that only sets a flag is handed to TaskFactory, and waitFor then idles the main
        // looper until it has run.
        final AtomicBoolean done = new AtomicBoolean();
        new TaskFactory().execute(new ExecutionTask() {
            public void execute() {
                done.set(true);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done.get();
            }
        });
    }

    protected MainActivity startApp() {
        // Robolectric's setup() takes the activity through create, start, resume and visible
        // before returning it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Hands the login screen a Facebook login result, as Facebook does. */
    protected void logIn(MainActivity activity, String userId) {
        // The user id passed here is the one the login result carries; the remaining arguments are
        // fixed strings or null.
        AccessToken token = new AccessToken("token", "0000000000000000", userId,
                null, null, null, null, null, null);
        // Also made the current Facebook token, as a real login would leave it.
        AccessToken.setCurrentAccessToken(token);
        // The cast requires the login screen to be the fragment shown, and it fails otherwise.
        LoginFragment login = (LoginFragment) shown(activity);
        // Calls the login fragment's Facebook callback directly, with empty sets of granted and
        // declined permissions.
        login.loginButtonPressed.onSuccess(new LoginResult(token, new HashSet<String>(), new HashSet<String>()));
    }

    /** Logs in a user that has an alias and waits for the user page. */
    protected MainActivity startLoggedIn(final String userId) {
        final MainActivity activity = startApp();
        logIn(activity, userId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until both the static user is set and the user page is shown.
                return MainActivity.user != null && shown(activity) instanceof com.alrorel.carbattle.UI.UserPage.UserPageFragment;
            }
        });
        return activity;
    }

    /**
     * Leaves the screen with Back while its background task waits for the stand-in server, then
     * lets the task end and fails on what it threw.
     */
    protected void leaveWhileLoading(MainActivity activity, Runnable open) {
        // Records every task thread so it can be joined after the lock is released. The list is
        // synchronized because threads are added from the executor callback.
        final List<Thread> tasks = java.util.Collections.synchronizedList(new ArrayList<Thread>());
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        // From here on each AsyncTask runs on its own real thread instead of Robolectric's paused
        // executor, so it can block while the test goes on, and whatever it throws is kept for the
        // end.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(() -> {
                try {
                    task.run();
                } catch (Throwable ex) {
                    failure.set(ex);
                }
            });
            tasks.add(thread);
            thread.start();
        });
        // Opening the screen and pressing Back both happen inside this lock, so the task is still
        // blocked on the server when the screen is left.
        synchronized (server) {
            open.run();
            idle();
            // A DynamoDB request waits for the server, whose lock this thread holds.
            waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(thread ->
                    thread.getKey().getState() == Thread.State.BLOCKED && Arrays.stream(thread.getValue())
                            .anyMatch(frame -> frame.getMethodName().equals("handleDynamoDb"))));
            // Back is pressed only after a thread has been seen BLOCKED inside handleDynamoDb, so
            // the screen goes away mid-request.
            activity.onBackPressed();
            idle();
        }
        try {
            // Iterates a copy of the list and joins each thread, which can finish only now that
            // the lock has been released.
            for (Thread task : new ArrayList<>(tasks)) {
                task.join();
            }
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
        // A last idle runs whatever the finished tasks posted to the main looper. A recorded
        // throwable then fails the test, and if several were thrown only the last one set is kept.
        idle();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    protected static Fragment shown(MainActivity activity) {
        // Returns the fragment that currently fills the main content area, or null if there is
        // none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    protected static void idle() {
        // Runs the tasks that are due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(Callable<Boolean> condition) {
        // Polls for up to 20 seconds of wall-clock time. It idles before every check and sleeps 20
        // ms between checks so that background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is an Error rather than an Exception,
                    // so it passes the catch below unchanged.
                    fail("Condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception ex) {
            // A condition that throws fails the test at once, with its exception kept as the
            // cause.
            throw new AssertionError(ex);
        }
    }

    protected User seedUser(String id, String alias, long votes, Long... cars) {
        User user = new User();
        user.setId(id);
        user.setAlias(alias);
        user.setVotes(votes);
        // The car ids are copied into an ArrayList, so the user's list can later grow, which the
        // fixed-size Arrays.asList list could not.
        user.setCars(new ArrayList<Long>(Arrays.asList(cars)));
        client.save(user);
        return user;
    }

    /** Saves a car with one uploaded picture per id and raises cartablecount past its index. */
    protected Car seedCar(long index, String userId, String brand, String model, String... pictureIds) {
        Car car = new Car(userId);
        car.setIndex(index);
        car.setBrand(brand);
        car.setModel(model);
        for (String pictureId : pictureIds) {
            CarPic pic = new CarPic();
            pic.setId(pictureId);
            // Each picture's PNG is uploaded to the URL that the CarPic reports, so later loads of
            // that picture find bytes there.
            upload(pic.getUrl(), PNG);
            car.getCarPics().add(pic);
        }
        client.save(car);
        // cartablecount is raised to one past the highest index seeded so far. Seeding index 1
        // into a count of 0 sets 2, and seeding index 0 afterwards leaves it at 2.
        Property count = client.load(Property.class, "cartablecount");
        if (count.getLongValue() <= index) {
            count.setLongValue(index + 1);
            client.save(count);
        }
        return car;
    }

    protected static void upload(String url, byte[] data) {
        try {
            // A plain HTTP PUT of the raw bytes. Reading the response code makes the call wait
            // until the server has answered.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            connection.getResponseCode();
        } catch (Exception ex) {
            // Any I/O failure fails the test as an AssertionError.
            throw new AssertionError(ex);
        }
    }
}
