/*
 * Holds one named scene record with a plain getter and setter per field. Its parts are a time
 * trigger (time, switch, tip, repeat and repeat-day strings), a position trigger (position, switch
 * and tip), a creation time, a tab position, a delete flag and a uid. No parsing or validation
 * happens here; time and position values are kept exactly as the strings given. The four
 * constructors fill different subsets, so which fields are set depends on which constructor built
 * the object.
 */
package com.cylerix.android.keepsafe.lock.data.model;

import com.pelrivik.android.base.net.model.BaseModel;

public class Scene extends BaseModel {

    /**
     * Boxed, and left null by every constructor except the full one.
     */
    private Long id;
    private int uid;
    private String name;
    private String time;
    private boolean timeSwitch;
    private String timeTip;
    private String timeRepeat;
    private String timeRepeatDay;
    private String position;
    private boolean positionSwitch;
    private String positionTip;
    /**
     * Boxed Long: null after the no-arg or uid-only constructor, so unboxing getCreatTime() into a
     * long then throws NullPointerException.
     */
    private Long creatTime;
    private int tabPos;
    private boolean delete;

    /**
     * Assigns each argument to the field of the same name, in declaration order; none is checked
     * or converted.
     */
    public Scene(Long id, int uid, String name, String time, boolean timeSwitch,
                 String timeTip, String timeRepeat, String timeRepeatDay, String position,
                 boolean positionSwitch, String positionTip, Long creatTime,
                 int tabPos, boolean delete) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.time = time;
        this.timeSwitch = timeSwitch;
        this.timeTip = timeTip;
        this.timeRepeat = timeRepeat;
        this.timeRepeatDay = timeRepeatDay;
        this.position = position;
        this.positionSwitch = positionSwitch;
        this.positionTip = positionTip;
        this.creatTime = creatTime;
        this.tabPos = tabPos;
        this.delete = delete;
    }

    /**
     * Leaves all fields at their defaults: null references, false switches, and zero uid and
     * tabPos.
     */
    public Scene() {
    }


    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getTimeSwitch() {
        return this.timeSwitch;
    }

    public void setTimeSwitch(boolean timeSwitch) {
        this.timeSwitch = timeSwitch;
    }

    public String getTimeTip() {
        return this.timeTip;
    }

    public void setTimeTip(String timeTip) {
        this.timeTip = timeTip;
    }

    public String getTimeRepeat() {
        return this.timeRepeat;
    }

    public void setTimeRepeat(String timeRepeat) {
        this.timeRepeat = timeRepeat;
    }

    public String getTimeRepeatDay() {
        return this.timeRepeatDay;
    }

    public void setTimeRepeatDay(String timeRepeatDay) {
        this.timeRepeatDay = timeRepeatDay;
    }

    public String getPosition() {
        return this.position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean getPositionSwitch() {
        return this.positionSwitch;
    }

    public void setPositionSwitch(boolean positionSwitch) {
        this.positionSwitch = positionSwitch;
    }

    public String getPositionTip() {
        return this.positionTip;
    }

    public void setPositionTip(String positionTip) {
        this.positionTip = positionTip;
    }

    public Long getCreatTime() {
        return this.creatTime;
    }

    public void setCreatTime(Long creatTime) {
        this.creatTime = creatTime;
    }

    public int getTabPos() {
        return this.tabPos;
    }

    public void setTabPos(int tabPos) {
        this.tabPos = tabPos;
    }

    public boolean getDelete() {
        return this.delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    /**
     * Sets only uid; name, the time and position strings, id and creatTime stay null, and both
     * switches stay false.
     */
    public Scene(int uid) {
        this.uid = uid;
    }

    /**
     * Sets uid, name, creatTime and tabPos; the time and position settings stay unset, so both
     * switches are false until their setters run.
     */
    public Scene(int uid, String name, Long creatTime, int tabPos) {
        this.uid = uid;
        this.name = name;
        this.creatTime = creatTime;
        this.tabPos = tabPos;
    }

}
