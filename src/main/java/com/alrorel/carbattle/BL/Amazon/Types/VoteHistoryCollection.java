/*
 * Keeps per-day vote counts for a car as a nested document, one VoteHistory entry per calendar
 * day. newVote finds or appends the entry for the given day and trims the oldest one, and
 * getVoteHistoryByDate looks entries up by day.
 */
package com.alrorel.carbattle.BL.Amazon.Types;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;
import com.alrorel.carbattle.BL.CommonFunctions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

@DynamoDBDocument
public class VoteHistoryCollection implements Serializable {
    private static final String TAG = VoteHistoryCollection.class.getSimpleName();
    private ArrayList<VoteHistory> voteHistoryList = new ArrayList<VoteHistory>();

    @DynamoDBAttribute(attributeName = "voteHistoryList")
    public ArrayList<VoteHistory> getVoteHistoryList()
    {
        return voteHistoryList;
    }

    public void setVoteHistoryList(ArrayList<VoteHistory> voteHistory)
    {
        voteHistoryList = voteHistory;
    }

    public void newVote (Calendar d)
    {
        VoteHistory vh = getVoteHistoryByDate(d);
        if (vh == null)
        {
            //create new collection entry
            vh = new VoteHistory(d);
            voteHistoryList.add(vh);
            //remove first entry
            if (voteHistoryList.size() > 5)
            {
                voteHistoryList.remove(0);
            }
        }
        vh.increaseVotes();
    }

    public VoteHistory getVoteHistoryByDate (Calendar date)
    {
        // Linear search that returns the first entry on the same day as date, or null if there is
        // none.
        for(VoteHistory vh : voteHistoryList) {
            if (CommonFunctions.isSameDay(vh.getDate(), date))
                return vh;
        }
        return null;
    }
}
