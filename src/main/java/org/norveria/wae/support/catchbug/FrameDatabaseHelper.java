/*
 * Creates the local SQLite schema on first open through SQLiteOpenHelper. It makes six tables:
 * schools, proxies, users, per-user plugin versions, per-user information-type choices and
 * per-user system accounts. The tables are built only when the database file does not exist yet.
 * Because onUpgrade is empty, raising the version passed to a constructor leaves existing tables
 * unchanged.
 */
package org.norveria.wae.support.catchbug;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助器
 */
public class FrameDatabaseHelper extends SQLiteOpenHelper
{

    private static int VERSION = 1;

    public FrameDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
	super(context, name, factory, version);

    }

    /**
     * Passing a null factory makes SQLiteOpenHelper use the default cursor factory.
     */
    public FrameDatabaseHelper(Context context, String name, int version)
    {
	super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
	// SQLite maps declared types such as varchar(50), tinyint and dateTime onto its type
	// affinities, so the lengths in parentheses are not enforced on stored values.
	String CreateTable_School_info = "create table School_info("
		+ "School_id  int primary key," + "School_chinesename varchar(50));";
	String CreateTable_Proxy_info = "create table Proxy_info("
		+ "Proxy_id int primary key," + "Proxy_system_id int,"
		+ "Proxy_domain varchar(50)," + "Proxy_port int,"
		+ "Proxy_username varchar(20)," + "Proxy_password varchar(20));";
	String CreateTable_User_info = "create table User_info("
		+ "User_id int primary key," + "School_id int,"
		+ "User_num varchar(20),"
		+ "User_nickname varchar(20)," + "User_password varchar(20),"
		+ "User_email varchar(30)," + "User_picture varchar(200),"
		+ "User_QQnumber varchar(20)," + "User_name varchar(20),"
		+ "User_sex tinyint," + "User_specialty varchar(30),"
		+ "User_class varchar(20)," + "User_address varchar(100),"
		+ "User_tel varchar(20), " + "User_birthday dateTime,"
		+ "User_hometown varchar(100), "
		+ "User_registrationtime dateTime);";
	// The composite key allows one row per user and plugin pair, so inserting the same pair again
	// fails with a constraint error.
	String CreateTable_UserPlugin = "create table UserPlugin("
		+ "User_id int," + "Plugin_id int,"
		+ "UserPlugin_version int,"
		+ "primary key(User_id,Plugin_id));";
	String CreateTable_UserCustomize = "create table UserCustomize("
		+ "UserCustomize_id int primary key," + "User_id int,"
		+ "InformationType_id int);";
	// This uses the same composite key rule, giving one stored account per user and system pair.
	String CreateTable_UserSystem = "create table UserSystem("
		+ "User_id int," + "System_id int,"
		+ "UserSystem_name varchar(20),"
		+ "UserSystem_username varchar(20),"
		+ "UserSystem_userpassword varchar(20),"
		+ "UserSystem_mark varchar(20),"
		+ "primary key(User_id,System_id));";

	// SQLiteOpenHelper runs onCreate inside a transaction, so if any statement here throws, none
	// of the tables are kept and creation is retried on the next open.
	db.execSQL(CreateTable_School_info);
	db.execSQL(CreateTable_Proxy_info);
	db.execSQL(CreateTable_User_info);
	db.execSQL(CreateTable_UserPlugin);
	db.execSQL(CreateTable_UserCustomize);
	db.execSQL(CreateTable_UserSystem);
    }

    /**
     * Only the stored version number changes on an upgrade; tables and data stay exactly as
     * onCreate made them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

}
