package com.brimemex.infoview.calendar;

import static com.brimemex.infoview.calendar.CalendarFragmentTest.deviceFile;
import static com.brimemex.infoview.calendar.CalendarFragmentTest.goOffline;
import static com.brimemex.infoview.calendar.CalendarFragmentTest.launch;
import static com.brimemex.infoview.calendar.CalendarFragmentTest.list;
import static com.brimemex.infoview.calendar.CalendarFragmentTest.rowText;
import static com.brimemex.infoview.calendar.CalendarFragmentTest.serve;

import android.widget.ListView;

import calendarserver.CalendarServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in its host (see README): the stand-in calendar server with the file named by
 * -Dcalendar.json and MainActivity online, or, with -Dcalendar.offline=true, MainActivity offline
 * with the file placed where the page reads it; then prints the rows of the calendar list. Not a
 * test: Maven runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarRun {

    @Test
    public void run() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File calendarFile = new File(System.getProperty("calendar.json"));
        CalendarServer server = null;
        if (Boolean.getBoolean("calendar.offline")) {
            deviceFile().getParentFile().mkdirs();
            Files.copy(calendarFile.toPath(), deviceFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
            goOffline();
        } else {
            server = serve(calendarFile);
        }

        ListView list = list(launch());
        for (int position = 0; position < list.getCount(); position++)
            System.out.println(rowText(list, position));
        if (server != null)
            server.stop();
    }
}
