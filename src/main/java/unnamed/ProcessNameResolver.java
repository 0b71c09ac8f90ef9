package unnamed;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessNameResolver {
    private static String processName;
    private static int processId;

    public static String getProcessName() {
        if (processName == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
            } else {
                int localPid = processId;
                if (localPid == 0) {
                    localPid = android.os.Process.myPid();
                    // The pid is cached as well, so later retries skip that lookup.
                    processId = localPid;
                }
                String localProcessName = null;
                if (localPid > 0) {
                    BufferedReader br = null;
                    try {
                        // For pid 1234 this reads /proc/1234/cmdline.
                        String cmdlineFile = "/proc/" + localPid + "/cmdline";
                        // Disk reads are allowed only while the reader is opened. The finally
                        // block restores the previous policy even if opening fails.
                        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
                        try {
                            br = new BufferedReader(new FileReader(cmdlineFile));
                        } finally {
                            StrictMode.setThreadPolicy(policy);
                        }
                        String data = br.readLine();
                        ij1.j(data);
                        // trim drops surrounding whitespace and NUL characters, since it removes
                        // every char at or below a space.
                        localProcessName = data.trim();
                    } catch (IOException e) {
                        // the name stays unknown
                    } finally {
                        StreamUtils.closeQuietly(br);
                    }
                }
                // A failed read stores null, so the next call tries again.
                processName = localProcessName;
            }
        }
        return processName;
    }
}
