/*
 * Keeps the running Application object in a static field once onCreate runs, so SettingsPrefs can
 * get an application context without being handed one; before that, getInstance returns a new,
 * unregistered object.
 */
package q.r.s.two;

import android.app.Application;

public class PhotoRecovery extends Application{
    private static PhotoRecovery instance;

    public static PhotoRecovery getInstance(){
        if(PhotoRecovery.instance != null){
            return PhotoRecovery.instance;
        }
        return new PhotoRecovery();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PhotoRecovery.instance = this;
    }
}
