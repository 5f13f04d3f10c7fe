/*
 * Holds one snapshot of battery readings as plain mutable fields with a getter and setter each.
 * Nothing here computes, converts or checks a value, so the code that fills it decides units and
 * formats.
 */
package com.cylerix.android.battery.model;

/**
 * Latest battery readings, filled from battery broadcasts and posted to the screens.
 */
public class BatteryModel {
    /**
     * Unset fields read as 0, false or null, since nothing here gives them a starting value.
     */
    private int level;
    private boolean charging;
    private String health;
    private String technology;
    /**
     * Voltage and temperature are kept as strings, so any unit or number formatting comes from the
     * code that calls the setters.
     */
    private String voltage;
    private String temperature;
    private int chargeCurrent;
    private int trickleMinutes;

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public boolean isCharging() { return charging; }
    public void setCharging(boolean charging) { this.charging = charging; }
    public String getHealth() { return health; }
    public void setHealth(String health) { this.health = health; }
    public String getTechnology() { return technology; }
    public void setTechnology(String technology) { this.technology = technology; }
    public String getVoltage() { return voltage; }
    public void setVoltage(String voltage) { this.voltage = voltage; }
    public String getTemperature() { return temperature; }
    public void setTemperature(String temperature) { this.temperature = temperature; }
    public int getChargeCurrent() { return chargeCurrent; }
    public void setChargeCurrent(int chargeCurrent) { this.chargeCurrent = chargeCurrent; }
    public int getTrickleMinutes() { return trickleMinutes; }
    public void setTrickleMinutes(int trickleMinutes) { this.trickleMinutes = trickleMinutes; }
}
