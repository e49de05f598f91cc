package com.alrorel.carbattle.UI.Comments;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.Comment;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.AppTestBase;
import com.alrorel.carbattle.UI.UserPage.UserPageFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommentTest extends AppTestBase {

    @Test
    public void commentButtonOnUserPageListsCommentsAndAddsOne() {
        seedUser("me", "Me", 0, 0L);
        Car car = seedCar(0, "me", "Audi", "A4", "pic");
        // The car is saved again so the server's copy of car 0 already carries Anna's comment.
        car.getComments().add(new Comment("anna", "Anna", "Nice car"));
        client.save(car);
        final MainActivity activity = startLoggedIn("me");
        final GridView grid = (GridView) activity.findViewById(R.id.carGrid);
        // Waits for laid-out children, since getChildAt is used below rather than building a view
        // from the adapter.
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.carComment).performClick();
        idle();

        assertTrue(shown(activity) instanceof CommentFragment);
        // The user page below still takes touches: its comment button opens the comments again.
        grid.getChildAt(0).findViewById(R.id.carComment).performClick();
        idle();
        // One pop still leaves a CommentFragment, so the second click stacked another copy on top
        // of the first.
        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());
        assertTrue(shown(activity) instanceof CommentFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        final ListView list = (ListView) activity.findViewById(R.id.comment_list);
        assertEquals("Anna:", rowText(list, 0, R.id.userTextView));
        assertEquals("Nice car", rowText(list, 0, R.id.commentTextView));
        View add = activity.findViewById(R.id.addCommentButton);
        // The add button is enabled only once the text field holds text.
        assertFalse(add.isEnabled());
        ((EditText) activity.findViewById(R.id.addCommentTextView)).setText("Great");
        assertTrue(add.isEnabled());

        add.performClick();
        // The new row shows right after the click, while the server copy is polled. Car 0's
        // comments, stored under the list type L, must grow to 2 entries and hold the new text.
        assertEquals("Me:", rowText(list, 1, R.id.userTextView));
        waitFor(() -> server.item("cars", "0").getAsJsonObject("comments").getAsJsonArray("L").size() == 2
                && server.item("cars", "0").toString().contains("\"Great\""));

        activity.findViewById(R.id.back_arrow).performClick();
        idle();
        assertTrue(shown(activity) instanceof UserPageFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    /**
     * Builds a fresh row view from the adapter, so it works whether or not the list has been laid
     * out.
     */
    private static String rowText(ListView list, int row, int textId) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(textId)).getText().toString();
    }
}
