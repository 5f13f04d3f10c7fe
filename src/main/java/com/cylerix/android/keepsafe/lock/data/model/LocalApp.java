/*
 * Models one app entry: its id, package name, display name and icon bytes, plus many flags and
 * ordering values, serializable as one object. Lock state lives in two separate places. One is the
 * plain isLocked field, reached through isLocked(), getLocked() and setLocked(). The other is the
 * ten indexed slots, reached through getIsLocked() and setIsLocked(), which pick the slot from the
 * static Constants.lockIndex at each call. Callers must set Constants.lockIndex before using the
 * indexed accessors, and this class never syncs the plain field with the slots. Several flags have
 * two accessor pairs that share one field.
 */
package com.cylerix.android.keepsafe.lock.data.model;

import com.cylerix.android.keepsafe.constants.Constants;

import java.io.Serializable;

public class LocalApp implements Serializable {
    /**
     * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1;
    /**
     * Boxed so it can be null; only the full constructor and setId assign it, so the other
     * constructors leave it null.
     */
    private Long id;
    private String packageName;
    private String appName;
    /**
     * Stored and returned by reference with no copy, so changing an array a caller passed in or
     * received also changes this object; the array is written out whenever the object is
     * serialized.
     */
    private byte[] appIcon;
    /**
     * Independent of the ten slots below: getIsLocked() and setIsLocked() never read or write it,
     * while isLocked(), getLocked() and setLocked() touch only it, so the two lock states can
     * disagree.
     */
    private boolean isLocked;
    /**
     * isLocked1 to isLocked10 hold one lock state per lock index; getIsLocked() and setIsLocked()
     * pick the slot from Constants.lockIndex.
     */
    private boolean isLocked1;
    private boolean isLocked2;
    private boolean isLocked3;
    private boolean isLocked4;
    private boolean isLocked5;
    private boolean isLocked6;
    private boolean isLocked7;
    private boolean isLocked8;
    private boolean isLocked9;
    private boolean isLocked10;
    private boolean isSysApp;
    private boolean isSocialApp;
    private boolean isRecommended;
    /**
     * Shared by two accessor pairs, isSetUnLock()/setSetUnLock() and
     * getIsSetUnLock()/setIsSetUnLock(); either pair changes the same value.
     */
    private boolean isSetUnLock;
    private long createTime;
    private long leftTime;
    private String lockrate;
    private int order;
    private boolean notified;
    private boolean selected;
    private boolean isRemindLockNotified;
    /**
     * Also shared by two pairs, getIsDelete()/setIsDelete() and getDelete()/setDelete().
     */
    private boolean isDelete;
    private String desc;
    private boolean isShowSys;
    /**
     * A long, unlike the int order field; nothing in this class sorts by either value.
     */
    private long lockedOrder;

    /**
     * Copies every argument straight into its field, including all ten slots, without consulting
     * Constants.lockIndex. With about twenty adjacent boolean parameters, a shifted argument still
     * compiles and lands in the wrong flag. Note that isShowSys comes before desc here, although
     * desc is declared first.
     */
    public LocalApp(Long id, String packageName, String appName, byte[] appIcon, boolean isLocked, boolean isLocked1, boolean isLocked2, boolean isLocked3, boolean isLocked4, boolean isLocked5, boolean isLocked6,
                    boolean isLocked7, boolean isLocked8, boolean isLocked9, boolean isLocked10,
                    boolean isSysApp, boolean isSocialApp, boolean isRecommended, boolean isSetUnLock, long createTime, long leftTime, String lockrate, int order,
                    boolean notified, boolean selected, boolean isRemindLockNotified, boolean isDelete, boolean isShowSys, String desc,long lockedOrder) {
        this.id = id;
        this.packageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.isLocked = isLocked;
        this.isLocked1 = isLocked1;
        this.isLocked2 = isLocked2;
        this.isLocked3 = isLocked3;
        this.isLocked4 = isLocked4;
        this.isLocked5 = isLocked5;
        this.isLocked6 = isLocked6;
        this.isLocked7 = isLocked7;
        this.isLocked8 = isLocked8;
        this.isLocked9 = isLocked9;
        this.isLocked10 = isLocked10;
        this.isSysApp = isSysApp;
        this.isSocialApp = isSocialApp;
        this.isRecommended = isRecommended;
        this.isSetUnLock = isSetUnLock;
        this.createTime = createTime;
        this.leftTime = leftTime;
        this.lockrate = lockrate;
        this.order = order;
        this.notified = notified;
        this.selected = selected;
        this.isRemindLockNotified = isRemindLockNotified;
        this.isDelete = isDelete;
        this.isShowSys = isShowSys;
        this.desc = desc;
        this.lockedOrder = lockedOrder;
    }

    /**
     * Leaves every field at its default: null references, false flags and zero numbers, so
     * getIsLocked() returns false for any index.
     */
    public LocalApp() {

    }

    /**
     * Unlike the full constructor, this one routes the lock flag through setIsLocked(). The flag
     * therefore lands in the slot of the current Constants.lockIndex, and the plain isLocked field
     * stays false. Example: with lockIndex 3 and isLocked true, isLocked3 becomes true while
     * isLocked1 and isLocked() stay false.
     */
    public LocalApp(String appName,String packageName,String desc,boolean isLocked,boolean isShowSys,int order){
        this.appName=appName;
        this.packageName=packageName;
        this.desc=desc;
        this.isShowSys=isShowSys;
        this.order=order;
        setIsLocked(isLocked);
    }

    /**
     * Sets only the package name; appName stays null, so toString() prints app name as null.
     */
    public LocalApp(String packageName){
        this.packageName=packageName;
    }

    public long getLockedOrder() {
        return lockedOrder;
    }

    public void setLockedOrder(long lockedOrder) {
        this.lockedOrder = lockedOrder;
    }

    public boolean getIsShowSys() {
        return this.isShowSys;
    }

    public void setIsShowSys(boolean isShowSys) {
        this.isShowSys = isShowSys;
    }

    public boolean getIsRemindLockNotified() {
        return this.isRemindLockNotified;
    }

    public void setIsRemindLockNotified(boolean isRemindLockNotified) {
        this.isRemindLockNotified = isRemindLockNotified;
    }

    public boolean isSetUnLock() {
        return isSetUnLock;
    }

    public void setSetUnLock(boolean setUnLock) {
        isSetUnLock = setUnLock;
    }

    /**
     * Reads the plain field, not the indexed slot that getIsLocked() returns.
     */
    public boolean isLocked() {
        return isLocked;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean getDelete() {
        return this.isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean getNotified() {
        return this.notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public byte[] getAppIcon() {
        return this.appIcon;
    }

    public void setAppIcon(byte[] appIcon) {
        this.appIcon = appIcon;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLockrate() {
        return this.lockrate;
    }

    public void setLockrate(String lockrate) {
        this.lockrate = lockrate;
    }

    public long getLeftTime() {
        return this.leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean getIsSetUnLock() {
        return this.isSetUnLock;
    }

    public void setIsSetUnLock(boolean isSetUnLock) {
        this.isSetUnLock = isSetUnLock;
    }

    public boolean getIsRecommended() {
        return this.isRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public boolean getIsSocialApp() {
        return this.isSocialApp;
    }

    public void setIsSocialApp(boolean isSocialApp) {
        this.isSocialApp = isSocialApp;
    }

    public boolean getIsSysApp() {
        return this.isSysApp;
    }

    public void setIsSysApp(boolean isSysApp) {
        this.isSysApp = isSysApp;
    }

    public boolean getIsLocked10() {
        return this.isLocked10;
    }

    public void setIsLocked10(boolean isLocked10) {
        this.isLocked10 = isLocked10;
    }

    public boolean getIsLocked9() {
        return this.isLocked9;
    }

    public void setIsLocked9(boolean isLocked9) {
        this.isLocked9 = isLocked9;
    }

    public boolean getIsLocked8() {
        return this.isLocked8;
    }

    public void setIsLocked8(boolean isLocked8) {
        this.isLocked8 = isLocked8;
    }

    public boolean getIsLocked7() {
        return this.isLocked7;
    }

    public void setIsLocked7(boolean isLocked7) {
        this.isLocked7 = isLocked7;
    }

    public boolean getIsLocked6() {
        return this.isLocked6;
    }

    public void setIsLocked6(boolean isLocked6) {
        this.isLocked6 = isLocked6;
    }

    public boolean getIsLocked5() {
        return this.isLocked5;
    }

    public void setIsLocked5(boolean isLocked5) {
        this.isLocked5 = isLocked5;
    }

    public boolean getIsLocked4() {
        return this.isLocked4;
    }

    public void setIsLocked4(boolean isLocked4) {
        this.isLocked4 = isLocked4;
    }

    public boolean getIsLocked3() {
        return this.isLocked3;
    }

    public void setIsLocked3(boolean isLocked3) {
        this.isLocked3 = isLocked3;
    }

    public boolean getIsLocked2() {
        return this.isLocked2;
    }

    public void setIsLocked2(boolean isLocked2) {
        this.isLocked2 = isLocked2;
    }

    public boolean getIsLocked1() {
        return this.isLocked1;
    }

    public void setIsLocked1(boolean isLocked1) {
        this.isLocked1 = isLocked1;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    // Lock state of the slot selected by the current lock index (1..10, slot 1 otherwise)
    public boolean getIsLocked() {
        // The index is read on every call, so switching Constants.lockIndex changes the
        // answer for the same object.
        switch (Constants.lockIndex) {
            case 1:
                return isLocked1;
            case 2:
                return isLocked2;
            case 3:
                return isLocked3;
            case 4:
                return isLocked4;
            case 5:
                return isLocked5;
            case 6:
                return isLocked6;
            case 7:
                return isLocked7;
            case 8:
                return isLocked8;
            case 9:
                return isLocked9;
            case 10:
                return isLocked10;
            default:
                return isLocked1;
        }
    }

    /**
     * Writes only the slot chosen by the current Constants.lockIndex; the other slots and the
     * plain isLocked field keep their values. So locking under index 2 and later reading under
     * index 5 returns slot 5's own value.
     */
    public void setIsLocked(boolean isLocked) {
        switch (Constants.lockIndex) {
            case 1:
                this.isLocked1 = isLocked;
                // Each break stops fall-through; without it, a write would continue into every
                // following case and overwrite the later slots too.
                break;
            case 2:
                this.isLocked2 = isLocked;
                break;
            case 3:
                this.isLocked3 = isLocked;
                break;
            case 4:
                this.isLocked4 = isLocked;
                break;
            case 5:
                this.isLocked5 = isLocked;
                break;
            case 6:
                this.isLocked6 = isLocked;
                break;
            case 7:
                this.isLocked7 = isLocked;
                break;
            case 8:
                this.isLocked8 = isLocked;
                break;
            case 9:
                this.isLocked9 = isLocked;
                break;
            case 10:
                this.isLocked10 = isLocked;
                break;
            // Shares slot 1 with index 1, so a write made under index 0, for example, is read back
            // under index 1.
            default:
                this.isLocked1 = isLocked;
        }
    }

    /**
     * Same value as isLocked(); both read the plain field.
     */
    public boolean getLocked() {
        return isLocked;
    }

    /**
     * Changes only the plain field; no indexed slot is affected.
     */
    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    @Override
    public String toString() {
        // Shows only the package and app names, so two objects with different lock states can
        // print identically; null names print as null.
        return "{ package name: " + getPackageName() + " app name: " + getAppName() + " }";
    }
}
