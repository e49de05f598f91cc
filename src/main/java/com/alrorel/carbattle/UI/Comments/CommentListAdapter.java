package com.alrorel.carbattle.UI.Comments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alrorel.carbattle.BL.Amazon.Manager.ManagerCollection;
import com.alrorel.carbattle.BL.Amazon.Types.Comment;
import com.alrorel.carbattle.UI.Controls.CommentControl;

import java.util.List;

/**
 * One CommentControl row per comment.
 */
public class CommentListAdapter extends ArrayAdapter<Comment> {

    private static final String TAG = CommentListAdapter.class.getSimpleName();
    private ManagerCollection mManagerCollection;

    public CommentListAdapter(Context context, List<Comment> comments, ManagerCollection managerCollection) {
        super(context, 0, comments);
        mManagerCollection = managerCollection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentControl commentControl = convertView instanceof CommentControl
                ? (CommentControl) convertView : new CommentControl(getContext());
        commentControl.init(getItem(position));
        return commentControl;
    }
}
