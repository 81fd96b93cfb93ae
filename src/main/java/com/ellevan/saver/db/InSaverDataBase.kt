/*
 * Defines the Room database holding the InsItem and Account tables and hands out one lazily built
 * instance. getDatabase builds it on the first call from the application context and caches it in
 * instance; getInstance and instance() both just delegate to it.
 */
package com.ellevan.saver.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.db.dao.AccountDao
import app.db.dao.InsItemDao
import app.strings.StringDecoder
import com.ellevan.saver.InSaver
import com.ellevan.saver.db.entity.Account
import com.ellevan.saver.db.entity.InsItem

@Database(entities =[InsItem::class,Account::class], exportSchema = false, version = 1)
abstract class InSaverDataBase :RoomDatabase(){
    abstract fun insItemDao() : InsItemDao
    abstract fun accountDao() : AccountDao
    companion object{
        private var instance: InSaverDataBase?=null

        fun getInstance(): InSaverDataBase = getDatabase()

        fun instance(): InSaverDataBase = getDatabase()

        fun getDatabase(): InSaverDataBase {
            if(instance == null){
                // Main-thread queries are allowed, so DAO calls may run on the UI thread, and a
                // version change with no matching migration drops and recreates the tables instead
                // of failing.
                instance = Room.databaseBuilder(InSaver.appContext, InSaverDataBase::class.java, StringDecoder.decode("", ""))
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return  instance!!
        }
    }
}
