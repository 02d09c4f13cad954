/*
 * A Realm-persisted, named list of JsonRecord entries with a sort key, a creation time, a source
 * and a type. Records can be added, replaced, or parsed back into JSON objects, and records that
 * fail to parse are dropped from the result.
 */
package com.test.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordGroup extends RealmObject {
    String name;
    RealmList<JsonRecord> records;
    String sortKey;
    long createdAt;
    String source;
    private String type;

    public RecordGroup() {
    }

    /**
     * On a new object the list is still null, so one is created before the given records are
     * copied in; records must not be null. createdAt is the wall-clock time in milliseconds at
     * construction.
     */
    public RecordGroup(RealmList<JsonRecord> records, String sortKey,String name) {
        if (readRecords() == null) {
            setRecords(new RealmList<>());
        }
        readRecords().addAll(records);
        writeSortKey(sortKey);
        setName(name);
        setCreatedAt(System.currentTimeMillis());
    }

    public long getCreatedAt() {
        return readCreatedAt();
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Creates the list on first use, then appends without checking for duplicates, so adding the
     * same record twice stores it twice.
     */
    public void addRecords(RealmList<JsonRecord> jsonRecords) {
        if (readRecords() == null) {
            setRecords(new RealmList<>());
        }
        readRecords().addAll(jsonRecords);
    }

    public void setType(String type) {
        writeType(type);
    }

    public List<JSONObject> toJsonList() {
        ArrayList<JSONObject> jsonObjectList = new ArrayList<>();
        if (readRecords() != null) {
            for (int index = 0; index < readRecords().size(); index++) {
                // A record whose text fails to parse gives null and is skipped, so the result can
                // be shorter than the record list.
                JSONObject jsonObject = ((JsonRecord) readRecords().get(index)).toJson();
                if (jsonObject != null)
                    jsonObjectList.add(jsonObject);
            }
        }
        return jsonObjectList;
    }

    public void replaceRecords(RealmList<JsonRecord> newRecords) {
        // Keeps the same list object, clearing it and then refilling it with the new records.
        if(readRecords()!=null)
            readRecords().clear();
        readRecords().addAll(newRecords);
    }

    public void setSortKey(String sortKey) {
        writeSortKey(sortKey);
    }

    public String getSortKey() {
        return readSortKey();
    }

    public void setRecords(RealmList<JsonRecord> records) {
        this.records = records;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String readName() {
        return this.name;
    }

    public void writeSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Returns a raw RealmList, so callers cast each element, as toJsonList does with JsonRecord.
     */
    public RealmList readRecords() {
        return this.records;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String readSortKey() {
        return this.sortKey;
    }

    public void writeType(String type) {
        this.type = type;
    }

    public long readCreatedAt() {
        return this.createdAt;
    }

    public String readSource() {
        return this.source;
    }

    public String readType() {
        return this.type;
    }
}
