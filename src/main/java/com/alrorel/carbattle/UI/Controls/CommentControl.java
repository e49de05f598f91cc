/*
 * Displays a single comment with its author's alias on a background image. The constructors only
 * inflate the layout and cache the two text views and the background. init(Comment) then fills in
 * the text and loads the background, so it must be called before the control shows anything.
 */
package com.alrorel.carbattle.UI.Controls;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorel.carbattle.BL.Amazon.Manager.ManagerCollection;
import com.alrorel.carbattle.BL.Amazon.Types.Comment;
import com.alrorel.carbattle.BL.PictureLoader;
import com.alrorel.carbattle.R;

public class CommentControl extends LinearLayout {

    TextView commentTextView;
    TextView userTextView;

    ManagerCollection managerCollection;
    ImageView mBackGround;
    private static final String TAG = CommentControl.class.getSimpleName();

    @LayoutRes
    protected int mLayout = R.layout.comment_control;

    /**
     * All three constructors inflate and cache the views in the same order and leave the content
     * empty until init(Comment) is called.
     */
    public CommentControl(Context context) {
        super(context);
        Log.d(TAG, "CarListControl Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);

        findViewById();
    }

    public CommentControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.d(TAG, "CarListControl Constructor");

        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
    }

    public CommentControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "CarListControl Constructor");


        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(mLayout, this, true);
        findViewById();
    }


    private void findViewById() {
        commentTextView = (TextView) findViewById(R.id.commentTextView);
        userTextView = (TextView) findViewById(R.id.userTextView);
        mBackGround = (ImageView) findViewById(R.id.commentBackground);
    }


    /**
     * The author alias is shown with a trailing colon, so the alias "driver1" is displayed as
     * "driver1:". The background is loaded here instead of in the constructors, so it only appears
     * once a comment is bound.
     */
    public void init(Comment comment) {

        commentTextView.setText(comment.getComment());
        userTextView.setText(comment.getUserAlias() + ":");
        PictureLoader.displayImage(getResources(), mBackGround, R.drawable.statisticitem, PictureLoader.PictureType.Thumbnail);

    }
}
