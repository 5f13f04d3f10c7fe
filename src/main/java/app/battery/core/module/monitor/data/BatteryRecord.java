/*
 * Plain data holder for a charge-session row: a Long id that stays null until the row is inserted,
 * plus five value fields that are read and written only through the getters and setters.
 */
package app.battery.core.module.monitor.data;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One finished charge session, stored by BatteryRecordDao in BATTERY_RECORD.
 */
@Entity
public class BatteryRecord {
    /**
     * Boxed Long so that a new record can carry null, letting SQLite pick the next key by
     * autoincrement when the record is inserted.
     */
    @Id(autoincrement = true)
    private Long id;
    private int health;
    private long time;
    private int startPercent;
    private int endPercent;
    private int capacity;

    public BatteryRecord(Long id, int health, long time, int startPercent, int endPercent, int capacity) {
        this.id = id;
        this.health = health;
        this.time = time;
        this.startPercent = startPercent;
        this.endPercent = endPercent;
        this.capacity = capacity;
    }

    /**
     * Empty constructor for building a record field by field with the setters before passing it to
     * the DAO.
     */
    public BatteryRecord() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getHealth() { return health; }
    public void setHealth(int health) { this.health = health; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getStartPercent() { return startPercent; }
    public void setStartPercent(int startPercent) { this.startPercent = startPercent; }
    public int getEndPercent() { return endPercent; }
    public void setEndPercent(int endPercent) { this.endPercent = endPercent; }
    public int getCapacity() { return capacity; }
    public void setCapacity(int capacity) { this.capacity = capacity; }
}
