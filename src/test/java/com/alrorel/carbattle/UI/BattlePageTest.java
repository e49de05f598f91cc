package com.alrorel.carbattle.UI;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.widget.ImageView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.VoteHistory;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.Comments.CommentFragment;
import com.alrorel.carbattle.UI.Controls.CarView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BattlePageTest extends AppTestBase {

    /** A 3x3 PNG, told apart from the 2x2 PNG by its width. */
    private static final byte[] BIGGER_PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAADCAIAAADZSiLoAAAAEElEQVR4nGP4z8AAQQxYWACPjgj4kWPEuQAAAABJRU5ErkJggg==", 0);

    @Test
    public void droppingTrophyOnLeftCarCountsWinLossAndVoteThenShowsNewPair() {
        final BattlePageFragment battle = openBattle(24);
        final String winner = battle.leftCar.getIndex().toString();
        final String loser = battle.rightCar.getIndex().toString();
        final CarView firstLeftView = battle.mLeftCarView;

        drag(battle, battle.mLeftPictureFrame, DragEvent.ACTION_DRAG_STARTED);
        drag(battle, battle.mRightPictureFrame, DragEvent.ACTION_DRAG_STARTED);
        drag(battle, battle.mLeftPictureFrame, DragEvent.ACTION_DROP);

        assertEquals(battle.getString(R.string.addMoreThanOnePic), ShadowToast.getTextOfLatestToast());
        // During the one-second wait the trophy is dragged again, from the winner frame to the other.
        drag(battle, battle.mLeftPictureFrame, DragEvent.ACTION_DRAG_STARTED);
        drag(battle, battle.mRightPictureFrame, DragEvent.ACTION_DRAG_STARTED);
        drag(battle, battle.mRightPictureFrame, DragEvent.ACTION_DROP);
        assertEquals(battle.mRightPictureFrame, battle.mPokal.getParent());
        waitFor(() -> "26".equals(number("users", "me", "votes"))
                && "1".equals(number("cars", winner, "wonbattles"))
                && "1".equals(number("cars", loser, "lostbattles")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> battle.mLeftCarView != firstLeftView && battle.mPokal.getParent() == battle.mPokalSource);

        battle.mLeftCarProps.findViewById(R.id.commentlink).performClick();
        idle();
        assertTrue(shown((MainActivity) battle.getActivity()) instanceof CommentFragment);
    }

    @Test
    public void battleCarViewToastsYesterdaysTrophyAndChangesPictureEveryFourSeconds() {
        BattlePageFragment battle = openBattle(0);
        battle.mLeftCarView.findViewById(R.id.carVotePokal).performClick();
        assertEquals(String.format(battle.getString(R.string.auszeichnung), 11L), ShadowToast.getTextOfLatestToast());

        final ImageView picture = (ImageView) battle.mLeftCarView.findViewById(R.id.carviewcontrol_image);
        final ImageView rightPicture = (ImageView) battle.mRightCarView.findViewById(R.id.carviewcontrol_image);
        // Settled once neither car view has a load pending: the first tick replaced the first picture.
        waitFor(() -> settled(picture) && settled(rightPicture));
        final int firstWidth = pictureWidth(picture);
        // Robolectric moves the clock on with each frame of a fade-in, so the idle that shows the new
        // picture can run the next tick too: every drawn frame is looked at.
        final AtomicBoolean changed = new AtomicBoolean();
        picture.getViewTreeObserver().addOnPreDrawListener(() -> {
            if (pictureWidth(picture) > 0 && pictureWidth(picture) != firstWidth) {
                changed.set(true);
            }
            return true;
        });
        // The clock stops at the next tick, not past it, so the other car's 2 s fade-in cannot reach
        // the tick after it before the new picture is loaded.
        final String shown = ImageLoader.getInstance().getLoadingUriForView(picture);
        final ShadowLooper looper = shadowOf(Looper.getMainLooper());
        waitFor(() -> {
            looper.idleFor(Duration.ofMillis(
                    Math.max(0, looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis())));
            return !Objects.equals(shown, ImageLoader.getInstance().getLoadingUriForView(picture));
        });
        waitFor(changed::get);
    }

    /** Two cars of other users, each with a small and a bigger picture and 11 wins yesterday. */
    private BattlePageFragment openBattle(long votes) {
        ImageLoader.getInstance().clearMemoryCache(); // a cached picture would show at once, before the first tick
        seedUser("me", "Me", votes);
        String[] owners = {"anna", "ben"};
        for (int index = 0; index < 2; index++) {
            seedUser(owners[index], owners[index], 0, (long) index);
            Car car = seedCar(index, owners[index], "Audi", "A" + index, "battleSmall" + index, "battleBig" + index);
            upload(car.getCarPics().get(1).getUrl(), BIGGER_PNG);
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            VoteHistory history = new VoteHistory(yesterday);
            history.setVotes(11L);
            car.getVoteHistory().getVoteHistoryList().add(history);
            client.save(car);
        }
        final MainActivity activity = startLoggedIn("me");
        shadowOf(activity).clickMenuItem(R.id.menu_battle);
        waitFor(() -> shown(activity) instanceof BattlePageFragment
                && ((BattlePageFragment) shown(activity)).mRightCarView != null);
        return (BattlePageFragment) shown(activity);
    }

    private static void drag(BattlePageFragment battle, android.view.View frame, int action) {
        battle.onPokalDragListener.onDrag(frame, DragEventBuilder.newBuilder().setAction(action).build());
    }

    private String number(String table, String key, String attribute) {
        return server.item(table, key).getAsJsonObject(attribute).get("N").getAsString();
    }

    /** No load is pending for the view; a picture shown from the memory cache keeps its key. */
    private static boolean settled(ImageView picture) {
        String loading = ImageLoader.getInstance().getLoadingUriForView(picture);
        return pictureWidth(picture) > 0 && (loading == null || ImageLoader.getInstance().getMemoryCache()
                .get(loading) == ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    private static int pictureWidth(ImageView picture) {
        return picture.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() : 0;
    }
}
