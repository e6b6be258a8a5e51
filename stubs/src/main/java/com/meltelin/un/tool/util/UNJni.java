/*
 * Stand-in for the camera SDK's native library (JNI into libUNTool) and the Wi-Fi camera behind
 * it. It keeps the camera's state and computes its answers: settings, a TF card that is a folder
 * of files, recording, battery, sessions, video frames, received audio, and an HTTP server that
 * serves the card's files. Settings (system properties): unjni.host (127.0.0.1), unjni.http.port
 * (80), unjni.card (<tmp>/hdowl-card; made with a sample photo and video when missing at start;
 * moving it away while the camera runs removes the card, putting it back inserts it), unjni.card.size
 * (8 GiB), unjni.uid, unjni.password (12345), unjni.battery (80), unjni.charging (0).
 */
package com.meltelin.un.tool.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

public class UNJni {

    private static final String TAG = "UNJni";
    private static final String CARD_ROOT = "/mnt/extsd";
    private static final int FPS = 10;
    /** The set requests, in the order of the configuration's fields (NetConfig). */
    private static final int[] SETTING_TYPES = { 40961, 40963, 40965, 40967, 40969, 40973, 40989, 40993,
            41026, 41028, 41034, 41036, 41038, 41040, 41042, 41046, 41048 };

    private static DataCallback callback;
    private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private static int nextSid = 1;
    private static final int[] config = { 1, 3, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 1, 1, 0, 0, 1, 1, 1 };
    private static long clockOffset = 0L;
    private static long recordStart = -1L;
    private static boolean cardPresent;
    private static Thread camera;
    private static ServerSocket server;
    private static List<byte[]> liveFrames;

    private static class Session {
        final int sid;
        boolean video;
        List<byte[]> playback;
        int frame;
        boolean paused;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();

        Session(int sid) {
            this.sid = sid;
        }
    }

    public static synchronized void jni_hdInit(DataCallback cb) {
        callback = cb;
        File card = cardDir();
        if (!card.exists()) {
            makeSampleCard(card);
        }
        cardPresent = card.isDirectory();
        startServer();
        if (camera == null) {
            camera = new Thread(new Runnable() {
                public void run() {
                    tickLoop();
                }
            }, "camera");
            camera.setDaemon(true);
            camera.start();
        }
    }

    public static synchronized void jni_hdDeinit() {
        callback = null;
        sessions.clear();
    }

    /** Answers 12322 with one 84-byte entry: uid, the camera's address, the HTTP port. */
    public static synchronized void jni_hdSearchDevice() {
        ByteBuffer entry = le(84);
        entry.put(Arrays.copyOf(prop("unjni.uid", "EPAI0001HDOWL").getBytes(), 64));
        entry.put(Arrays.copyOf(host().getBytes(), 16));
        entry.putShort((short) Integer.parseInt(prop("unjni.http.port", "80")));
        reply(-1, 12322, entry.array());
    }

    /** Opens a session (12289) when the uid and password match, otherwise 12290. */
    public static synchronized void jni_hdConnectDevice(String uid, String password) {
        if (prop("unjni.uid", "EPAI0001HDOWL").equals(uid) && prop("unjni.password", "12345").equals(password)) {
            Session session = new Session(nextSid++);
            sessions.put(session.sid, session);
            reply(session.sid, 12289, new byte[0]);
        } else {
            reply(-1, 12290, new byte[0]);
        }
    }

    public static synchronized void jni_hdDisconnectDevice(int sid) {
        sessions.remove(sid);
    }

    public static synchronized void jni_hdStartVideo(int sid) {
        Session session = sessions.get(sid);
        if (session != null) {
            session.video = true;
        }
    }

    public static synchronized void jni_hdStopVideo(int sid) {
        Session session = sessions.get(sid);
        if (session != null && session.video) {
            session.video = false;
            session.playback = null;
            frame(new byte[0]);
        }
    }

    /** Keeps the talk-back audio the session sends; answers 0, or -1 without that session. */
    public static synchronized int jni_hdSendAudioData(int sid, byte[] data, int len, byte[] msgBuf, int msgLen,
            DataCallback cb) {
        Session session = sessions.get(sid);
        if (session == null) {
            return -1;
        }
        session.audio.write(data, 0, len);
        return 0;
    }

    /** The audio received on a session so far. */
    public static synchronized byte[] getReceivedAudio(int sid) {
        Session session = sessions.get(sid);
        return session == null ? new byte[0] : session.audio.toByteArray();
    }

    /**
     * Makes the camera send a notice to every session: 8196 or 41057 disconnect (the sessions
     * close), 41058 format request, 41056 prompt code, 41061 battery change.
     */
    public static synchronized void notice(int type, int value) {
        for (Integer sid : new ArrayList<Integer>(sessions.keySet())) {
            reply(sid, type, le(4).putInt(value).array());
        }
        if (type == 8196 || type == 41057) {
            sessions.clear();
        }
    }

    public static synchronized void jni_hdSendIOCtrl(int sid, int type, byte[] data, int len) {
        Session session = sessions.get(sid);
        if (session == null) {
            DebugLog.log(3, TAG, "no session " + sid + " for " + type);
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(data == null ? new byte[0] : data, 0, len).order(ByteOrder.LITTLE_ENDIAN);
        File card = cardDir();
        switch (type) {
            case 41002: {
                long total = cardPresent ? Long.parseLong(prop("unjni.card.size", "8589934592")) : 0L;
                long remain = cardPresent ? Math.max(0L, total - used(card)) : 0L;
                reply(sid, 41003, le(16).putLong(remain).putLong(total).array());
                break;
            }
            case 41012: {
                ByteBuffer out = le(19 * 4 + 32);
                for (int value : config) {
                    out.putInt(value);
                }
                out.put(Arrays.copyOf("V1.0.0".getBytes(), 32));
                reply(sid, 41013, out.array());
                break;
            }
            case 40977: {
                int second = in.getInt(), minute = in.getInt(), hour = in.getInt();
                int day = in.getInt(), month = in.getInt(), year = in.getInt();
                try {
                    Date date = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.US)
                            .parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
                    clockOffset = date.getTime() - System.currentTimeMillis();
                    reply(sid, 40978, le(4).putInt(0).array());
                } catch (java.text.ParseException e) {
                    reply(sid, 40978, le(4).putInt(-1).array());
                }
                break;
            }
            case 40991:
                if (cardPresent) {
                    delete(card);
                    new File(card, "photo").mkdirs();
                    new File(card, "video").mkdirs();
                }
                reply(sid, 40992, le(4).putInt(cardPresent ? 0 : -1).array());
                break;
            case 41016: {
                int result = 2;
                if (cardPresent && free(card) > 0) {
                    write(newFile(card, "photo/IMG_", ".jpg"), jpeg(320, 240, 0));
                    result = 1;
                }
                reply(sid, 41017, le(4).putInt(result).array());
                break;
            }
            case 41018: {
                int on = in.getInt();
                if (!cardPresent || free(card) <= 0) {
                    reply(sid, 41019, le(8).putInt(1).putInt(0).array());
                } else if (on == 1) {
                    recordStart = System.currentTimeMillis();
                    reply(sid, 41019, le(8).putInt(0).putInt(1).array());
                } else {
                    if (recordStart >= 0) {
                        int frames = (int) Math.max(FPS, (System.currentTimeMillis() - recordStart) * FPS / 1000);
                        write(newFile(card, "video/VID_", ".mp4"), video(Math.min(frames, 600)));
                        recordStart = -1L;
                    }
                    reply(sid, 41019, le(8).putInt(0).putInt(0).array());
                }
                break;
            }
            case 41054: {
                int level = Integer.parseInt(prop("unjni.battery", "80"));
                reply(sid, 41055, le(8).putInt(level).putInt(Integer.parseInt(prop("unjni.charging", "0"))).array());
                break;
            }
            case 40997:
                sendFileList(sid, in.getInt(), in.getInt());
                break;
            case 41004: {
                String path = text(data, 0, 256);
                File file = cardFile(path);
                boolean deleted = file != null && file.isFile() && file.delete();
                reply(sid, 41005, pathReply(path, deleted ? 0 : -1));
                break;
            }
            case 41032: {
                String path = text(data, 0, 256);
                File file = cardFile(path);
                String name = path.substring(path.lastIndexOf('/') + 1);
                int dot = name.lastIndexOf('.');
                String thumb = CARD_ROOT + "/video/.thumb/" + (dot < 0 ? name : name.substring(0, dot)) + ".jpg.bmp";
                if (file != null && file.isFile()) {
                    List<byte[]> frames = frames(read(file));
                    write(cardFile(thumb), frames.isEmpty() ? jpeg(160, 120, 0) : frames.get(0));
                    reply(sid, 41033, pathReply(thumb, 0));
                } else {
                    reply(sid, 41033, pathReply(thumb, -1));
                }
                break;
            }
            case 40999:
                playback(session, in.getInt(), in.getInt(), text(data, 8, 256));
                break;
            default:
                int index = Arrays.binarySearch(SETTING_TYPES, type);
                if (index >= 0) {
                    config[index] = in.getInt();
                }
                reply(sid, type + 1, le(4).putInt(0).array());
                break;
        }
    }

    /** Sends the card's files (newest first) from index on, count of them, as "path:size;" text in 40998 parts. */
    private static void sendFileList(int sid, int index, int count) {
        List<File> files = new ArrayList<File>();
        if (cardPresent) {
            for (String dir : new String[] { "photo", "video" }) {
                File[] list = new File(cardDir(), dir).listFiles();
                if (list != null) {
                    for (File file : list) {
                        if (file.isFile()) {
                            files.add(file);
                        }
                    }
                }
            }
        }
        java.util.Collections.sort(files, new java.util.Comparator<File>() {
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        for (int i = index; i < Math.min(files.size(), index + count); i++) {
            File file = files.get(i);
            String entry = CARD_ROOT + "/" + file.getParentFile().getName() + "/" + file.getName() + ":" + file.length() + ";";
            if (part.length() + entry.length() > 1016) {
                parts.add(part.toString());
                part.setLength(0);
            }
            part.append(entry);
        }
        if (part.length() > 0) {
            parts.add(part.toString());
        }
        if (parts.isEmpty()) {
            reply(sid, 40998, le(1024).putInt(0).putInt(0).array());
        }
        for (int i = 0; i < parts.size(); i++) {
            reply(sid, 40998, le(1024).putInt(parts.size()).putInt(i).put(parts.get(i).getBytes()).array());
        }
    }

    /** 40999: 1 start, 2 seek (seconds), 3 pause, 4 resume, 6 stop; answers 41000 (sub, result, time). */
    private static void playback(Session session, int sub, int position, String path) {
        int result = 0;
        int time = 0;
        switch (sub) {
            case 1:
            case 2:
                File file = cardFile(path);
                if (file == null || !file.isFile()) {
                    result = -1;
                    break;
                }
                if (sub == 1 || session.playback == null) {
                    session.playback = frames(read(file));
                }
                session.frame = Math.min(position * FPS, session.playback.size());
                session.paused = false;
                time = session.playback.size() / FPS;
                break;
            case 3:
            case 4:
                session.paused = sub == 3;
                result = session.playback == null ? -1 : 0;
                break;
            case 6:
                session.playback = null;
                break;
            default:
                break;
        }
        reply(session.sid, 41000, le(12).putInt(sub).putInt(result).putInt(time).array());
    }

    /** Every 100 ms: a frame to each playing session, and each second the card's presence. */
    private static void tickLoop() {
        int tick = 0;
        while (true) {
            try {
                Thread.sleep(1000 / FPS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (UNJni.class) {
                if (callback == null) {
                    continue;
                }
                if (++tick % FPS == 0 && cardPresent != cardDir().isDirectory()) {
                    cardPresent = !cardPresent;
                    notice(cardPresent ? 41050 : 41051, 0);
                }
                for (Session session : sessions.values()) {
                    if (!session.video) {
                        continue;
                    }
                    if (session.playback == null) {
                        if (liveFrames == null) {
                            liveFrames = new ArrayList<byte[]>();
                            for (int i = 0; i < FPS; i++) {
                                liveFrames.add(jpeg(160, 120, i));
                            }
                        }
                        frame(liveFrames.get(tick % liveFrames.size()));
                    } else if (!session.paused && session.frame < session.playback.size()) {
                        frame(session.playback.get(session.frame++));
                        if (session.frame == session.playback.size()) {
                            reply(session.sid, 41000, le(12).putInt(5).putInt(0).putInt(0).array());
                            session.playback = null;
                            session.video = false;
                            frame(new byte[0]);
                        }
                    }
                }
            }
        }
    }

    // ----- HTTP server of the card's files -----

    private static void startServer() {
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket(Integer.parseInt(prop("unjni.http.port", "80")), 8, InetAddress.getByName(host()));
        } catch (IOException e) {
            DebugLog.log(3, TAG, "HTTP server not started: " + e);
            return;
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "camera-http").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "camera-http-accept");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line = reader.readLine();
            for (String header = line; header != null && !"".equals(header); header = reader.readLine()) {
                DebugLog.log(0, TAG, "HTTP " + header);
            }
            OutputStream out = socket.getOutputStream();
            String[] request = line == null ? new String[0] : line.split(" ");
            File file = request.length > 1 ? cardFile(URLDecoder.decode(request[1].split("\\?")[0], "UTF-8")) : null;
            if (file == null || !file.isFile() || !cardPresent) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            } else {
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                        + file.length() + "\r\nConnection: close\r\n\r\n").getBytes());
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            out.flush();
            socket.close();
        } catch (IOException e) {
            DebugLog.log(3, TAG, "HTTP " + e);
        }
    }

    // ----- card, frames, bytes -----

    private static String prop(String key, String def) {
        return System.getProperty(key, def);
    }

    private static String host() {
        return prop("unjni.host", "127.0.0.1");
    }

    private static File cardDir() {
        return new File(prop("unjni.card", new File(System.getProperty("java.io.tmpdir"), "hdowl-card").getPath()));
    }

    /** The card file of a camera path such as /mnt/extsd/photo/a.jpg (repeated slashes allowed). */
    private static File cardFile(String path) {
        String clean = path.replaceAll("/+", "/");
        if (!clean.startsWith(CARD_ROOT + "/") || clean.contains("/../")) {
            return null;
        }
        return new File(cardDir(), clean.substring(CARD_ROOT.length() + 1));
    }

    private static void makeSampleCard(File card) {
        new File(card, "photo").mkdirs();
        new File(card, "video").mkdirs();
        write(new File(card, "photo/IMG_20260101_120000.jpg"), jpeg(320, 240, 3));
        write(new File(card, "video/VID_20260101_120500.mp4"), video(3 * FPS));
    }

    private static long used(File dir) {
        long size = 0L;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? used(file) : file.length();
            }
        }
        return size;
    }

    private static long free(File card) {
        return Long.parseLong(prop("unjni.card.size", "8589934592")) - used(card);
    }

    private static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    delete(file);
                }
                file.delete();
            }
        }
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis() + clockOffset));
    }

    /** A new card file named by the camera's clock, numbered when that second has one already. */
    private static File newFile(File card, String prefix, String suffix) {
        String name = prefix + stamp();
        File file = new File(card, name + suffix);
        for (int n = 1; file.exists(); n++) {
            file = new File(card, name + "_" + n + suffix);
        }
        return file;
    }

    /** A small JPEG picture whose bar moves with n. */
    private static byte[] jpeg(int width, int height, int n) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(30, 90, 140));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.ORANGE);
        g.fillRect((n % FPS) * width / FPS, 0, width / FPS, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            DebugLog.log(3, TAG, "jpeg " + e);
        }
        return out.toByteArray();
    }

    /** The stand-in's video file: JPEG frames back to back, FPS a second. */
    private static byte[] video(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            byte[] frame = jpeg(160, 120, i);
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** Splits a video file at its JPEG start markers. */
    private static List<byte[]> frames(byte[] data) {
        List<byte[]> frames = new ArrayList<byte[]>();
        int start = -1;
        for (int i = 0; i + 2 < data.length; i++) {
            if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8 && (data[i + 2] & 0xff) == 0xff) {
                if (start >= 0) {
                    frames.add(Arrays.copyOfRange(data, start, i));
                }
                start = i;
            }
        }
        if (start >= 0) {
            frames.add(Arrays.copyOfRange(data, start, data.length));
        }
        return frames;
    }

    private static byte[] read(File file) {
        try {
            byte[] data = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);
            int done = 0;
            while (done < data.length) {
                done += in.read(data, done, data.length - done);
            }
            in.close();
            return data;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static void write(File file, byte[] data) {
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            DebugLog.log(3, TAG, "write " + file + " " + e);
        }
    }

    private static String text(byte[] data, int offset, int max) {
        if (data == null || data.length <= offset) {
            return "";
        }
        return new String(data, offset, Math.min(max, data.length - offset)).trim();
    }

    private static byte[] pathReply(String path, int result) {
        return le(260).put(Arrays.copyOf(path.getBytes(), 256)).putInt(result).array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void reply(int sid, int type, byte[] data) {
        if (callback != null) {
            byte[] uid = prop("unjni.uid", "EPAI0001HDOWL").getBytes();
            byte[] head = le(4 + uid.length).putInt(sid).put(uid).array();
            callback.onDataReceived(type, data, data.length, head, head.length);
        }
    }

    private static void frame(byte[] data) {
        if (callback != null) {
            callback.onDataReceived(0, data, data.length, null, 0);
        }
    }
}
