// Stand-in for the car video gateway, a server that commands other machines (the cars' video
// terminals). Written from the app's callers (DataService, BSJVideo, the bysk services): on its data
// port it answers the /v3/*.do commands DataService writes with JSON replies, and on its media port
// it streams what a car would send: H.264 video frames of a tiny synthetic picture and G.726 talkback
// audio, and keeps the talk a car hears from the app (heard). start() runs it on free ports of
// 127.0.0.1 and points the app's settings at it.
package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoGateway {

    private static boolean started;
    /** Streams issued by realMediaReq: media address -> {device, channel, "video" or "audio"}. */
    private static final Map<String, String[]> STREAMS = new ConcurrentHashMap<>();
    private static final AtomicInteger ISSUED = new AtomicInteger();
    /** The talk each car has heard from the app: device -> the uplink frames' bytes in order. */
    private static final Map<String, ByteArrayOutputStream> HEARD = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();
    /** Terminal numbers (the cars' account_id) of the backend's data; empty: any device is known. */
    private static Set<String> devices;

    private interface Task {
        void run() throws IOException;
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            ServerSocket data = new ServerSocket(0, 50, local);
            ServerSocket media = new ServerSocket(0, 50, local);
            accept(data, false);
            accept(media, true);
            System.setProperty("car.gateway.host", "127.0.0.1");
            System.setProperty("car.gateway.dataPort", String.valueOf(data.getLocalPort()));
            System.setProperty("car.gateway.videoPort", String.valueOf(media.getLocalPort()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    private static void accept(final ServerSocket server, final boolean media) {
        daemon(() -> {
            while (true) {
                Socket socket = server.accept();
                daemon(() -> {
                    try (Socket s = socket) {
                        if (media) {
                            serveMedia(s);
                        } else {
                            serveData(s);
                        }
                    }
                });
            }
        });
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException e) {
                // the connection ended
            }
        }, "VideoGateway");
        thread.setDaemon(true);
        thread.start();
    }

    // ---- data connection: "/v3/x.do?k=v&...;" commands, or 0x7E packets around one (talkback)

    private static void serveData(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        Set<String> tokens = new HashSet<>();
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == 0x7E && cmd.size() == 0) {
                command(packet(in), tokens, out);
            } else if (b == ';') {
                command(new String(cmd.toByteArray(), StandardCharsets.UTF_8), tokens, out);
                cmd.reset();
            } else {
                cmd.write(b);
            }
        }
    }

    /** The command in a packet (FormatUtil.generalPackage): unescaped, checked, from "/v3/" on. */
    private static String packet(InputStream in) throws IOException {
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != 0x7E) {
            if (b == -1) {
                throw new EOFException();
            }
            c.write(b == 0x7D ? 0x7C + in.read() : b);
        }
        byte[] p = c.toByteArray();
        int check = 0;
        for (int i = 0; i < p.length - 1; i++) {
            check ^= p[i];
        }
        int at = new String(p, StandardCharsets.ISO_8859_1).indexOf("/v3/");
        if (p.length == 0 || (byte) check != p[p.length - 1] || at < 0) {
            return "";
        }
        return new String(p, at, p.length - 1 - at, StandardCharsets.UTF_8);
    }

    private static void command(String text, Set<String> tokens, OutputStream out) throws IOException {
        int q = text.indexOf('?');
        String path = q < 0 ? text : text.substring(0, q);
        Map<String, String> p = new HashMap<>();
        for (String kv : q < 0 ? new String[0] : text.substring(q + 1).split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                p.put(kv.substring(0, e), kv.substring(e + 1));
            }
        }
        String device = p.get("device");
        String channel = p.get("channel");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("session", p.get("session"));
        if (path.equals("/v3/register.do")) {
            boolean ok = filled(p.get("token")) && filled(p.get("username")) && filled(p.get("userkey"));
            if (ok) {
                tokens.add(p.get("token"));
            }
            status(reply, ok ? 1 : 0, ok ? "" : "unknown user");
        } else if (!tokens.contains(p.get("token"))) {
            status(reply, 0, "not registered");
        } else if (path.equals("/v3/cmdReqHeart.do")) {
            status(reply, 1, "");
        } else if (!known(device)) {
            status(reply, 0, "device " + device + " not found");
        } else if (path.equals("/v3/realMediaReq.do")) {
            boolean talk = "2".equals(p.get("datatype"));
            String address = device + "_" + channel + "_" + ISSUED.incrementAndGet();
            STREAMS.put(address, new String[]{device, channel, talk ? "audio" : "video"});
            status(reply, 2, "");
            reply.put("media_address", Collections.singletonMap(talk ? "audio_address" : "video_address", address));
            if (talk) {
                // the stream is ready (2); then the car answers the talkback call (1)
                write(out, reply);
                status(reply, 1, "");
            }
        } else if (path.equals("/v3/realMediaCtrl.do")) {
            String ctrl = p.get("ctrlcmd");
            if ("0".equals(ctrl) || "4".equals(ctrl)) {
                STREAMS.values().removeIf(s -> s[0].equals(device) && s[1].equals(channel));
            }
            status(reply, 1, "");
        } else if (path.equals("/v3/devRecordQuery.do")) {
            status(reply, 1, "");
            reply.put("listFile", Collections.emptyList());
        } else if (path.equals("/v3/devRecReq.do") || path.equals("/v3/devRecCtrl.do")) {
            status(reply, 0, "no recording");
        } else {
            status(reply, 0, "unknown command " + path);
        }
        write(out, reply);
    }

    /** What the car (terminal number) has heard of the app's talk so far. */
    public static byte[] heard(String device) {
        ByteArrayOutputStream heard = HEARD.get(device);
        return heard == null ? new byte[0] : heard.toByteArray();
    }

    private static void status(Map<String, Object> reply, int status, String info) {
        reply.put("status", status);
        reply.put("info", info);
    }

    private static void write(OutputStream out, Map<String, Object> reply) throws IOException {
        out.write(GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static boolean filled(String s) {
        return s != null && !s.isEmpty();
    }

    private static synchronized boolean known(String device) {
        if (devices == null) {
            devices = new HashSet<>();
            File file = new File("stubs/backend/data.json");
            if (file.isFile()) {
                try {
                    collect(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    // unreadable: any device is known
                }
            }
        }
        return filled(device) && (devices.isEmpty() || devices.contains(device));
    }

    private static void collect(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collect(x);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getKey().equals("account_id") && m.getValue().isJsonPrimitive()) {
                    devices.add(m.getValue().getAsString());
                } else {
                    collect(m.getValue());
                }
            }
        }
    }

    // ---- media connection: the client names a stream as "address;", then frames flow, each a
    // 4-byte big-endian length and the bytes: video 2 frames/s, talkback audio 20 ms frames.

    private static void serveMedia(Socket socket) throws IOException {
        final InputStream in = socket.getInputStream();
        ByteArrayOutputStream name = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != ';') {
            if (b == -1) {
                return;
            }
            name.write(b);
        }
        String address = new String(name.toByteArray(), StandardCharsets.UTF_8);
        String[] stream = STREAMS.get(address);
        if (stream == null) {
            return;
        }
        boolean audio = stream[2].equals("audio");
        if (audio) {
            // the client's recorded talk frames go to the car: read them in their framing
            ByteArrayOutputStream heard = HEARD.computeIfAbsent(stream[0], d -> new ByteArrayOutputStream());
            daemon(() -> {
                DataInputStream talk = new DataInputStream(in);
                while (true) {
                    byte[] frame = new byte[talk.readInt()];
                    talk.readFully(frame);
                    heard.write(frame, 0, frame.length);
                }
            });
        }
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        int channel = Integer.parseInt(stream[1]);
        for (int n = 0; STREAMS.containsKey(address); n++) {
            byte[] frame = audio ? tone(n) : h264(n, channel);
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
            try {
                Thread.sleep(audio ? 20 : 500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** 20 ms of G.726 32 kbit/s codes (two a byte, low nibble first): steps of +-3 that swing at 400 Hz. */
    private static byte[] tone(int n) {
        byte[] frame = new byte[80];
        for (int i = 0; i < 160; i++) {
            int code = ((n * 160 + i) / 10) % 2 == 0 ? 0x3 : 0xC;
            frame[i / 2] |= code << (i % 2 * 4);
        }
        return frame;
    }

    /**
     * One H.264 access unit (Annex B): SPS, PPS and an IDR picture of 16x16 pixels in one I_PCM
     * macroblock, whose luma pattern moves with the frame number and whose colour tells the channel.
     */
    private static byte[] h264(int n, int channel) {
        ByteArrayOutputStream au = new ByteArrayOutputStream();
        // SPS: Baseline, level 1.0, frame_num and POC lsb of 4 bits, 1 reference frame, 1x1 macroblocks
        new Bits().u(8, 66).u(8, 0xC0).u(8, 10).ue(0).ue(0).ue(0).ue(0).ue(1).u(1, 0)
                .ue(0).ue(0).u(1, 1).u(1, 1).u(1, 0).u(1, 0).nal(0x67, au);
        // PPS: CAVLC, one slice group, one reference, QP 26, no deblocking control
        new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
                .ue(0).ue(0).ue(0).u(1, 0).u(1, 0).u(1, 0).nal(0x68, au);
        // IDR slice: I slice, frame_num 0, idr_pic_id alternating, POC 0, QP delta 0; mb_type I_PCM
        Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(n % 2).u(4, 0).u(1, 0).u(1, 0).ue(0).ue(25).align();
        for (int i = 0; i < 256; i++) {
            slice.u(8, 16 + ((i % 16 + i / 16 + n) * 13) % 220);
        }
        for (int i = 0; i < 64; i++) {
            slice.u(8, 64 + 64 * (channel % 3));
        }
        for (int i = 0; i < 64; i++) {
            slice.u(8, 192 - 64 * (channel % 3));
        }
        slice.nal(0x65, au);
        return au.toByteArray();
    }

    /** An RBSP bit writer. */
    private static final class Bits {
        private final ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        private int cur;
        private int count;

        Bits u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = cur << 1 | (v >> i & 1);
                if (++count == 8) {
                    rbsp.write(cur);
                    cur = 0;
                    count = 0;
                }
            }
            return this;
        }

        /** Exp-Golomb ue(v); se(0) is the same "1". */
        Bits ue(int v) {
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(len - 1, 0).u(len, v + 1);
        }

        Bits align() {
            while (count != 0) {
                u(1, 0);
            }
            return this;
        }

        /** Adds the stop bit, then writes start code, NAL header and the bytes with emulation prevention. */
        void nal(int header, ByteArrayOutputStream out) {
            u(1, 1).align();
            out.write(0);
            out.write(0);
            out.write(0);
            out.write(1);
            out.write(header);
            int zeros = 0;
            for (byte x : rbsp.toByteArray()) {
                if (zeros >= 2 && (x & 0xFF) <= 3) {
                    out.write(3);
                    zeros = 0;
                }
                out.write(x);
                zeros = x == 0 ? zeros + 1 : 0;
            }
        }
    }
}
