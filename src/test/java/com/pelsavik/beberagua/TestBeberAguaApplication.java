package com.pelsavik.beberagua;

import com.pelsavik.beberagua.dados.Database;
import com.pelsavik.beberagua.data.DatabaseHelper;

/**
 * Robolectric runs this in place of BeberAguaApplication. Tests share one JVM, so the database
 * singletons of the previous test are dropped first, as a new process would start without them.
 */
public class TestBeberAguaApplication extends BeberAguaApplication {
    @Override
    public void onCreate() {
        // This has to come before super.onCreate(), so that whatever it sets up is new for this
        // test.
        DatabaseHelper.instance = null;
        Database.db = null;
        super.onCreate();
    }
}
