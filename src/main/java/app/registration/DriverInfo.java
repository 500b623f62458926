/*
 * Holds a driver's registration details as a Serializable bean with getters and setters. Ints
 * start at UNSET (-1) and strings at "". isBirthdaySet and hasPhone test those defaults to tell
 * which values have been filled in.
 */
package app.registration;

import java.io.Serializable;

public class DriverInfo implements Serializable {
    /**
     * Used as the starting value of the int fields and by isBirthdaySet to detect a missing
     * birthday part.
     */
    public static int UNSET = -1;
    public static int DEFAULT_INDEX = -1;
    public static int ONE_FLAG = 1;
    public static int ZERO_FLAG = 0;
    public static int ZERO_COUNT = 0;
    public static int FIRST_VALUE = 1;
    public static int INVALID_CODE = -1;
    public static int NO_SELECTION = -1;

    private String surname = "";
    private String phone = "";
    private int birthYear = UNSET;
    private int month = UNSET;
    private int day = UNSET;
    private int startHour = UNSET;
    private int level = UNSET;
    private String remark="";
    private int score = UNSET;
    private int age = UNSET;

    private String city = "";
    private String address = "";
    private String district = "";

    private String carModel = "";
    private String carColor = "";
    private String nickname = "";

    public void setScore(int score) {
        this.score = score;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }



    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddress() {
        return address;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getCarModel() {
        return carModel;
    }

    public int getAge() {
        return age;
    }

    public int getScore() {
        return score;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public int getLevel() {
        return level;
    }

    public String getSurname() {
        return surname;
    }

    public int getStartHour() {
        return startHour;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isBirthdaySet () {
        // True only when year, month and day have all been changed from UNSET; a date with any
        // part at -1 counts as unset.
        return (birthYear != UNSET && month != UNSET && day != UNSET);
    }

    public boolean hasPhone () {
        // False for both null and an empty string, so setPhone(null) leaves the driver without a
        // phone.
        return phone != null && phone.length() != 0;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * For example, setMonth(3) stores 2, while 0, 13 and UNSET are stored unchanged. getMonth
     * returns the zero-based value, so setMonth(getMonth()) is not a round trip: a stored 2
     * becomes 1.
     */
    public void setMonth(int month) {
        // 1~12 月轉為從 0 起算
        if (1<=month && month <=12)
            this.month = month-1;
        else
            this.month = month;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public void setNickname(String name) {
        this.nickname = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
