/*
 * Shows the comments of one car and lets the user add to them. CreateFragment stores the car as a
 * serializable argument under the key "Car", and onCreateView reads it back before findViewsById
 * and initEventsAndControls wire the views, so the fragment must be built through CreateFragment.
 * Adding a comment appends it to the car's in-memory list, hands a save of the whole car to a
 * TaskFactory and rebuilds the list adapter. The host MainActivity's toolbar is hidden when the
 * views are set up; the back arrow shows it again and pops the back stack.
 */
package com.alrorel.carbattle.UI.Comments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.Comment;
import com.alrorel.carbattle.BL.Threading.ExecutionTask;
import com.alrorel.carbattle.BL.Threading.TaskFactory;
import com.alrorel.carbattle.CarLogger;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.BaseFragment;
import com.alrorel.carbattle.UI.IFragment;

public class CommentFragment extends BaseFragment implements IFragment
{
    private static final String TAG = CommentFragment.class.getSimpleName();

    private ImageButton mCancelButton;
    private ListView mCommentList;
    /**
     * Car read from the arguments; its comment list is both the adapter's data and what AddComment
     * appends to before saving.
     */
    private Car mCar;
    private Button mAddCommentButton;
    private EditText mAddCommentText;
    private TextView mTitle;

    public static CommentFragment CreateFragment(Car c)
    {
        CommentFragment commentFragent = new CommentFragment();

        Bundle args = new Bundle();
        args.putSerializable("Car",c);

        commentFragent.setArguments(args);

        return commentFragent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView called");
        View v = inflater.inflate(R.layout.fragment_car_comments, container, false);

        // Needs arguments set by CreateFragment; without them getArguments() returns null and this
        // line throws.
        mCar = (Car)getArguments().getSerializable("Car");

        findViewsById(v);
        initEventsAndControls();
        return v;
    }

    @Override
    public void findViewsById(View v)
    {
        super.findViewsById(v);
        mCancelButton = (ImageButton)v.findViewById(R.id.back_arrow);
        mCommentList = (ListView)v.findViewById(R.id.comment_list);
        mAddCommentButton = (Button)v.findViewById(R.id.addCommentButton);
        mAddCommentText = (EditText)v.findViewById(R.id.addCommentTextView);
        mTitle = (TextView)v.findViewById(R.id.commentFragmentTitle);

    }

    @Override
    public void initEventsAndControls()
    {
        super.initEventsAndControls();

        // The cast requires a MainActivity host.
        MainActivity m = (MainActivity) getActivity();

        m.setToolBarVisible(false);

        updateComments();

        mCancelButton.setOnClickListener(cancelButtonPressed);
        // Starts disabled; the text watcher below enables it only while the field holds text.
        mAddCommentButton.setEnabled(false);

        mAddCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = mAddCommentText.getText().toString();
                // Author id and alias come from the static MainActivity.user, which must be set
                // before a click.
                AddComment(new Comment(MainActivity.user.getId(),MainActivity.user.getAlias(),comment));
            }
        });

        mTitle.setText(R.string.comments);

        mAddCommentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after each edit: typing "a" enables the button, and deleting it disables
                // it again.
                mAddCommentButton.setEnabled(!mAddCommentText.getText().toString().isEmpty());
            }
        });
    }

    private View.OnClickListener cancelButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Log.d(TAG, "Cancel clicked");
            MainActivity m = (MainActivity) getActivity();

            m.setToolBarVisible(true);
            getFragmentManager().popBackStack();
        }
    };

    private void AddComment(Comment c)
    {
        CarLogger.d(TAG, "Comment added");
        // Appended to the same list the adapter shows, so the new comment is part of mCar when the
        // save runs.
        mCar.getComments().add(c);

        TaskFactory tf = new TaskFactory();

        tf.execute(new ExecutionTask() {
            @Override
            public void execute() {
                // Saves the whole car with all its comments, not just the new one.
                getManagerCollection().CarManager.save(mCar);
            }
        });

        updateComments();
    }

    private void updateComments()
    {
        // A new adapter over the current comment list replaces the old one, so the ListView
        // redraws with every comment, including one just added.
        CommentListAdapter adapter = new CommentListAdapter(this.getContext(),mCar.getComments(),getManagerCollection());
        mCommentList.setAdapter(adapter);
    }
}
