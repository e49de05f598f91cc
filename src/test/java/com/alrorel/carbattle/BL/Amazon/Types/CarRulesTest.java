package com.alrorel.carbattle.BL.Amazon.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CarRulesTest {

    @Test
    public void whichPokalNeedsMoreThanThresholdVotesYesterday() {
        assertEquals(Car.PokalType.none, new Car("owner").whichPokal());
        assertEquals(Car.PokalType.none, carWithVotes(0, 30).whichPokal());
        long[] votes = {5, 6, 10, 11, 20, 21};
        Car.PokalType[] expected = {Car.PokalType.none, Car.PokalType.Bronce, Car.PokalType.Bronce,
                Car.PokalType.Silver, Car.PokalType.Silver, Car.PokalType.Gold};
        for (int i = 0; i < votes.length; i++) {
            assertEquals("votes " + votes[i], expected[i], carWithVotes(-1, votes[i]).whichPokal());
        }
    }

    @Test
    public void compareToOrdersByBattleDiffDescending() {
        assertEquals(-1, carWithDiff(5).compareTo(carWithDiff(2)));
        assertEquals(1, carWithDiff(2).compareTo(carWithDiff(5)));
        assertEquals(0, carWithDiff(2).compareTo(carWithDiff(2)));
        assertEquals(0, carWithDiff(300).compareTo(carWithDiff(300)));
    }

    @Test
    public void voteHistoryKeepsOneEntryPerDayForAtMostFiveDays() {
        VoteHistoryCollection history = new VoteHistoryCollection();
        history.newVote(day(1));
        history.newVote(day(1));
        assertEquals(1, history.getVoteHistoryList().size());
        assertEquals(Long.valueOf(2), history.getVoteHistoryByDate(day(1)).getVotes());
        for (int day = 2; day <= 6; day++) {
            history.newVote(day(day));
        }
        assertEquals(5, history.getVoteHistoryList().size());
        assertNull(history.getVoteHistoryByDate(day(1)));
        assertEquals(Long.valueOf(1), history.getVoteHistoryByDate(day(6)).getVotes());
    }

    /** A car with the given votes on the day daysFromToday away (-1 is yesterday). */
    private static Car carWithVotes(int daysFromToday, long votes) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, daysFromToday);
        VoteHistory entry = new VoteHistory(date);
        entry.setVotes(votes);
        Car car = new Car("owner");
        car.getVoteHistory().getVoteHistoryList().add(entry);
        return car;
    }

    /** A fresh Long each time, so equal values above 127 are different objects. */
    private static Car carWithDiff(long battleDiff) {
        Car car = new Car("owner");
        car.setBattlediff(new Long(battleDiff));
        return car;
    }

    private static Calendar day(int day) {
        Calendar date = Calendar.getInstance();
        date.set(2020, Calendar.MARCH, day, 12, 0);
        return date;
    }
}
