/*
 * A Room row in the data table for one app and schema pair on one chain type, with request
 * details, a verify flag, creation time and run result. Column names are the field names, which
 * the DAO queries use directly. Date and String[] fields are stored through the converters as a
 * Long and a comma-joined string.
 */
package com.rendavex.transgate.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * The table name must match the name used in every DataDao query.
 */
@Entity(tableName = "data")
public class DataEntity {
    /**
     * Left at 0 on new objects, so Room assigns the next id on insert; update and deleteById find
     * rows by this value.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * With no column annotation, each field name becomes the column name, so renaming a field
     * breaks the DAO queries that name it.
     */
    private String app_id;

    private String schema_id;
    private String chain_type;
    private String task_id;
    private String task_index;
    private String account;
    private String callback_url;
    private String issuer;

    private String host;
    private String description;
    private Boolean verify;
    /**
     * Persisted as epoch milliseconds via Converters; null when the row was created by a path that
     * never sets it.
     */
    private Date timestamp;
    private String date_str;
    private String run_result;

    /**
     * Stored as one comma-joined string, so an element that itself contains a comma comes back as
     * several elements.
     */
    private String[] hrCondition;

    @Ignore
    public DataEntity() {
    }

    /**
     * The parameter order puts task_index before task_id, but each value is assigned by name, so
     * callers must pass them in that order. Id, timestamp, date_str, run_result and hrCondition
     * stay unset.
     */
    public DataEntity(String app_id, String schema_id, String chain_type, String task_index, String task_id, String account, String callback_url, String issuer, String host, String description, Boolean verify) {
        this.app_id = app_id;
        this.schema_id = schema_id;
        this.chain_type = chain_type;
        this.task_id = task_id;
        this.task_index = task_index;
        this.account = account;
        this.callback_url = callback_url;
        this.issuer = issuer;
        this.host = host;
        this.description = description;
        this.verify = verify;
    }
    public int getId() {
        return id;
    }

    /**
     * Room calls this to fill in the generated id when it reads rows back.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getSchema_id() {
        return schema_id;
    }

    public void setSchema_id(String schema_id) {
        this.schema_id = schema_id;
    }

    public String getChain_type() {
        return chain_type;
    }

    public void setChain_type(String chain_type) {
        this.chain_type = chain_type;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_index() {
        return task_index;
    }

    public void setTask_index(String task_index) {
        this.task_index = task_index;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCallback_url() {
        return callback_url;
    }

    public void setCallback_url(String callback_url) {
        this.callback_url = callback_url;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getVerify() {
        return verify;
    }

    public void setVerify(Boolean verify) {
        this.verify = verify;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getDate_str() {
        return date_str;
    }

    public void setDate_str(String date_str) {
        this.date_str = date_str;
    }

    public String getRun_result() {
        return run_result;
    }

    public void setRun_result(String run_result) {
        this.run_result = run_result;
    }

    public String[] getHrCondition() {
        return hrCondition;
    }

    public void setHrCondition(String[] hrCondition) {
        this.hrCondition = hrCondition;
    }
}
