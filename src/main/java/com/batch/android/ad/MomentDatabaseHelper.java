/*
 * Creates and migrates the SQLite database "ba_moment.db", which has an impression table and two
 * per-moment display counter tables. onCreate builds the full version-3 schema directly, and
 * onUpgrade brings older files up to that version by adding columns step by step.
 */
package com.batch.android.ad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The helper to read / write from the Moment Database
 */
public final class MomentDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Database name
     */
    private static final String DATABASE_NAME = "ba_moment.db";

    /**
     * Database version
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Create the helper with Context
     */
    public MomentDatabaseHelper(Context context)
    {
        // SQLiteOpenHelper compares this version with the one stored in the file. It calls
        // onCreate for a new file and onUpgrade when the stored version is lower.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The impression table already contains sdate and session_id, so a new database needs none of
     * the upgrade steps.
     */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Create the impression table
        database.execSQL("create table impression(_moment_id integer primary key autoincrement, id text not null, name text not null, date integer not null, timezone text not null, parameters text, state integer not null, serverts integer, sdate integer null, session_id text null);");

        // Create the UI display table
        database.execSQL("create table moment_ui_display(_moment_id text primary key, global_count integer not null, daily_count integer not null, first_display_date integer not null, last_display_date integer not null );");

        // Create the display table
        database.execSQL("create table moment_display(_moment_id text primary key, global_count integer not null, daily_count integer not null, first_display_date integer not null, last_display_date integer not null );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // The steps are cumulative and not exclusive. Upgrading from version 1 runs both ALTERs,
        // and upgrading from 2 adds only session_id.
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE impression ADD COLUMN sdate integer null;");
        }

        if (oldVersion < 3) {
            database.execSQL("ALTER TABLE impression ADD COLUMN session_id text null;");
        }
    }
}
