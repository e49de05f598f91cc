/*
 * Holds one car of the battle as a DynamoDB item in the "cars" table, keyed by the numeric index
 * rather than by the UUID in id. Battle results are kept as won and lost counts plus their
 * difference; increaseWins and increaseLooses keep these in step, and compareTo sorts by the
 * difference. Each win also adds a vote for today to the nested VoteHistoryCollection, and
 * whichPokal derives a trophy level from yesterday's count there. Technical data that was never
 * given is marked by sentinel values, which the has methods test.
 */
package com.alrorel.carbattle.BL.Amazon.Types;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.alrorel.carbattle.CarLogger;
import com.alrorel.carbattle.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

@DynamoDBTable(tableName = "cars")
public class Car implements Serializable, Comparable {

    //variable
    private static final String TAG = Car.class.getSimpleName();
    private String id;
    /**
     * Hash key; it stays -1 until setIndex assigns one, because the UUID constructor leaves it
     * alone.
     */
    private Long index = (long) -1;
    private Long wonbattles = (long) 0;
    private Long lostbattles = (long) 0;
    private Long battlediff = (long) 0;
    private ArrayList<CarPic> pictures = new ArrayList<CarPic>();
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private VoteHistoryCollection voteHistory = new VoteHistoryCollection();
    private String brand;
    private String model;
    private String userId;
    /**
     * year, horsePower and maxSpeed start at Constants.DEFAULTINTVALUE and acceleration at -1 to
     * mean "not given"; hasYear, hasHorsePower, hasSpeed and hasAcceleration compare against these
     * values.
     */
    private Integer year = Constants.DEFAULTINTVALUE;
    private float acceleration = -1;
    private int horsePower = Constants.DEFAULTINTVALUE;
    private int maxSpeed = Constants.DEFAULTINTVALUE;
    /**
     * Attached user, kept out of the table by the DynamoDBIgnore getter and setter.
     */
    private User mUser;

    //Enums
    public enum PokalType
    {none, Bronce, Silver, Gold}

    //Konstruktor
    public Car() {
    }

    /**
     * The no-argument constructor above is what the mapper uses when loading; this one is for new
     * cars and gives each a fresh random id.
     */
    public Car(String userId) {
        CarLogger.d(TAG, "Car Constructor called");
        id = UUID.randomUUID().toString();
        this.userId = userId;
    }

    //Added Win
    public void increaseWins() {
        CarLogger.d(TAG, "Increase Wins");
        // The difference is recomputed from both counts, so 7 wins and 3 losses give 4 whatever
        // value it held before.
        setWonbattles(getWonbattles() + 1);
        setBattlediff(getWonbattles() - getlostbattles());
        // Only wins are recorded in the vote history; increaseLooses adds nothing there.
        voteHistory.newVote(Calendar.getInstance());
    }

    //Added Loose
    public void increaseLooses() {
        CarLogger.d(TAG, "Increas Looses");

        setlostbattles(getlostbattles() + 1);
        setBattlediff(getWonbattles() - getlostbattles());
    }

    //#################################################Getter&Setter##################################################

    @DynamoDBAttribute(attributeName = "id")
    public String getId()
    {
        return id;
    }

    public void setId(String id) { this.id = id;}

    //hashKey holen
    @DynamoDBHashKey(attributeName = "index")
    public Long getIndex() {
        return this.index;
    }

    public void setIndex(Long index) { this.index = index; }

    //Pics holen

    @DynamoDBAttribute(attributeName = "pictures")
    public ArrayList<CarPic> getCarPics() {
        // Stored under "pictures" although the accessor is named getCarPics, because the mapper
        // takes the attribute name from the annotation.
        return this.pictures;
    }

    public void setCarPics(ArrayList<CarPic> carPics) { this.pictures = carPics; }

    @DynamoDBAttribute(attributeName = "comments")
    public ArrayList<Comment> getComments(){ return this.comments; }

    public void setComments(ArrayList<Comment> comments) {this.comments = comments;}

    @DynamoDBAttribute(attributeName = "votehistory")
    public VoteHistoryCollection getVoteHistory(){ return voteHistory; }

    public void setVoteHistory(VoteHistoryCollection voteHistory) { this.voteHistory = voteHistory; }

    //Getter & Setter
    @DynamoDBAttribute(attributeName = "wonbattles")
    public Long getWonbattles() {
        return wonbattles;
    }

    public void setWonbattles(Long wonbattles) {
        this.wonbattles = wonbattles;
    }

    @DynamoDBAttribute(attributeName = "lostbattles")
    public Long getlostbattles() {
        return lostbattles;
    }

    public void setlostbattles(Long lostbattles) {
        this.lostbattles = lostbattles;
    }

    @DynamoDBAttribute(attributeName = "battlediff")
    public Long getBattlediff() {
        return battlediff;
    }

    public void setBattlediff(Long battlediff) {
        this.battlediff = battlediff;
    }
    @DynamoDBAttribute(attributeName = "year")
    public int getYear() {
        return this.year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * The mapper stores maxSpeed as "speed" and horsePower as "power", following the names on
     * these getters.
     */
    @DynamoDBAttribute(attributeName = "speed")
    public int getSpeed() {
        return this.maxSpeed;
    }

    public void setSpeed(int speed) {
        this.maxSpeed = speed;
    }

    @DynamoDBAttribute(attributeName = "power")
    public int getPower() {
        return this.horsePower;
    }

    public void setPower(int power) {
        this.horsePower = power;
    }

    @DynamoDBAttribute(attributeName = "acceleration")
    public float getAcceleration() {
        return this.acceleration;
    }

    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    @DynamoDBAttribute(attributeName = "model")
    public String getModel() { return this.model; }

    public void setModel(String model) { this.model = model; }

    @DynamoDBAttribute(attributeName = "brand")
    public String getBrand() { return this.brand; }

    public void setBrand(String brand) { this.brand = brand; }

    @DynamoDBAttribute(attributeName = "userId")
    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    @DynamoDBIgnore
    public User getUser()
    {
        return mUser;
    }

    @DynamoDBIgnore
    public void setUser(User user)
    {
        mUser = user;
    }

    @Override
    public int compareTo(Object another) {
        // Orders cars by battlediff, largest first. == catches the same Long object and equals
        // catches any equal value, both giving 0; otherwise the larger difference returns -1, so a
        // car with 5 sorts before a car with 2.
        return (getBattlediff() == ((Car) another).getBattlediff() || getBattlediff().equals(((Car) another).getBattlediff())) ? 0 : getBattlediff() > ((Car) another).getBattlediff() ? -1 : 1;
    }

    public boolean hasYear()
    {
       return year != Constants.DEFAULTINTVALUE;
    }

    public boolean hasSpeed()
    {
        return maxSpeed != Constants.DEFAULTINTVALUE;
    }

    public boolean hasHorsePower()
    {
        return horsePower != Constants.DEFAULTINTVALUE;
    }

    public boolean hasAcceleration()
    {
        return acceleration != -1;
    }

    public PokalType whichPokal()
    {
        VoteHistory votes = getYesterDayVotes();
        if (votes != null) {
            // Thresholds are tested from the highest down with a strict greater-than, so a count
            // equal to a threshold falls to the next lower level; when there is no entry for
            // yesterday the result is none.
            if (votes.getVotes() > Constants.goldPokalVotes)
                return PokalType.Gold;
            else if (votes.getVotes() > Constants.silverPokalVotes)
                return PokalType.Silver;
            else if (votes.getVotes() > Constants.broncePokalVotes)
                return PokalType.Bronce;
        }
        return PokalType.none;
    }

    /**
     * DynamoDBIgnore keeps the mapper from treating this getter as a stored attribute.
     */
    @DynamoDBIgnore
    public VoteHistory getYesterDayVotes()
    {
        CarLogger.d(TAG, "getYesterDayVotes called");
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(System.currentTimeMillis());
        // add, unlike set, carries over into the previous year when today is the first day of the
        // year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        CarLogger.d(TAG, "Yesterday is day " + yesterday.get(Calendar.DAY_OF_YEAR) + " of the year");
        return getVoteHistory().getVoteHistoryByDate(yesterday);
    }
}
