/*
 * Persists account fields (name, password, user key, a collected flag and a last-time value) as a
 * java.util.Properties file in the app's private storage. load reads the file into memory, create
 * writes a fresh file with defaults, and save rewrites the file from the in-memory set. The
 * getters and setters touch only the in-memory copy, so changes are lost unless save follows.
 */
package com.sydabex.util;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class AccountHelper {
    
    private static final String TAG = "AccountHelper";
    
    private static final String LOCAL_DATA_FILE = "account.dat";
    
    private static final String NAME = "name";
    private static final String PASSWORD = "password";
    private static final String USERKEY = "userkey";
    private static final String COLLECTED = "collected";
    private static final String LASTTIME = "lasttime";
    
    /**
     * Shared by every accessor. Values must not be null, because Properties rejects null keys and
     * values.
     */
    private Properties ps = new Properties();
    
    public AccountHelper() {
    }
    
    /**
     * Returns false when the file is missing or unreadable and leaves ps unchanged; MyApplication
     * uses that result to decide to call create.
     */
    public boolean load(Context ctx) {
        FileInputStream fis = null;
        try {
            fis = ctx.openFileInput(LOCAL_DATA_FILE);
            ps.load(fis);
            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found: " + LOCAL_DATA_FILE);
        } catch (IOException e) {
            Log.e(TAG, "read error: " + LOCAL_DATA_FILE);
        } catch (Exception e) {
            Log.e(TAG, "error: " + LOCAL_DATA_FILE);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    
    public boolean create(Context context) {
        FileOutputStream fos = null;
        try {
            // Mode 0 opens the file as private and truncates it, so the whole property set is
            // rewritten.
            fos = context.openFileOutput(LOCAL_DATA_FILE, 0);
            // Seeds collected as false and lasttime as an empty string, and keeps any keys already
            // in ps.
            ps.put(COLLECTED, String.valueOf(false));
            ps.put(LASTTIME, "");
            ps.save(fos, "create install id.");
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos!=null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return false;
    }
    
    public boolean save(Context context) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(LOCAL_DATA_FILE, 0);
            // Writes whatever ps currently holds, including keys set since load.
            ps.save(fos, "updated.");
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos!=null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return false;
    }

    /**
     * @return the name
     */
    public String getName() {
    	// Getters return null, not an empty string, when the key is absent.
    	if ( ps.containsKey(NAME) ) {
    		return ps.getProperty(NAME);
    	}
        return null;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        ps.put(NAME, name);
    }
    public void removeName() {
    	ps.remove(NAME);
    }
    /**
     * @return the userkey
     */
    public String getUserkey() {
    	if ( ps.containsKey(USERKEY) ) {
    		return ps.getProperty(USERKEY);
    	}
        return null;
    }

    /**
     * @param userKey the userkey to set
     */
    public void setUserkey(String userKey) {
        ps.put(USERKEY, userKey);
    }
    
    public String getPassword() {
    	if ( ps.containsKey(PASSWORD) ) {
    		return ps.getProperty(PASSWORD);
    	}
        return null;
    }

    public void setPassword(String password) {
        ps.put(PASSWORD, password);
    }
    public void removePassword() {
    	ps.remove(PASSWORD);
    }
    
    public void removeUserkey() {
    	ps.remove(USERKEY);
    }
    
    /**
     * @return the collected
     */
    public boolean getCollected() {
       // Returns false when the key is missing or when its text is anything other than "true"
       // ignoring case, as Boolean.parseBoolean decides.
       if ( ps.containsKey(COLLECTED) ) {
    	   String s = ps.getProperty(COLLECTED);
    	   if ( s != null ) {
    		   return Boolean.parseBoolean(s);
    	   }
       }
       return false;
    }

    /**
     * @param collected the collected to set
     */
    public void setCollected(boolean collected) {
        // Stored as the text "true" or "false" so that getCollected can parse it back.
        ps.put(COLLECTED, String.valueOf(collected));
    }

    /**
     * @return the lasttime
     */
    public String getLasttime() {
    	if ( ps.containsKey(LASTTIME) ) {
    		return ps.getProperty(LASTTIME);
    	}
        return null;
    }

    /**
     * @param lasttime the lasttime to set
     */
    public void setLasttime(String lasttime) {
        ps.put(LASTTIME, lasttime);
    }
    
}
