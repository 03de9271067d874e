/*
 * Keeps a customer's trips and chat messages in a local SQLite database managed through
 * SQLiteOpenHelper. Trip rows are keyed by the reference number the caller supplies, while message
 * rows get database-assigned ids. Each data method opens the database, runs one statement, query
 * or transaction, closes the database itself, and catches and logs any exception, returning a
 * default such as 0, false, an empty list or a blank object. The cursor converters read columns by
 * position, so they depend on the column order in the CREATE statements. The tracker methods leave
 * out trips whose status is END or CANCELLED.
 */
package com.selvato.customer.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selvato.customer.obj.MsgLog;
import com.selvato.customer.obj.TripInfo;
import com.selvato.customer.obj.TripInfoSmall;
import com.selvato.customer.utility.Common;

import java.util.ArrayList;

public class MySQLiteHelper extends SQLiteOpenHelper{

	
	// Database Info
    private static final String DATABASE_NAME = "taxi_limousine_customer";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops both tables and
     * recreates them empty, so every stored trip and message is lost.
     */
    private static final int DATABASE_VERSION = 1;
    // Table Names
    private static final String TABLE_TRIPS = "trips";   
    // Trips Table Columns
    private static final String KEY_TRIP_ID = "trip_id";
    /**
     * Holds the Common.STATUS codes. END and CANCELLED mark a trip as finished for the tracker
     * queries, and DISPATCHED is written by updateTripDispatcherInfo.
     */
    private static final String KEY_TRIP_STATUS = "trip_status";
    private static final String KEY_TRIP_CLIENT_TIME = "client_time";
    
    private static final String KEY_TRIP_DRIVER_ID = "driver_id";
    private static final String KEY_TRIP_DRIVER_STATUS = "driver_status";
    private static final String KEY_TRIP_DRIVER_NAME = "driver_name";
    private static final String KEY_TRIP_DRIVER_TELL = "driver_tell";
    private static final String KEY_TRIP_DRIVER_AVATAR = "driver_avatar";
    private static final String KEY_TRIP_DRIVER_LAT = "driver_lat";
    private static final String KEY_TRIP_DRIVER_LNG = "driver_lng";
    
    private static final String KEY_TRIP_PICKUP_TIME = "pickup_time";   
    private static final String KEY_TRIP_PICKUP_PLACE = "pickup_address";
	private static final String KEY_TRIP_PICKUP_LAT = "pickup_lat";
	private static final String KEY_TRIP_PICKUP_LNG = "pickup_lng";
	
	private static final String KEY_TRIP_DEST_PLACE = "des_address";
	private static final String KEY_TRIP_DEST_LAT = "des_lat";
	private static final String KEY_TRIP_DEST_LNG = "des_lng";
	
	private static final String KEY_TRIP_VEH_MODEL = "veh_model";
	private static final String KEY_TRIP_VEH_COLOR = "veh_color";
	private static final String KEY_TRIP_VEH_PLATE = "veh_plate";
	/**
	 * Holds 1 or 0 rather than a boolean, because SQLite has no boolean type.
	 */
	private static final String KEY_TRIP_RATING = "rating";
    
	// Chat Msg Table Columns
    private static final String KEY_MSG_LOG_TEXT = "text";
    /**
     * Holds 1 for an outgoing message and 0 otherwise. getMsgLog maps only 1 back to true.
     */
    private static final String KEY_MSG_LOG_OUT = "out";
    private static final String KEY_MSG_LOG_DATE = "date_log";
    /**
     * Filled by AUTOINCREMENT, so the id stored in a MsgLog object is never written on insert.
     */
    private static final String KEY_MSG_LOG_ID = "id";
    // Table Names
    private static final String TABLE_MSG_LOG = "msg_log";
    // KEYS TRIPS
    private static final String[] COLUMNS_TABLE_TRIPS = { 
        KEY_TRIP_ID ,
        KEY_TRIP_STATUS ,
        KEY_TRIP_CLIENT_TIME ,
        
        KEY_TRIP_DRIVER_ID ,
        KEY_TRIP_DRIVER_STATUS,
        KEY_TRIP_DRIVER_NAME ,
        KEY_TRIP_DRIVER_TELL ,
        KEY_TRIP_DRIVER_AVATAR ,
        KEY_TRIP_DRIVER_LAT ,
        KEY_TRIP_DRIVER_LNG ,
        
        KEY_TRIP_PICKUP_TIME,
        KEY_TRIP_PICKUP_PLACE ,
        KEY_TRIP_PICKUP_LAT ,
        KEY_TRIP_PICKUP_LNG ,
        
        KEY_TRIP_DEST_PLACE ,
        KEY_TRIP_DEST_LAT ,
        KEY_TRIP_DEST_LNG ,
        
        KEY_TRIP_VEH_MODEL ,
        KEY_TRIP_VEH_COLOR ,
        KEY_TRIP_VEH_PLATE ,
        KEY_TRIP_RATING
    };
	
	/**
	 * Comes from the runtime class, so a subclass would log under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();

	
	
	/**
	 * Opening is lazy: the database file is created, and onCreate runs, only on the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.v(TAG, "contructor");
	}

	
	/**
	 * Runs when the database file does not exist yet, and is also called directly by onUpgrade and
	 * dropAllTable after they drop the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v(TAG, "onCreate");
		
		try {
            // The column order here is what getTripInfo and getTripInfoSmall rely on when the
            // table is read with SELECT *. Index 0 is trip_id, 10 is pickup_time and 20 is rating,
            // matching COLUMNS_TABLE_TRIPS. Inserting a column in the middle would shift every
            // later index.
            String CREATE_TRIP_TABLE = "CREATE TABLE " + TABLE_TRIPS +
                "(" +
                KEY_TRIP_ID + " INTEGER PRIMARY KEY," + // Define a primary key
                KEY_TRIP_STATUS + " INTEGER," +
                KEY_TRIP_CLIENT_TIME + " TEXT," +
                
                KEY_TRIP_DRIVER_ID + " INTEGER," +
                KEY_TRIP_DRIVER_STATUS + " INTEGER," +
                KEY_TRIP_DRIVER_NAME + " TEXT," +
                KEY_TRIP_DRIVER_TELL + " TEXT," +
                KEY_TRIP_DRIVER_AVATAR + " TEXT," +
                KEY_TRIP_DRIVER_LAT + " REAL," +
                KEY_TRIP_DRIVER_LNG + " REAL," +
                
                KEY_TRIP_PICKUP_TIME + " TEXT," +
                KEY_TRIP_PICKUP_PLACE + " TEXT," +
                KEY_TRIP_PICKUP_LAT + " REAL," +
                KEY_TRIP_PICKUP_LNG + " REAL," +
                
                KEY_TRIP_DEST_PLACE + " TEXT," +
                KEY_TRIP_DEST_LAT + " REAL," +
                KEY_TRIP_DEST_LNG + " REAL," +
                
                KEY_TRIP_VEH_MODEL + " TEXT," +
                KEY_TRIP_VEH_COLOR + " TEXT," +
                KEY_TRIP_VEH_PLATE + " TEXT," +
                KEY_TRIP_RATING + " INTEGER" +
                ")";
            
            
            // AUTOINCREMENT stops ids from being reused after rows are deleted. getMsgLog reads
            // the columns in this order: id at 0, text at 1, date at 2, out at 3.
            String CREATE_MSG_LOG_TABLE = "CREATE TABLE " + TABLE_MSG_LOG +
                    "(" +
                    KEY_MSG_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + // Define a primary key
                    KEY_MSG_LOG_TEXT + " TEXT," +
                    KEY_MSG_LOG_DATE + " TEXT," +
                    KEY_MSG_LOG_OUT + " INTEGER" +
                    ")";

            // Both statements share one try block, so if the trips table fails to be created, the
            // message table is not attempted either, and the failure is only logged.
            db.execSQL(CREATE_TRIP_TABLE);
            db.execSQL(CREATE_MSG_LOG_TABLE);

        } catch (Exception e) {
            Log.v(TAG + " onCreate", e.toString());
        }
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(TAG, "onUpgrade");

        try {
            // Drop all old tables and recreate them
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIPS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSG_LOG);
            onCreate(db);
        } catch (Exception e) {
            Log.v(TAG + " onUpgrade", e.toString());
        }
	}

	
	
	//convert object to content values (trips)
	private ContentValues getContentValuesFromTripInfo(TripInfo ttl) {
        ContentValues values = new ContentValues();
        // A null trip gives an empty ContentValues instead of an exception, which leaves the
        // insert to fail inside SQLite.
        if (ttl != null) {
        	
            try {
            	
            	// The reference number becomes the primary key value, so it decides both
            	// uniqueness and the DESC sort order of the list queries.
            	values.put(KEY_TRIP_ID, ttl.getRefNo());
            	values.put(KEY_TRIP_STATUS, ttl.getStatus());
            	values.put(KEY_TRIP_CLIENT_TIME, ttl.getClientTime());
            	
            	values.put(KEY_TRIP_DRIVER_ID, ttl.getDriverID());
            	values.put(KEY_TRIP_DRIVER_STATUS, ttl.getDriverStatus());
            	values.put(KEY_TRIP_DRIVER_NAME, ttl.getDriverName());
            	values.put(KEY_TRIP_DRIVER_TELL, ttl.getDriverTell());
            	values.put(KEY_TRIP_DRIVER_AVATAR, ttl.getDriverAvatar());
            	values.put(KEY_TRIP_DRIVER_LAT, ttl.getDriverLat());
            	values.put(KEY_TRIP_DRIVER_LNG, ttl.getDriverLng());
            	
            	values.put(KEY_TRIP_PICKUP_TIME, ttl.getPUTime());
            	values.put(KEY_TRIP_PICKUP_PLACE, ttl.getPUAdd());
            	values.put(KEY_TRIP_PICKUP_LAT, ttl.getPULat());
            	values.put(KEY_TRIP_PICKUP_LNG, ttl.getPULng());
            	
            	values.put(KEY_TRIP_DEST_PLACE, ttl.getDOAdd());
            	values.put(KEY_TRIP_DEST_LAT, ttl.getDOLat());
            	values.put(KEY_TRIP_DEST_LNG, ttl.getDOLng());
            	
            	values.put(KEY_TRIP_VEH_MODEL, ttl.getVehModel());
            	values.put(KEY_TRIP_VEH_COLOR, ttl.getVehColor());
            	values.put(KEY_TRIP_VEH_PLATE, ttl.getVehPlate());
            	// The boolean is stored as 1 or 0, and getTripInfo turns only 1 back into true.
            	values.put(KEY_TRIP_RATING, ttl.isRating() ? 1 : 0);

            } catch (Exception e) {
                Log.v(TAG + " getContentValuesFromTripInfo", e.toString());
            }
        }
        
        return values;
	}
	
	
	//convert cursor to object (trips)
	private TripInfo getTripInfo(Cursor cursor) {
        // A new TripInfo is always returned, never null. If the cursor is not positioned on a row,
        // the first getInt throws, the exception is caught, and the object keeps its default field
        // values.
        TripInfo ttl = new TripInfo();
        
        if (cursor != null) {
        	
            try {               
                // These indexes follow COLUMNS_TABLE_TRIPS, which matches the table's column
                // order, so the same converter works for the explicit-column query in
                // getTripInfo(int) and for the SELECT * queries.
                ttl.setRefNo(cursor.getInt(0));
                ttl.setStatus(cursor.getInt(1));
                ttl.setClientTime(cursor.getString(2));
                
                ttl.setDriverID(cursor.getInt(3));
                ttl.setDriverStatus(cursor.getInt(4));
                ttl.setDriverName(cursor.getString(5));
                ttl.setDriverTell(cursor.getString(6));
                ttl.setDriverAvatar(cursor.getString(7));
                ttl.setDriverLat(cursor.getDouble(8));
                ttl.setDriverLng(cursor.getDouble(9));
                
                ttl.setPUTime(cursor.getString(10));
                ttl.setPUAdd(cursor.getString(11));
                ttl.setPULat(cursor.getDouble(12));
                ttl.setPULng(cursor.getDouble(13));
                
                ttl.setDOAdd(cursor.getString(14));
                ttl.setDOLat(cursor.getDouble(15));
                ttl.setDOLng(cursor.getDouble(16));
                
                ttl.setVehModel(cursor.getString(17));
                ttl.setVehColor(cursor.getString(18));
                ttl.setVehPlate(cursor.getString(19));
                // Any stored value other than 1, including 0, reads as false.
                ttl.setRating(cursor.getInt(20) == 1 ? true : false);
                
            } catch (Exception e) {
                Log.v(TAG + " getTripInfo", e.toString());
            }
        }
        
        return ttl;
	}
	
	
	//convert cursor to small object (trips)
	private TripInfoSmall getTripInfoSmall(Cursor cursor) {
        // Reads only the reference number, the status and the pickup time at index 10. The cursor
        // must therefore carry the full trip column set, as the SELECT * tracker query does.
        TripInfoSmall ttl = new TripInfoSmall();
        if (cursor != null) {
            try {
                ttl.setRefNo(cursor.getInt(0));
                ttl.setStatus(cursor.getInt(1));
                ttl.setPUTime(cursor.getString(10));

            } catch (Exception e) {
                Log.v(TAG + " getTripInfoSmall", e.toString());
            }
        }

        return ttl;
	}
	
	
	/**
	 * Returns the row id from insert, which equals the reference number because trip_id aliases
	 * the rowid. A trip with refNo 57 returns 57. SQLite errors such as a duplicate reference
	 * return -1. A null trip, or an exception thrown before the insert, leaves the result at 0.
	 */
	public long addTripInfo(TripInfo ttl) {
		
		long key_id = 0;
		
		if (ttl != null) {
			
			try {

                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues d = new ContentValues();
                d = this.getContentValuesFromTripInfo(ttl);

                key_id = db.insert(TABLE_TRIPS, null, d);

                // The database is closed after every call, so the next method call reopens it
                // through the helper.
                if (db.isOpen())
                    db.close();

            } catch (Exception e) {
                Log.v(TAG + " addTripInfo", e.toString());
            }
		}
		
		return key_id;
	}
	
	
	/**
	 * Inserts a batch of trips in one transaction and reports whether every one of them was
	 * stored.
	 */
	public boolean addTripInfo(ArrayList<TripInfo> arrayTrip) {
		
		boolean bln_insert = false;
		
		if (arrayTrip != null) {
			if (arrayTrip.size() != 0) {
				
				try {
					
					SQLiteDatabase db = this.getWritableDatabase();
					int list_size = arrayTrip.size();
					int insert_succ = 0;
					// Wrapping the loop in one transaction commits all of the rows together
					// instead of committing after each insert.
					db.beginTransaction();
					try {
						ContentValues d;
						for (TripInfo ttl : arrayTrip) {
							d = new ContentValues();
							d = this.getContentValuesFromTripInfo(ttl);
							
							// insert reports failure by returning -1 rather than by throwing, so
							// the loop goes on and the failed row is just not counted. For
							// example, with three trips of which one reference is already stored,
							// two rows are committed, insert_succ ends at 2, and the method
							// returns false. A refNo of 0 yields row id 0, which is also not
							// counted.
							if (db.insert(TABLE_TRIPS, null, d) > 0)
								insert_succ++;
						}
						// This line is reached only if no exception escaped the loop. If one did,
						// endTransaction in the finally block rolls back every row of this batch.
						db.setTransactionSuccessful();
	
					} catch (Exception e) {
						Log.v(TAG + " addTripInfo", e.toString());
					} finally {
						// The finally block ends the transaction on both paths before the database
						// is closed below.
						db.endTransaction();
					}
	
					if (db.isOpen())
						db.close();
	
					// The result is true only when each element produced a positive row id. A null
					// or empty list returns false without opening the database.
					if (list_size == insert_succ) {
						bln_insert = true;
					}
	
				} catch (Exception e) {
					Log.v(TAG + " addTripInfo", e.toString());
				}
			}
		}
		
		return bln_insert;
	}
	
	
	/**
	 * When no row matches, moveToFirst leaves the cursor before the first row, so getTripInfo's
	 * first read throws and a default TripInfo comes back. Callers can use existReservationID to
	 * tell a missing trip apart from a stored one.
	 */
	public TripInfo getTripInfo(int refNum) {
		
		TripInfo ttl = new TripInfo();
		
		try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(TABLE_TRIPS, // a. table
                    COLUMNS_TABLE_TRIPS, // b. column names
                    KEY_TRIP_ID + "= ?", // c. selections
                    new String[]{String.valueOf(refNum)}, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null, // g. order by
                    null); // h. limit

            if (cursor != null)
                cursor.moveToFirst();

            ttl = getTripInfo(cursor);

            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db.isOpen())
                db.close();

        } catch (Exception e) {
            Log.v(TAG + " getTripInfo", e.toString());
        }
		
		return ttl;
	}
	
	
	/**
	 * Rows come back newest reference first. Stored references 12, 40 and 7 are returned as 40,
	 * 12, 7.
	 */
	public ArrayList<TripInfo> getAllTripInfo() {
		
		ArrayList<TripInfo> array = new ArrayList<TripInfo>();
		
		try {

            //1. build the query
            String query = "SELECT * FROM " + TABLE_TRIPS + " ORDER BY " + KEY_TRIP_ID + " DESC";

            //2. get readable database
            SQLiteDatabase db = this.getReadableDatabase();

            //3. go over each row, build TripInfo and add to list
            Cursor cursor = db.rawQuery(query, null);

            // On an empty table moveToFirst returns false, and the method returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    TripInfo ttl = getTripInfo(cursor);
                    if (ttl != null) {
                        array.add(ttl);
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db.isOpen())
                db.close();

        } catch (Exception e) {
            Log.v(TAG + " getAllTripInfo", e.toString());
        }
		
		return array;
	}
	
	
	/**
	 * Returns the active trips, meaning every status except END and CANCELLED, newest reference
	 * first. The status codes are bound as strings, and the INTEGER affinity of the status column
	 * makes SQLite compare them as numbers.
	 */
	public ArrayList<TripInfo> getListTripTracker() {

        ArrayList<TripInfo> array = new ArrayList<TripInfo>();
        
        try {

            //1. build the query
            String query = "SELECT * FROM " + TABLE_TRIPS + " WHERE " + KEY_TRIP_STATUS + " NOT IN (?,?) ORDER BY " + KEY_TRIP_ID + " DESC";

            //2. get readable database
            SQLiteDatabase db = this.getReadableDatabase();

            //3. go over each row, build TripInfo and add to list
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Common.STATUS.END), String.valueOf(Common.STATUS.CANCELLED)});

            if (cursor.moveToFirst()) {
                do {
                    TripInfo ttl = getTripInfo(cursor);
                    if (ttl != null) {
                        array.add(ttl);
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db.isOpen())
                db.close();

        } catch (Exception e) {
            Log.v(TAG + " getAllTripInfo", e.toString());
        }

        return array;
	}
	
	
	/**
	 * Applies the same filter and ordering as getListTripTracker, but builds lightweight objects
	 * holding only the reference, the status and the pickup time.
	 */
	public ArrayList<TripInfoSmall> getListTripSmallTracker() {

        ArrayList<TripInfoSmall> array = new ArrayList<TripInfoSmall>();
        try {

            //1. build the query
            String query = "SELECT * FROM " + TABLE_TRIPS + " WHERE " + KEY_TRIP_STATUS + " NOT IN (?,?) ORDER BY " + KEY_TRIP_ID + " DESC";

            //2. get readable database
            SQLiteDatabase db = this.getReadableDatabase();

            //3. go over each row, build TripInfoSmall and add to list
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Common.STATUS.END), String.valueOf(Common.STATUS.CANCELLED)});

            if (cursor.moveToFirst()) {
                do {
                    TripInfoSmall ttl = getTripInfoSmall(cursor);
                    if (ttl != null) {
                        array.add(ttl);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db.isOpen())
                db.close();
        } catch (Exception e) {
            Log.v(TAG + " getAllTripInfo", e.toString());
        }
        return array;
	}
	
	
	/**
	 * Reports whether the trips table has at least one row, whatever its status.
	 */
	public boolean existTripInfo() {
		
		boolean blnExist = false;
		
		try {

            String query = "SELECT COUNT (*) FROM " + TABLE_TRIPS;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            int count = 0;
            // A COUNT query always returns exactly one row, even on an empty table, so count reads
            // 0 there rather than staying unset.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db.isOpen())
                db.close();

            if (count > 0) {
                blnExist = true;
            }

        } catch (Exception e) {
            Log.v(TAG + " existTripInfo", e.toString());
        }
		
		return blnExist;
	}
	
	
	/**
	 * Returns true if any trip is still active, using the same END and CANCELLED exclusion as the
	 * tracker lists.
	 */
	public boolean existTripInfoTracker() {

        boolean blnExist = false;

        try {

            String query = "SELECT COUNT (*) FROM " + TABLE_TRIPS + " WHERE " + KEY_TRIP_STATUS + " NOT IN (?,?)";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Common.STATUS.END), String.valueOf(Common.STATUS.CANCELLED)});

            int count = 0;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db.isOpen())
                db.close();

            if (count > 0) {
                blnExist = true;
            }

        } catch (Exception e) {
            Log.v(TAG + " existTripInfoTracker", e.toString());
        }

        return blnExist;
	}
	
	
	/**
	 * Reports whether a trip with this reference is stored. Existence is judged by the id read
	 * back being greater than 0, so a stored trip with reference 0 or a negative reference reads
	 * as absent.
	 */
	public boolean existReservationID(int refNum) {

        boolean blnExist = false;

        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(TABLE_TRIPS,
                    new String[]{KEY_TRIP_ID},
                    KEY_TRIP_ID + "= ?",
                    new String[]{String.valueOf(refNum)},
                    null, null, null, null);

            int book_id = 0;

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                book_id = cursor.getInt(0);
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db.isOpen())
                db.close();

            if (book_id > 0) {
                blnExist = true;
            }

        } catch (Exception e) {
            Log.v(TAG + " existReservationID", e.toString());
        }

        return blnExist;

	}
	
	
	/**
	 * Returns {lat, lng} for the trip's pickup point, or {0, 0} when the trip is missing. Both
	 * values are copied only when both are greater than 0: a pickup at 10.8, 106.6 is returned as
	 * stored, while one at -33.9, 151.2 comes back as {0, 0}.
	 */
	public double[] getPickupLocation(int refNum) {
		
		double arr[] = {0,0};
        
        try {
        	
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(TABLE_TRIPS, 
                                    new String[] { KEY_TRIP_PICKUP_LAT, KEY_TRIP_PICKUP_LNG }, 
                                    KEY_TRIP_ID + "= ?", 
                                    new String[] { String.valueOf(refNum) }, 
                                    null, null, null, null);
            
            double lat = 0;
            double lng = 0;
            if(cursor!=null && cursor.getCount()>0)
            {
            	cursor.moveToFirst();
            	lat = cursor.getDouble(0);
            	lng = cursor.getDouble(1);
            }
            
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            
            if(db.isOpen())
            	db.close();
            
            if( lat > 0 && lng > 0 )
            {
            	arr[0] = lat;
            	arr[1] = lng;
            }
            
            
        } catch (Exception e) {
            Log.v(TAG + " getPickupLocation", e.toString());
        }
		
		return arr;
	}
	
	
	/**
	 * Returns the number of rows changed: 1 when the reference exists, and 0 when it does not or
	 * when an exception was caught.
	 */
	public int updateTripStatus(int refNum, int status_id) {
		
		int update = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_TRIP_STATUS, status_id);
            update = db.update(TABLE_TRIPS, values, KEY_TRIP_ID + " = ?", new String[]{String.valueOf(refNum)});
            
            
            if(db.isOpen())
            	db.close();

        } catch (Exception e) {
        	Log.v("updateTripStatus", e.toString());
        }

        return update;
	}
	
	
	/**
	 * Stores the rating flag as 1 or 0 and returns the number of rows changed.
	 */
	public int updateTripRating(int refNum, boolean blnRating) {
		
		int update = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_TRIP_RATING, blnRating ? 1 : 0);
            update = db.update(TABLE_TRIPS, values, KEY_TRIP_ID + " = ?", new String[]{String.valueOf(refNum)});
            
            
            if(db.isOpen())
            	db.close();

        } catch (Exception e) {
        	Log.v("updateTripRating", e.toString());
        }

        return update;
	}
	
	
	/**
	 * Writes the driver's position and driver status together in one update, and returns the
	 * number of rows changed.
	 */
	public int updateTripDriverLocation(int refNum, double driver_lat, double driver_lng, int driver_status) {
		
		int update = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_TRIP_DRIVER_LAT, driver_lat);
            values.put(KEY_TRIP_DRIVER_LNG, driver_lng);
            values.put(KEY_TRIP_DRIVER_STATUS, driver_status);

            update = db.update(TABLE_TRIPS, values, KEY_TRIP_ID + " = ?", new String[]{String.valueOf(refNum)});

            if (db.isOpen())
                db.close();

        } catch (Exception e) {
        	Log.v("updateTripDriverLocation", e.toString());
        }

        return update;
	}
	
	
	/**
	 * Writes only the coordinates, leaving the stored driver status untouched.
	 */
	public int updateTripDriverLocation(int refNum, double driver_lat, double driver_lng) {
		
		int update = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_TRIP_DRIVER_LAT, driver_lat);
            values.put(KEY_TRIP_DRIVER_LNG, driver_lng);
            update = db.update(TABLE_TRIPS, values, KEY_TRIP_ID + " = ?", new String[]{String.valueOf(refNum)});
            
            
            if(db.isOpen())
            	db.close();

        } catch (Exception e) {
        	Log.v("updateTripDriverLocation", e.toString());
        }

        return update;
	}//update driver location
	
	
	/**
	 * Moves the trip to DISPATCHED and writes the driver and vehicle details in the same update.
	 * The driver status column is left unchanged.
	 */
	public int updateTripDispatcherInfo(int refNum, int driverID, String driverName, String driverTell, String driverAvatar, 
			double driverLat, double driverLng, String vehModel, String vehColor, String vehPlate) {
		
		int update = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            
            values.put(KEY_TRIP_STATUS, Common.STATUS.DISPATCHED);
            
            values.put(KEY_TRIP_DRIVER_ID, driverID);
            values.put(KEY_TRIP_DRIVER_NAME, driverName);
            values.put(KEY_TRIP_DRIVER_TELL, driverTell);
            values.put(KEY_TRIP_DRIVER_AVATAR, driverAvatar);
            values.put(KEY_TRIP_DRIVER_LAT, driverLat);
            values.put(KEY_TRIP_DRIVER_LNG, driverLng);
            
            values.put(KEY_TRIP_VEH_MODEL, vehModel);
            values.put(KEY_TRIP_VEH_COLOR, vehColor);
            values.put(KEY_TRIP_VEH_PLATE, vehPlate);

            update = db.update(TABLE_TRIPS, values, KEY_TRIP_ID + " = ?", new String[]{String.valueOf(refNum)});

            if (db.isOpen())
                db.close();

        } catch (Exception e) {
            Log.v("updateTripDispatcherInfo", e.toString());
        }

        return update;
	}
	
	
	/**
	 * Writes the same driver and vehicle fields as updateTripDispatcherInfo but leaves the trip
	 * status as it is.
	 */
	public int updateTripDriverInfo(int refNum, int driverID, String driverName, String driverTell, String driverAvatar, 
			double driverLat, double driverLng, String vehModel, String vehColor, String vehPlate) {

        int update = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(KEY_TRIP_DRIVER_ID, driverID);
            values.put(KEY_TRIP_DRIVER_NAME, driverName);
            values.put(KEY_TRIP_DRIVER_TELL, driverTell);
            values.put(KEY_TRIP_DRIVER_AVATAR, driverAvatar);
            values.put(KEY_TRIP_DRIVER_LAT, driverLat);
            values.put(KEY_TRIP_DRIVER_LNG, driverLng);

            values.put(KEY_TRIP_VEH_MODEL, vehModel);
            values.put(KEY_TRIP_VEH_COLOR, vehColor);
            values.put(KEY_TRIP_VEH_PLATE, vehPlate);

            update = db.update(TABLE_TRIPS, values, KEY_TRIP_ID + " = ?", new String[]{String.valueOf(refNum)});

            if (db.isOpen())
                db.close();

        } catch (Exception e) {
            Log.v("updateTripDispatcherInfo", e.toString());
        }

        return update;
	}
	
	
	/**
	 * Returns the number of rows deleted, which is 1 or 0 because trip_id is unique.
	 */
	public int deleteTrip(int refNum) {

        int result = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete(TABLE_TRIPS,
                    KEY_TRIP_ID + " = ?",
                    new String[]{String.valueOf(refNum)});

            if (db.isOpen())
            	db.close();

        } catch (Exception e) {
            Log.v(TAG + " deleteTrip", e.toString());
        }

        return result;
	}
	
	
	/**
	 * A null where clause makes delete remove every trip row and return how many there were. The
	 * message log is not touched.
	 */
	public int deleteAllTripInfo() { //delete all trips

        int result = 0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String where = null;
            result = db.delete(TABLE_TRIPS, where, null);

            if (db.isOpen())
            	db.close();

        } catch (Exception e) {
            Log.v(TAG + " deleteAllTripInfo", e.toString());
        }

        return result;
	}
	
	
	/**
	 * Rebuilds both tables empty by dropping them and calling onCreate directly. Because onCreate
	 * catches its own exceptions, true is returned even if a CREATE statement failed. Failures
	 * here are printed as a stack trace instead of going to Log.
	 */
	public boolean dropAllTable() {

        boolean blnDroped = false;

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIPS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSG_LOG);

            onCreate(db);

            if (db.isOpen())
                db.close();

            blnDroped = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return blnDroped;
	}//dropAllTable
	
	
	//msg log
	private ContentValues getContentValuesFromMsgLog(MsgLog msg) {

        ContentValues values = new ContentValues();

        // A null message gives an empty ContentValues, and the insert in addMsgLog then fails
        // inside SQLite.
        if (msg != null) {

            try {
                values.put(KEY_MSG_LOG_TEXT, msg.getMsg());
                values.put(KEY_MSG_LOG_DATE, msg.getDate());
                // The boolean is stored as 1 or 0 in the out column.
                values.put(KEY_MSG_LOG_OUT, msg.isOut() ? 1 : 0);

            } catch (Exception e) {
                Log.v(TAG + " getContentValuesFromMsgLog", e.toString());
            }
        }
        return values;
	}
	
	
	/**
	 * Returns a new MsgLog whose fields stay at their defaults if the cursor is null or a read
	 * throws. It relies on SELECT * returning the columns in the CREATE order.
	 */
	private MsgLog getMsgLog(Cursor cursor) {

        MsgLog msg = new MsgLog();
        if (cursor != null) {
            try {

                msg.setId(cursor.getInt(0));
                msg.setMsg(cursor.getString(1));
                msg.setDate(cursor.getString(2));
                msg.setOut(cursor.getInt(3) == 1 ? true : false);

            } catch (Exception e) {
                Log.v(TAG + " getMsgLog", e.toString());
            }
        }
        return msg;
	}
	
	
	/**
	 * Returns the id that AUTOINCREMENT assigned, -1 on an SQLite error, or 0 when the message is
	 * null or an exception is caught.
	 */
	public long addMsgLog(MsgLog msg) {

        long key_id = 0;

        if (msg != null) {

            try {

                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues d = new ContentValues();
                d = this.getContentValuesFromMsgLog(msg);
                key_id = db.insert(TABLE_MSG_LOG, null, d);
                db.close();

            } catch (Exception e) {
                Log.v(TAG + " addMsgLog", e.toString());
            }
        }
        return key_id;
	}
	
	
	/**
	 * Lists messages newest first, because ids only increase. A new cursor and an empty table both
	 * give an empty list.
	 */
	public ArrayList<MsgLog> getAllMsgLog() {

        ArrayList<MsgLog> array = new ArrayList<MsgLog>();

        try {

            String query = "SELECT * FROM " + TABLE_MSG_LOG + " ORDER BY " + KEY_MSG_LOG_ID + " DESC";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    MsgLog msg = getMsgLog(cursor);
                    if (msg != null) {
                        array.add(msg);
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();

            db.close();

        } catch (Exception e) {
            Log.v(TAG + " getAllMsgLog", e.toString());
        }
        return array;
	}
	
	
	/**
	 * Reports whether at least one chat message is stored, using the same single-row COUNT pattern
	 * as existTripInfo.
	 */
	public boolean existMsgLog() {

        boolean blnExist = false;

        try {

            String query = "SELECT COUNT (*) FROM " + TABLE_MSG_LOG;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            int count = 0;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();

            db.close();

            if (count > 0) {
                blnExist = true;
            }

        } catch (Exception e) {
            Log.v(TAG + " existMsgLog", e.toString());
        }
        return blnExist;
	}
	
}
