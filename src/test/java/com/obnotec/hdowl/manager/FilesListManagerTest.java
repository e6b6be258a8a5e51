/*
 * Checks the FilesListManager singleton against real temporary folders: refreshLocalFiles turns
 * AppState.localFilePath into sorted name lists and the test expects a broadcast, while
 * addDevFiles turns the camera's list text into entries with URLs. The manager and the AppState
 * paths are static and shared between tests, so setUp points every path at fresh folders first.
 */
package com.obnotec.hdowl.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meltelin.un.tool.util.AppState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The files screen's lists: the local media folder and the camera's list text. */
@RunWith(RobolectricTestRunner.class)
public class FilesListManagerTest {

    /**
     * JUnit creates new folders for each test and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The same instance serves every test, so lists from earlier tests can remain; the camera test
     * clears its entries before adding.
     */
    private final FilesListManager manager = FilesListManager.getInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The manager needs a context to send the refresh broadcast that the first test checks.
        manager.setContext(app);
        AppState.localFilePath = tmp.newFolder("Media").getPath();
        AppState.devFilePath = tmp.newFolder("Cache").getPath();
        AppState.thumbPath = tmp.newFolder("Thumb").getPath();
    }

    /**
     * The contents are zeros; only the length matters, because getSize is compared with it.
     */
    private void write(String name, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(AppState.localFilePath, name));
        out.write(new byte[size]);
        out.close();
    }

    /**
     * The getters return raw lists whose items are FileInfo, so each item is cast.
     */
    private static List<String> names(List files) {
        List<String> names = new ArrayList<String>();
        for (Object file : files) {
            names.add(((FileInfo) file).getName());
        }
        return names;
    }

    @Test
    public void localFolderIsListedNewestNameFirstWithoutPartialDownloads() throws Exception {
        write("IMG_0001.jpg", 10);
        write("MOV_0003.mp4", 30);
        write("IMG_0002.jpg", 20);
        // The _DLTMP suffix marks an unfinished download, and the assertions expect it to be left
        // out of both lists.
        write("MOV_0004.mp4_DLTMP", 5);

        manager.refreshLocalFiles();

        // Names sort from last to first: MOV_0003 comes before IMG_0002 because 'M' is after 'I',
        // and IMG_0002 comes before IMG_0001.
        assertEquals(List.of("MOV_0003.mp4", "IMG_0002.jpg", "IMG_0001.jpg"), names(manager.getLocalFiles()));
        assertEquals(List.of("MOV_0003.mp4"), names(manager.getLocalVideos()));
        FileInfo first = (FileInfo) manager.getLocalFiles().get(0);
        assertEquals(30, first.getSize());
        // State 2 is what a file already in the local folder gets; the camera test expects 2 for a
        // photo that is there and 0 for a video that is not.
        assertEquals(2, first.getState());
        // Takes the last broadcast, because earlier steps may have sent others.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("refresh_list_filter_local", sent.getAction());

        // removeFile takes a bare name and updates both the full list and the video list.
        manager.removeFile("MOV_0003.mp4");
        assertEquals(List.of("IMG_0002.jpg", "IMG_0001.jpg"), names(manager.getLocalFiles()));
        assertTrue(manager.getLocalVideos().isEmpty());
    }

    @Test
    public void cameraListTextBecomesEntriesWithUrlsAndDownloadedState() throws Exception {
        // The device's IP address is what the URL of each camera entry is built from.
        AppState.currentDevice = new CCDevice("EPAI_TEST", "12345678", "");
        AppState.currentDevice.setIp("127.0.0.1");
        // With a local copy of this photo, its camera entry is expected to count as downloaded.
        write("IMG_0005.jpg", 10);
        manager.clearDevFiles();

        // The list text holds entries separated by ';', each a card path, then ':' and the size in
        // bytes; the trailing ';' must not produce an empty entry.
        manager.addDevFiles("/mnt/extsd/photo/IMG_0005.jpg:100;/mnt/extsd/video/MOV_0006.mp4:2048;");

        List files = manager.getDevFiles();
        assertEquals(List.of("IMG_0005.jpg", "MOV_0006.mp4"), names(files));
        FileInfo photo = (FileInfo) files.get(0);
        // The URL is http, the device IP and port 80, followed by the card path unchanged.
        assertEquals("http://127.0.0.1:80/mnt/extsd/photo/IMG_0005.jpg", photo.getUrl());
        assertEquals(2, photo.getState());
        FileInfo video = (FileInfo) files.get(1);
        assertEquals(2048, video.getSize());
        assertEquals(0, video.getState());
        assertEquals(List.of("MOV_0006.mp4"), names(manager.getDevVideos()));

        // Unlike removeFile, removeDevFile takes the full card path.
        manager.removeDevFile("/mnt/extsd/video/MOV_0006.mp4");
        assertEquals(List.of("IMG_0005.jpg"), names(manager.getDevFiles()));
        assertTrue(manager.getDevVideos().isEmpty());
    }
}
