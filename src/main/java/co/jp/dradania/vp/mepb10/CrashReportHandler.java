/*
 * Writes a crash report file for uncaught exceptions and then passes the exception on to whichever
 * handler was the default when this one was constructed. The constructor fixes the report path
 * under the app data directory, creates its folder and reads the package info. Each crash
 * overwrites the file with the package name and version, device and OS build fields, and the stack
 * trace. If the file cannot be opened, the error is printed and the exception is still passed on.
 */
package co.jp.dradania.vp.mepb10;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Static, so the last constructed instance's context and path are used by every instance.
     */
    private static Context appContext = null;
    private static File reportFile = null;
    private static PackageInfo packageInfo = null;
    private static String reportDirName = "report";
    private static String reportFileName = "report.txt";

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReportHandler(Context context) {
        CrashReportHandler.appContext = context;
        String path = AppUtil.getAppDataPath(CrashReportHandler.appContext);
        try {
            // If the package is not found, packageInfo stays null and the version lines are left
            // out of the report.
            packageInfo = CrashReportHandler.appContext
                    .getPackageManager()
                    .getPackageInfo(
                            CrashReportHandler.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        reportFile = new File(path + File.separator + reportDirName
                + File.separator + reportFileName);
        if (!reportFile.exists()) {
            reportFile.getParentFile().mkdirs();
        }
        // Captured now, so the handler that was the default at construction gets every exception
        // after the report is written.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private void writeReport(Throwable ex) throws FileNotFoundException {
        File out = CrashReportHandler.reportFile;
        // FileOutputStream without append truncates, so only the latest crash is kept.
        PrintWriter pw = new PrintWriter(new FileOutputStream(out));
        if (packageInfo != null) {
            pw.printf("[%s]\n", packageInfo.packageName);
            pw.printf("[VersionName:%s]\n", packageInfo.versionName);
            pw.printf("[VersionCode:%d]\n", packageInfo.versionCode);
        }
        pw.printf("[DEVICE:%s]\n", Build.DEVICE);
        pw.printf("[MODEL:%s]\n", Build.MODEL);
        pw.printf("[VERSION.SDK:%s]\n", Build.VERSION.SDK);
        pw.printf("[VERSION.RELEASE:%s]\n", Build.VERSION.RELEASE);
        pw.println("");
        ex.printStackTrace(pw);
        pw.close();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            writeReport(ex);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        defaultHandler.uncaughtException(thread, ex);
    }
}
