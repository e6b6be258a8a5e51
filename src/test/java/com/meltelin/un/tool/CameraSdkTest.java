/*
 * Runs the SDK client against a UNService instance inside Robolectric. Each test binds that
 * service to the client returned by getInstance, and every reply the ResultCallback delivers goes
 * into a list that await polls while idling the main looper. The directory named by the unjni.card
 * property holds photo and video folders, whose files the tests read to check the capacity,
 * listing and download replies. The audio and reconnection tests also use UNJni, Robolectric
 * shadows and the client's private connection field.
 */
package com.meltelin.un.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.meltelin.un.tool.audio.AudioRecorder;
import com.meltelin.un.tool.download.DownloadListener;
import com.meltelin.un.tool.download.DownloadManager;
import com.meltelin.un.tool.download.DownloadTask;
import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.service.UNService;
import com.meltelin.un.tool.util.FileListResponse;
import com.meltelin.un.tool.util.IntPairPacket;
import com.meltelin.un.tool.util.LanSearchDevice;
import com.meltelin.un.tool.util.NetConfig;
import com.meltelin.un.tool.util.ResultCallback;
import com.meltelin.un.tool.util.TfCapacity;
import com.meltelin.un.tool.util.UNJni;
import com.meltelin.un.tool.util.UnToolClient;
import com.obnotec.hdowl.manager.CCDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/** The camera SDK against the stand-in camera, through UnToolClient and a bound UNService. */
@RunWith(RobolectricTestRunner.class)
public class CameraSdkTest {

    private static File card;
    private final List<IoCtrlReply> replies = new ArrayList<IoCtrlReply>();
    private UNService service;
    private UnToolClient client;

    @BeforeClass
    public static void makeCard() throws Exception {
        card = Files.createTempDirectory("card").toFile();
        // Only the unique path is kept: the new directory is deleted before the property hands the
        // path on.
        card.delete();
        System.setProperty("unjni.card", card.getPath());
    }

    @AfterClass
    public static void removeCard() {
        System.clearProperty("unjni.card");
        // Files go first because File.delete cannot remove a non-empty directory.
        for (String dir : new String[] { "photo", "video" }) {
            for (File file : new File(card, dir).listFiles()) {
                file.delete();
            }
            new File(card, dir).delete();
        }
        card.delete();
    }

    @Before
    public void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(UNService.class).create().get();
        // Makes bindService for UNService return this instance's binder, so the client and the
        // test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UNService.class),
                service.onBind(new Intent(app, UNService.class)));
        // Init and the callback are set again for each test on the instance getInstance returns.
        client = UnToolClient.getInstance();
        client.init(app);
        client.setResultCallback(new ResultCallback() {
            public void onResult(IoCtrlReply reply) {
                replies.add(reply);
            }
        });
        // Runs the main-thread work the bind queued before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IoCtrlReply await(int type) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 seconds; each round idles the main looper so
        // callbacks posted there run and fill replies.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (IoCtrlReply reply : replies) {
                if (reply.getIOCtrlType() == type) {
                    // Removing the matched reply makes a later await of the same type wait for a
                    // new one. Returning at once keeps the removal from disturbing the loop over
                    // the list.
                    replies.remove(reply);
                    return reply;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no reply " + type);
    }

    private int connect() throws InterruptedException {
        client.searchDevice();
        LanSearchDevice found = new LanSearchDevice(await(12322).getData(), 0);
        // The password comes from a CCDevice built from these values.
        client.connectDevice(new String(found.uid).trim(), new CCDevice("EPAI_1", "", "").getPassword());
        return await(12289).getSid();
    }

    private List<String> cardListing(int sid) throws InterruptedException {
        client.sendIOCtrlMsg(new IoCtrlMessage(sid, 40997, IntPairPacket.pack(0, 10), IntPairPacket.getPacketSize()));
        StringBuilder text = new StringBuilder();
        FileListResponse part;
        // Pages are read until the one whose currentIndex is totalCount - 1, so a 3-page listing
        // reads indexes 0, 1 and 2. The joined text is split on ';' into path:size entries.
        do {
            part = new FileListResponse(await(40998).getData());
            text.append(new String(part.filelist).trim());
        } while (part.currentIndex != part.totalCount - 1);
        return Arrays.asList(text.toString().split(";"));
    }

    @Test
    public void searchFindsTheCameraAndConnectChecksThePassword() throws Exception {
        client.searchDevice();
        LanSearchDevice found = new LanSearchDevice(await(12322).getData(), 0);
        assertEquals("127.0.0.1", new String(found.ip).trim());
        String uid = new String(found.uid).trim();
        client.connectDevice(uid, new CCDevice("EPAI_1", "", "").getPassword());
        assertTrue(await(12289).getSid() > 0);
        // Another password must bring reply 12290; await throws if it never arrives, which fails
        // the test.
        client.connectDevice(uid, "54321");
        await(12290);
    }

    @Test
    public void configurationAndCardCapacity() throws Exception {
        int sid = connect();
        client.sendIOCtrlMsg(new IoCtrlMessage(sid, 41012, null, 0));
        NetConfig config = new NetConfig(await(41013).getData());
        assertEquals("V1.0.0", new String(config.firmwareVersion, "UTF-8").trim());
        client.sendIOCtrlMsg(new IoCtrlMessage(sid, 41002, new byte[4], 4));
        TfCapacity capacity = new TfCapacity(await(41003).getData());
        long used = 0;
        for (String dir : new String[] { "photo", "video" }) {
            for (File file : new File(card, dir).listFiles()) {
                used += file.length();
            }
        }
        // 8L << 30 is 8589934592 bytes, so with three 1000-byte files on the card, remain must be
        // 8589931592.
        assertEquals(8L << 30, capacity.total);
        assertEquals(capacity.total - used, capacity.remain);
    }

    @Test
    public void fileListNamesTheCardFiles() throws Exception {
        TreeSet<String> expected = new TreeSet<String>();
        for (String dir : new String[] { "photo", "video" }) {
            for (File file : new File(card, dir).listFiles()) {
                // Entries name camera-side paths under /mnt/extsd/, with the file's byte length
                // after a colon.
                expected.add("/mnt/extsd/" + dir + "/" + file.getName() + ":" + file.length());
            }
        }
        // Comparing sets ignores the order and any repeated entries.
        assertEquals(expected, new TreeSet<String>(cardListing(connect())));
    }

    @Test
    public void downloadManagerFetchesACardFileOverHttp() throws Exception {
        String[] entry = cardListing(connect()).get(0).split(":");
        File target = Files.createTempDirectory("media").toFile();
        final String name = entry[0].substring(entry[0].lastIndexOf('/') + 1);
        final List<String> events = new ArrayList<String>();
        // Events for other file names are recorded as other and dropped before the checks, so only
        // this file's sequence is compared.
        DownloadManager.getInstance().setListener(new DownloadListener() {
            public void onDownloadStart(String filename) {
                events.add(filename.equals(name) ? "start" : "other");
            }
            public void onDownloadProgress(String filename, float percent) {
                events.add(filename.equals(name) ? "progress " + percent : "other");
            }
            public void onDownloadSpeed(String filename, long speed) {
            }
            public void onDownloadComplete(String filename) {
                events.add(filename.equals(name) ? "complete" : "other");
            }
            public void onDownloadFailed(String filename) {
                events.add(filename.equals(name) ? "failed" : "other");
            }
            public void onDownloadCancelled(String filename) {
                events.add(filename.equals(name) ? "cancelled" : "other");
            }
        });
        // The port comes from unjni.http.port (80 if unset), and the listing's size is passed as
        // the expected length.
        DownloadManager.getInstance().addTask(new DownloadTask(name, "http://127.0.0.1:" + System.getProperty("unjni.http.port", "80") + entry[0],
                target.getPath(), Long.parseLong(entry[1])));
        for (int i = 0; i < 3000 && !events.contains("complete") && !events.contains("failed"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        events.removeAll(Arrays.asList("other"));
        assertEquals("start", events.get(0));
        // Progress is a fraction, so the last two events must be a full 1.0 and then complete.
        assertEquals(Arrays.asList("progress 1.0", "complete"), events.subList(events.size() - 2, events.size()));
        // The camera path maps to the card by dropping the /mnt/extsd/ prefix, and the download
        // must match that file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(card, entry[0].substring("/mnt/extsd/".length())).toPath()),
                Files.readAllBytes(new File(target, name).toPath()));
        new File(target, name).delete();
        target.delete();
    }

    @Test
    public void talkBackSendsMicrophoneFramesToTheSession() throws Exception {
        int sid = connect();
        // Every microphone read fills the buffer with the byte 7.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
        AudioRecorder recorder = new AudioRecorder(service, sid);
        recorder.start();
        // Waits up to about 30 seconds for three 320-byte frames to reach the session.
        for (int i = 0; i < 3000 && UNJni.getReceivedAudio(sid).length < 3 * 320; i++) {
            Thread.sleep(10);
        }
        recorder.stop();
        byte[] audio = UNJni.getReceivedAudio(sid);
        assertTrue(audio.length >= 3 * 320);
        // The received length must be a whole number of 320-byte frames, and the last byte shows
        // the data came from the microphone source.
        assertEquals(0, audio.length % 320);
        assertEquals(7, audio[audio.length - 1]);

        // Stopped before its thread reaches the loop, the recorder still ends.
        recorder.start();
        recorder.stop();
        // The recorder counts as ended once no thread has an AudioRecorder frame on its stack.
        for (int i = 0; i < 3000 && recorderRunning(); i++) {
            Thread.sleep(10);
        }
        assertTrue(!recorderRunning());
    }

    private static boolean recorderRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement element : stack) {
                if (element.getClassName().equals(AudioRecorder.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void reconnectedServiceGetsANewRegistrationAndTheRequests() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, UNService.class);
        // The client's private ServiceConnection is fetched so the test can drive disconnect and
        // reconnect itself.
        ServiceConnection connection = ReflectionHelpers.getField(client, "connection");
        final List<Integer> received = new ArrayList<Integer>();
        // This Messenger plays the restarted service and records each message code it gets.
        Messenger restarted = new Messenger(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        connection.onServiceDisconnected(name);
        connection.onServiceConnected(name, restarted.getBinder());
        client.searchDevice();
        shadowOf(Looper.getMainLooper()).idle();
        // After reconnecting, the client must register first and then send the search, and nothing
        // else.
        assertEquals(Arrays.asList(UNService.MSG_REGISTER, UNService.MSG_SEARCH), received);
        // The real service's binder is connected again so the shared client works for the tests
        // that follow.
        connection.onServiceDisconnected(name);
        connection.onServiceConnected(name, service.onBind(new Intent(app, UNService.class)));
    }
}
