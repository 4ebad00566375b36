package com.jaldalin.other;

import android.content.Context;
import android.content.Intent;

/**
 * Opens installed apps by package name.
 */
public class AppLauncher
{
    private Context context;

    private AppLauncher(Context context)
    {
        this.context = context;
    }

    public static AppLauncher getInstance(Context context)
    {
        // A new instance each call, holding the given context.
        return new AppLauncher(context);
    }

    /**
     * Starts the package's launch activity; a package that is not installed opens nothing.
     */
    public void openPackage(String packageName)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null)
        {
            Logger.info("AppLauncher", "not installed: " + packageName);
            return;
        }
        // A new task is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
