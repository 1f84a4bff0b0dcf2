package br.com.evvania;

import android.app.Application;

import br.com.evvania.utils.ReleaseTree;
import timber.log.Timber;

/** Plants the ReleaseTree, whose log.txt the login screen's "log" menu sends. */
public class FinanceMobileApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new ReleaseTree(this));
    }
}
