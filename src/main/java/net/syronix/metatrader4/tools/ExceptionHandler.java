/*
 * Catches uncaught exceptions and writes each crash as a UTF-16LE text dump. The dump is named
 * after an MD5 hash of the app version, OS level, exception type and top stack frame, so a repeat
 * of the same crash overwrites one file. The constructor fills static fields (version code,
 * version name, debuggable flag, heap class) that reportCrash, writeCrashReport and
 * computeCrashHash read later. If reports are made before it runs, those fields still hold their
 * defaults. setActivityName and setRenderMode add optional header lines. uncaughtException
 * journals the crash, writes the dump through reportCrash and then kills the process, while
 * reportException writes a dump and lets the app keep running.
 */
package net.syronix.metatrader4.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

import unnamed.CrashPaths;

/**
 * Its instance only supplies uncaughtException; all report data lives in static fields, so every
 * instance and every static call share the same version, heap and activity values.
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Per-app heap limit in megabytes from ActivityManager, printed as the Java Heap line; it
     * stays 0 when the activity service is not available.
     */
    private static int memoryClass;
    private static int appVersionCode;
    private static String appVersionName;
    private static String activityName;
    private static String renderMode;
    /**
     * Starts true, so before the constructor runs reportCrash does not echo traces. It becomes
     * false for a debuggable package or when package info cannot be read, and then reportCrash
     * also prints the stack trace.
     */
    public static boolean isReleaseBuild = true;

    public ExceptionHandler(final Context context) {
        //--- get application version and build type
        PackageInfo packageInfo = null;
        // A failed lookup of the app's own package leaves packageInfo null, which the else branch
        // treats as a non-release build with version code 0; appVersionName then keeps whatever it
        // held before.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (final PackageManager.NameNotFoundException e) {
            // ignore
        }
        if (packageInfo != null) {
            appVersionCode = packageInfo.versionCode;
            appVersionName = packageInfo.versionName;
            // Release means FLAG_DEBUGGABLE is clear; for example, flags with the debuggable bit
            // set give false.
            isReleaseBuild = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        } else {
            isReleaseBuild = false;
            appVersionCode = 0;
        }

        //--- Get Java memory heap info
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            memoryClass = manager.getMemoryClass();
        }
    }

    /**
     * Writes crash dump to disk as UTF_16LE
     * @param hash MD5 hash digest of the stack trace
     * @param thread crashed thread
     * @param time crash time with elapsed CPU time
     * @param description error message
     * @param throwable entire stack trace
     */
    private static void writeCrashReport(String hash, final Thread thread,
                                         final String time,
                                         final String description,
                                         final Throwable throwable) {
        // CrashPaths supplies a fresh builder for the crash folder, and the file name is appended
        // to it. A null folder or an empty hash aborts without writing; computeCrashHash returns
        // null when MD5 is unavailable.
        final StringBuilder path = CrashPaths.getCrashDir();
        final StringBuilder osVersion = new StringBuilder("Android ")
                .append(Build.VERSION.RELEASE)
                .append(" (")
                .append(Build.VERSION.SDK_INT)
                .append(")");

        if (null == path || TextUtils.isEmpty(hash))
            return;

        // The name "mt4clan.<hash>" has two dot-separated parts. After zipping,
        // "mt4clan.<hash>.zip" has the three parts that SendCrashDumpWorker.doWork splits into app
        // name and hash id.
        path.append("mt4clan").append('.').append(hash);

        try {
            FileOutputStream fos = new FileOutputStream(path.toString());
            // The bytes FF FE are the UTF-16LE byte-order mark, written by hand before the writer
            // is created because the UTF_16LE charset emits no mark of its own.
            fos.write(0xff);
            fos.write(0xfe);
            OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_16LE);
            writer.write("Filename    : ");
            writer.write("mt4clan");
            writer.write('.');
            writer.write(hash);
            writer.write("\r\nTime        : ");
            writer.write(time);
            writer.write("\r\nProgram     : ");
            writer.write("MetaTrader4Android");
            writer.write("\r\nVersion     : ");
            writer.write("400.");
            writer.write(Integer.toString(appVersionCode));
            writer.write(" (");
            writer.write("29 September 2023");
            writer.write(") ");
            writer.write("google");
            writer.write("\r\nRevision    : ");
            writer.write("3084");
            writer.write("\r\nOS          : ");
            writer.write(osVersion.toString());
            writer.write("\r\nProcessors  : ");
            writer.write(Build.BRAND);
            writer.write("/");
            writer.write(Build.MODEL);
            writer.write(" (" + getOsArch() + ")");
            writer.write("\r\nJava Heap   : ");
            writer.write(String.valueOf(memoryClass));
            writer.write("MB");
            // The Activity and Render mode lines appear only after setActivityName or
            // setRenderMode stored a non-empty value.
            if(!TextUtils.isEmpty(activityName)) {
                writer.write("\r\nActivity    : ");
                writer.write(activityName);
            }
            if(!TextUtils.isEmpty(renderMode)) {
                writer.write("\r\nRender mode : ");
                writer.write(renderMode);
            }
            Locale locale = Locale.getDefault();
            writer.write("\r\nLocale      : ");
            writer.write(locale.toString());
            writer.write("\r\nException   : ");
            // The description comes from describeException, so this line carries the throwable's
            // toString plus its top frame, which the non-html trace below does not repeat.
            writer.write(description);
            writer.write("\r\n");
            writer.write("==========================================================\r\n");
            writer.write("Thread   : ");
            writer.write(thread.getName());
            writer.write("\r\nState    : CRASHED\r\n");
            // The crashed thread's full cause chain is written with CRLF line ends, not the
            // tab-joined html layout.
            writer.write(getStackTraceString(throwable, false));
            writer.write("==========================================================\r\n");

            // Snapshot of every live thread's stack. The crashed thread is skipped because its
            // trace, with causes, is already written above.
            Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
            for (Thread _thread : traces.keySet()) {
                if(_thread == thread) continue;
                writeThreadDump(writer, _thread, traces.get(_thread));
                writer.write("==========================================================\r\n");
            }
            // Closing the writer also closes fos. An IOException anywhere in the block ends
            // writing silently.
            writer.flush();
            writer.close();
        } catch (IOException ignore) {
        }
    }
    /**
     * Appends one thread's name, current state and frames to the shared report writer; a null
     * frame array writes just the name and state.
     */
    private static void writeThreadDump(final OutputStreamWriter fos, final Thread thread,
                                        final StackTraceElement[] stackTraceElements) {
        // This PrintWriter is never closed, so the report stream stays open for the next thread
        // and the final close in writeCrashReport.
        final PrintWriter writer = new PrintWriter(fos);
        writer.write("Thread   : ");
        writer.write(thread.getName());
        writer.write("\r\nState    : ");
        writer.write(thread.getState().toString());
        writer.write("\r\n");
        if(stackTraceElements != null) {
            printStackElements(stackTraceElements, writer, false);
        }
    }
    /**
     * Report crash to disk
     * @param thread crashed thread
     * @param throwable entire stack trace
     */
    public static void reportCrash(final Thread thread, final Throwable throwable) {
        // Elapsed CPU time is given in milliseconds and converted to whole seconds.
        final long uptimeSeconds = Process.getElapsedCpuTime()/1000;
        final StringBuilder crashTime = new StringBuilder();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        crashTime.append(sdf.format(System.currentTimeMillis()));
        crashTime.append(" (");
        // Hours are unpadded, while minutes and seconds get two digits; for example, 3725 seconds
        // gives (1:02:05).
        crashTime.append(uptimeSeconds/3600).append(":");
        final long minutes = (uptimeSeconds/60)%60;
        if(minutes < 10) crashTime.append("0");
        crashTime.append(minutes).append(":");
        final long seconds = uptimeSeconds%60;
        if(seconds < 10) crashTime.append("0");
        crashTime.append(seconds).append(")");

        // The hash, description and trace all come from the same throwable. Only for non-release
        // builds is the trace also printed to standard error afterwards.
        writeCrashReport(
                computeCrashHash(throwable), //hash
                thread, //thread
                crashTime.toString(), //time
                describeException(throwable), //description
                throwable);

        if(!isReleaseBuild) {
            throwable.printStackTrace();
        }
    }
    /**
     * Writes a dump for a handled exception and attributes it to the calling thread; unlike
     * uncaughtException, the process keeps running.
     */
    public static void reportException(Throwable e) {
        reportCrash(Thread.currentThread(), e);
    }
    /**
     * @return path to crash directory
     */
    private static String getCrashPath() {
        final File file = Environment.getExternalStorageDirectory();
        if(file == null) {
            return null;
        }
        return file.getAbsolutePath()
                +"/Android/data/net.syronix.metatrader4/files/crash/";
    }
    /**
     * @return application version code
     */
    public static int getVersionCode() {
        return appVersionCode;
    }

    /**
     * Return present stack trace for given {@exception Throwable}
     * @param throwable current throwable
     * @return stack trace
     */
    public static String getStackTraceString(final Throwable throwable, final boolean html) {
        StringWriter writer = null;
        String stackTrace = "";
        try {
            writer = new StringWriter();
            printThrowable(throwable, writer, html);
            stackTrace = writer.toString();
        } finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException ignore) {
                }
            }
        }
        return stackTrace;
    }

    /**
     * Print stack trace of given throwable and its causes
     * @param thr throwable to print
     * @param printWriter target writer
     * @param html print everything on one line separated by tabs
     */
    public static void printThrowable(Throwable thr, StringWriter printWriter, boolean html) {
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(printWriter);
            while (thr != null) {
                if(html) {
                    pw.print(thr);
                    pw.print("\t");
                }
                printStackElements(thr.getStackTrace(), pw, html);
                thr = thr.getCause();
                if(thr != null) {
                    if(html) {
                        pw.print("\t");
                    } else {
                        pw.print("\r\n");
                    }
                    pw.print("Caused by: ");
                    String str = thr.getMessage();
                    if(TextUtils.isEmpty(str)) {
                        str = thr.getClass().getCanonicalName();
                    }
                    pw.print(str);
                    if(!html)
                        pw.print("\r\n");
                }
            }
        } finally {
            // Closing pw also closes the passed StringWriter, which has no effect on a
            // StringWriter, so getStackTraceString can still read the text afterwards.
            if(pw != null)
                pw.close();
        }
    }

    /**
     * Prints each frame as an indented "at class.method(file:line)". An empty file name leaves
     * "(:line)", and frames without line data show the negative number the runtime reports.
     */
    private static void printStackElements(StackTraceElement[] elements, PrintWriter pw, boolean html) {
        for (StackTraceElement stackTraceElement : elements) {
            final String className = stackTraceElement.getClassName();

            pw.print("           at ");
            pw.print(className);
            pw.print(".");
            pw.print(stackTraceElement.getMethodName());
            pw.print("(");

            String filename = stackTraceElement.getFileName();
            if(!TextUtils.isEmpty(filename))
                pw.print(filename);
            pw.print(":");
            pw.print(stackTraceElement.getLineNumber());
            pw.print(")");
            if(html) {
                pw.print("\t");
            } else {
                pw.print("\r\n");
            }
        }
    }
    /**
     * Short summary: "<toString> at <top class>". For frames in net.syronix classes it appends
     * ":line", otherwise ".method()". A null exception gives "".
     */
    private static String describeException(final Throwable exception) {
        if(exception == null) {
            return "";
        }
        final StringBuilder builder = new StringBuilder(exception.toString());
        final StackTraceElement[] stackTraceElements = exception.getStackTrace();
        if(stackTraceElements.length > 0) {
            final String className = stackTraceElements[0].getClassName();
            builder.append(" at ");
            builder.append(className);
            if (className.startsWith("net.syronix")) {
                builder.append(":");
                builder.append(stackTraceElements[0].getLineNumber());
            } else {
                builder.append(".");
                builder.append(stackTraceElements[0].getMethodName());
                builder.append("()");
            }
        }
        return builder.toString();
    }

    /**
     * Compute the MD5 hash digest for given {@throwable Throwable} object. The computation algorithm
     * is using only the first elements of StacTrace
     * @param exception
     * @return hash digest
     */
    private static String computeCrashHash(final Throwable exception) {
        // The hash input joins the fixed program name, version code, SDK level, revision,
        // exception simple name and the top frame's class and method, separated by NUL. Messages
        // and line numbers are left out, so the same exception type thrown anywhere in one method
        // maps to the same dump file.
        final StringBuilder report = new StringBuilder("MetaTrader4Android");
        report.append('\0');
        report.append(appVersionCode);
        report.append('\0');
        report.append(Build.VERSION.SDK_INT);
        report.append('\0');
        report.append("3084");
        report.append('\0');

        final StackTraceElement[] stackTraceElements = exception.getStackTrace();
        report.append(exception.getClass().getSimpleName());
        report.append('\0');
        if(stackTraceElements.length > 0) {
            report.append(stackTraceElements[0].getClassName());
            report.append(stackTraceElements[0].getMethodName());
            report.append('\0');
        }

        byte[] digest = null;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        // getBytes uses the platform default charset. The 16-byte digest is formatted as 32
        // upper-case hex digits.
        digest = md5.digest(report.toString().getBytes());
        Formatter formatter = new Formatter();
        for(byte pos : digest) {
            formatter.format("%02X", pos);
        }
        return formatter.toString();
    }
    /**
     * getProperty is guarded because it may throw a SecurityException, in which case "unknown" is
     * kept; a missing property returns null instead.
     */
    private static String getOsArch() {
        String arch = "unknown";
        try {
            arch = System.getProperty("os.arch");
        } catch (Exception ignore) {
        }
        return arch;
    }
    /**
     * Kept for the next report written.
     */
    public static void setActivityName(String name) {
        activityName = name;

    }

    public static void setRenderMode(String render) {
        renderMode = render;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Journal calls are guarded against Errors, so that, for example, an OutOfMemoryError
        // while logging still lets the dump be written; getMessage may also pass null here.
        try {
            Journal.add("Crashed", throwable.getMessage());
        } catch (Error ignored) {}
        try {
            Journal.flush();
        } catch (Error ignored) {}
        reportCrash(thread, throwable);
        // Kills the app's own process once reportCrash has returned, so nothing after this handler
        // runs.
        Process.killProcess(Process.myPid());
    }
}
