/*
 * One lazily made instance caches a DbUtils for the last user name asked for. Asking with another
 * name opens that user's file and replaces the cache, and ClearAddressDb drops the table and
 * empties the cache.
 */
package com.galrovel.emeiwei.base.utils;

import android.content.Context;

import com.galrovel.emeiwei.address.pojo.AddressEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

/**
 * The AddressEntity database of the logged-in user, one database file per user name.
 */
public class AddressDbUtil {

    private static AddressDbUtil instance;

    private DbUtils addressDb;

    private String userName;

    public static synchronized AddressDbUtil getInstance() {
        if (instance == null) {
            instance = new AddressDbUtil();
        }
        return instance;
    }

    public synchronized DbUtils getAddressDb(Context context, String userName) {
        // String.valueOf turns a null name into "null", so a null user gets address_null.db rather
        // than an error.
        if (addressDb == null || !String.valueOf(userName).equals(this.userName)) {
            this.userName = String.valueOf(userName);
            // Example: user "u1" gives address_u1.db in the app's internal files directory.
            File file = new File(context.getFilesDir(), "address_" + this.userName + ".db");
            addressDb = DbUtils.create(context, file.getAbsolutePath());
        }
        return addressDb;
    }

    /**
     * Forgets the current user's addresses (on logout).
     */
    public synchronized void ClearAddressDb() {
        if (addressDb != null) {
            try {
                // A failure is only logged; the cache is emptied anyway, so the next getAddressDb
                // opens the file again.
                addressDb.dropTable(AddressEntity.class);
            } catch (DbException e) {
                LogControl.showD("ClearAddressDb: " + e);
            }
        }
        addressDb = null;
        userName = null;
    }
}
