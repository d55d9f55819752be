/*
 * Room data access for the data table: plain insert, update and delete by id, a live list of all
 * rows, lookups by app id and schema id within one chain type, and a substring search over both
 * ids.
 */
package com.rendavex.transgate.entity;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DataDao {

    @Insert
    void insert(DataEntity data);

    @Update
    void update(DataEntity data);

    @Query("DELETE FROM data WHERE id = :id")
    void deleteById(int id);

    @Query("SELECT * FROM data")
    LiveData<List<DataEntity>> getAllData();

    /**
     * Matches rows that share either id, so it can return several rows, but every row must still
     * match chain_type.
     */
    @Query("SELECT * FROM data WHERE (app_id = :appId OR schema_id = :schemaId) and chain_type=:chainType")
    List<DataEntity> getDataByAppIdOrSchemaId(String appId, String schemaId, String chainType);

    @Query("SELECT * FROM data WHERE (app_id = :appId AND schema_id = :schemaId) AND chain_type=:chainType")
    DataEntity getByAppIdAndSchemaId(String appId, String schemaId, String chainType);

    /**
     * Both ids are matched as substrings; any % or _ in the search text acts as a LIKE wildcard.
     */
    @Query("SELECT * FROM data WHERE app_id LIKE '%' || :searchText || '%' OR schema_id LIKE '%' || :searchText || '%'")
    LiveData<List<DataEntity>> search(String searchText);
}
