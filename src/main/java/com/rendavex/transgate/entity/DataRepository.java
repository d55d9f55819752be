/*
 * Wraps DataDao so database work happens off the main thread: writes run on AsyncTask's shared
 * executor and id lookups and deletes on the common fork-join pool through CompletableFuture. The
 * LiveData queries are returned directly for Room to refresh. Rows are located by app id, schema
 * id and chain type together. Both insert methods read that key first and insert only when no row
 * exists; insertOrUpdate otherwise merges its non-null arguments into the stored row.
 */
package com.rendavex.transgate.entity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class DataRepository {

    private final DataDao dataDao;

    public DataRepository(Context context) {
        AppDatabase db = AppDatabase.getDatabase(context);
        dataDao = db.dataDao();
    }

    /**
     * Inserts only when no row has this key, and leaves an existing row unchanged. Unlike
     * insertOrUpdate, it sets no timestamp, date string, run result or conditions.
     */
    public void insertIfNotExists(String app_id, String schema_id, String chainType, String task_index, String task_id, String account, String callback_url, String issuer, String host, String description, Boolean verify) {
        AsyncTask.execute(() -> {
            DataEntity existingData = dataDao.getByAppIdAndSchemaId(app_id, schema_id, chainType);
            if (existingData == null) {
                DataEntity data = new DataEntity(app_id, schema_id, chainType, task_index, task_id, account, callback_url, issuer, host, description, verify);
                dataDao.insert(data);
            }
        });
    }

    /**
     * On an existing row, host and the three key values are never changed, and a null argument
     * keeps the stored value instead of clearing it.
     */
    public void  insertOrUpdate(String app_id, String schema_id, String chainType, String task_index, String task_id, String account, String callback_url, String issuer, String host, String description, Boolean verify, String run_result, String[] hr_con) {
        AsyncTask.execute(() -> {
            try {
                DataEntity existingData = dataDao.getByAppIdAndSchemaId(app_id, schema_id, chainType);
                if (existingData == null) {
                    DataEntity data = new DataEntity(app_id, schema_id, chainType, task_index, task_id, account, callback_url, issuer, host, description, verify);
                    // The timestamp and date_str come from the same instant and are set only on
                    // creation, so later updates keep the original creation time.
                    Date current_time = new Date(System.currentTimeMillis());
                    data.setTimestamp(current_time);
                    // The pattern gives a 19-character string in the device's default time zone,
                    // with digits formatted for the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String formattedTime = sdf.format(current_time);
                    data.setDate_str(formattedTime);
                    if (run_result != null) {
                        data.setRun_result(run_result);
                    }
                    data.setHrCondition(hr_con);

                    dataDao.insert(data);
                } else {
                    if (account != null) {
                        existingData.setAccount(account);
                    }
                    if (task_index != null) {
                        existingData.setTask_index(task_index);
                    }

                    if (task_id != null) {
                        existingData.setTask_id(task_id);
                    }
                    if (callback_url != null) {
                        existingData.setCallback_url(callback_url);
                    }
                    if (issuer != null) {
                        existingData.setIssuer(issuer);
                    }
                    if (description != null) {
                        existingData.setDescription(description);
                    }
                    if (verify != null) {
                        existingData.setVerify(verify);
                    }
                    if (run_result != null) {
                        existingData.setRun_result(run_result);
                    }
                    if (hr_con != null) {
                        existingData.setHrCondition(hr_con);
                    }
                    dataDao.update(existingData);
                }
            } catch (Exception e) {
                // Errors from the lookup or the write are only logged; the caller gets no return
                // value or callback either way.
                Log.e("MainActivity", "Error retrieving data", e);
            }
        });
    }

    public CompletableFuture<List<DataEntity>> getDataByAppIdOrSchemaId(String app_id, String schema_id, String chainType) {
        // The future completes with the rows matching either id, an empty list when none match.
        return CompletableFuture.supplyAsync(() -> dataDao.getDataByAppIdOrSchemaId(app_id, schema_id,chainType));
    }

    public CompletableFuture<Void> deleteById(int dataId) {
        return CompletableFuture.runAsync(() -> dataDao.deleteById(dataId));
    }

    /**
     * If the DAO call throws, this returns null instead of LiveData, so callers must handle both.
     */
    public LiveData<List<DataEntity>> getAllData() {
        try {
            return dataDao.getAllData();
        } catch (Exception e) {
            Log.d("MainActivity", "No data found.");
        }
        return null;
    }

    public LiveData<List<DataEntity>> search(String searchText) {
        return dataDao.search(searchText);
    }
}
