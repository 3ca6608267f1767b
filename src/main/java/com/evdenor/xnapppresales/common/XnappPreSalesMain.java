/*
 * Holds process-wide state as public, unsynchronized fields on the Application object, which any
 * component reaches through its application context. The fields cover connection and login flags,
 * last location, sync and upload counters, notices, sales totals and per-order promotion
 * discounts. No methods guard these fields, so readers and writers share them directly. The
 * database helper, wait lock, XML data sets and the six ReentrantLock fields have no initializer
 * here and stay null until some caller assigns them.
 */
package com.evdenor.xnapppresales.common;

import androidx.multidex.MultiDexApplication;

import app.util.WaitNotifyLock;

import com.evdenor.xnapppresales.structures.XMLData;

import app.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Application class holding state shared across the app.
 */
public class XnappPreSalesMain extends MultiDexApplication {

    /**
     * Starts at 1; every other int counter here starts at 0, apart from selectedIndex at -1.
     */
    public int mode = 1;

    public Boolean connected = false;

    public boolean loggedIn = false;

    public double latitude = 0;

    public double longitude = 0;

    public int pendingUploads = 0;

    /** State of the visit being opened; the customer profile resets it to 0. */
    public int visitState = 0;

    public WaitNotifyLock waitLock;

    public DatabaseHelper dbHelper;

    public ArrayList<XMLData[]> xmlDataSets;

    public boolean debugMode = false;

    public String username = "";

    public String promotionNotices = "";

    public String promotionNotice = "";

    public String quotaNotice = "";

    public String quotaNotices = "";

    public String printerAddress;

    public String scannerAddress;

    /**
     * Running sales figures shared between screens, all starting at 0.
     */
    public double totalSales = 0;
    public double totalTarget = 0;
    public double totalAchieved = 0;
    // promotion discounts of the order being calculated (LP, ONI and DT), set by OrderCalculator
    public double lpPromotionDiscount = 0;
    public double oniPromotionDiscount = 0;
    public double dtPromotionDiscount = 0;

    public String currentRoute = "";

    public int selectedIndex = -1;

    public ArrayList<String> stringItems;

    public boolean syncInProgress = false;

    public int retryCount = 0;

    public boolean initialized = false;

    public boolean uploadEnabled = false;

    public String lastError = "";

    /**
     * None of these locks is created here; a caller must assign one before locking it.
     */
    public ReentrantLock mainLock;

    public ReentrantLock cacheLock;

    public ReentrantLock networkLock;

    public ReentrantLock syncLock;

    public ReentrantLock dataLock;

    public ReentrantLock requestLock;

    public boolean locked = false;

    public int warningCount = 0;

    public int errorCode;

    public int maxRetries = 0;
}
