/*
 * Keeps a sorted cache of the launchable activities installed on the device, built on a background
 * AsyncTask and read by bound clients through LocalBinder. onCreate starts the first build, and
 * refreshApps starts later ones. A refresh is gated by the UpdatingApps flag and by the static
 * nextupdate time, which is set when a build finishes. updateAppList runs the query and publishes
 * the new array. AppsReady and AppsUpdating expose the two flags so callers can tell whether
 * getApps holds a finished list.
 */
package com.zenretor.launchpadlite;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InstalledAppsService extends Service
{
    String TAG = "Installed Apps Service";
    private AppObjInfo[] InstalledApps;
    /**
     * Both flags are written on the main thread, at the start of a build and in onPostExecute.
     */
    public Boolean AppsUpdated = false, UpdatingApps = false;
    /**
     * Static, so the earliest time for the next refresh is shared by every instance of the service
     * in this process; null means no build has finished yet.
     */
    private static Date nextupdate;
    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate()
    {
        AppsUpdated = false;
        UpdatingApps = true;
        // UpdatingApps is set before this build starts, so a client that binds and calls
        // refreshApps at once does not start a second build.
        new InstalledAppUpdater().execute("Update");
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service if it is killed after being
        // started; a service that is only bound never gets this call.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    public class LocalBinder extends Binder
    {
        /**
         * Returns the service object itself, so clients call its methods directly; this only works
         * for clients in the same process.
         */
        InstalledAppsService getService()
        {
            return InstalledAppsService.this;
        }
    }

    // Trigger a Refresh of the Installed Applications Cache.
    // Performs a Refresh at most every 10 minutes and never while one is already running.
    public void refreshApps()
    {
        Date now = new Date();
        if (!UpdatingApps && (nextupdate == null || now.after(nextupdate)))
        {
            AppsUpdated = false;
            UpdatingApps = true;
            new InstalledAppUpdater().execute("Update");
        }
    }

    public class InstalledAppUpdater extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected Integer doInBackground(String... actions)
        {
            // Runs on a worker thread; the count it returns is handed to onPostExecute.
            return updateAppList();
        }

        @Override
        protected void onPostExecute(Integer AppCount)
        {
            Date whenDone = new Date();
            AppsUpdated = true;
            UpdatingApps = false;
            // 60*1000*10 is 600000 ms, so any refreshApps call before that moment does nothing.
            nextupdate = new Date(whenDone.getTime()+(60*1000*10));  // 10 minutes between refreshes
        }
    }

    private int updateAppList()
    {
        // Counts the entries kept so far, and is also the next free slot in InstalledAppInfo.
        int appIndex = 0;
        Intent searchIntent = new Intent();
        searchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        searchIntent.setAction(Intent.ACTION_MAIN);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(searchIntent, 0);
        // Sized for every matching activity. Skipped entries leave null slots at the end, which is
        // why only the first appIndex entries are copied below.
        AppObjInfo[] InstalledAppInfo = new AppObjInfo[activities.size()];
        for (ResolveInfo info : activities)
        {
                // An exception on one entry, such as while loading its label, skips only that
                // entry and the loop goes on.
                try
                {
                        ActivityInfo actInfo = info.activityInfo;
                        if (actInfo != null)
                        {
                            String AppLabel = actInfo.loadLabel(pm).toString();

                            Intent IntentValue = new Intent();
                            IntentValue.addCategory(Intent.CATEGORY_LAUNCHER);
                            IntentValue.setAction(Intent.ACTION_MAIN);
                            IntentValue.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The explicit component makes the stored intent start exactly this
                            // activity; FLAG_ACTIVITY_NEW_TASK lets it be started from a context
                            // that is not an activity.
                            IntentValue.setComponent(new ComponentName(actInfo.packageName,actInfo.name));

                            AppObjInfo AppInfo = new AppObjInfo(AppLabel,IntentValue);
                            AppInfo.setType(AppConstants.APPTYPE_INSTALLED_APP);

                            // Leave this launcher itself out of the list
                            if (IntentValue != null && AppLabel != null)
                            {
                                // The match is by label text, so any other app whose label equals
                                // this app's name is dropped as well.
                                if (!AppLabel.contentEquals(getResources().getText(R.string.app_name)))
                                {
                                    InstalledAppInfo[appIndex] = AppInfo;
                                    appIndex++;
                                }
                            }
                        }
                }
                catch (Exception e)
                {
                }
        }

        // Example: 12 matching activities, one of them labelled with this app's name, give
        // appIndex 11, so an 11-entry array is sorted.
        AppObjInfo[] SortedAppList = new AppObjInfo[appIndex];

        for (int i = 0; i < appIndex; i++)
        {
            SortedAppList[i] = InstalledAppInfo[i];
        }

        Arrays.sort(SortedAppList, new AppObjComparator());

        // The field is replaced with a new array only once it is filled, so a caller still holding
        // the previous one keeps the old contents and no caller sees a partly filled list.
        AppObjInfo[] NewInstalledApps = new AppObjInfo[appIndex];
        for (int i = 0; i < appIndex; i++)
        {
            NewInstalledApps[i] = SortedAppList[i];
        }
        InstalledApps = NewInstalledApps;

        return(appIndex);
    }

    public AppObjInfo[] getApps()
    {
        // Null until the first build finishes; after that, the array most recently published by
        // updateAppList.
        return(InstalledApps);
    }

    public String getAppName(int appIndex)
    {
        // appIndex must lie within the array returned by getApps.
        return(InstalledApps[appIndex].getName());
    }

    public Intent getAppIntent(int appIndex)
    {
        return(InstalledApps[appIndex].getIntent());
    }

    public Boolean AppsReady()
    {
        return(AppsUpdated);
    }

    public Boolean AppsUpdating()
    {
        return(UpdatingApps);
    }
}
