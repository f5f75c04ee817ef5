/*
 * Stand-in for the geolocation server the app opens a socket.io channel to (conf_pritalia_websocket_host,
 * "?customerId=<id>"), which no registry serves: a small loopback server speaking socket.io v2 packets
 * over Engine.IO v3 on a plain WebSocket (RFC 6455), the only transport the app uses. It keeps the
 * latest "position" each customer sent and sends "contact-positions" (a JSON string
 * {"positions":[{"userId":..,"position":{x,y,z,..}}]}) to the customer's contacts: the customers who
 * follow one of the events the customer follows.
 */
package com.pritalia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

final class PositionSocket {

    private static final Logger LOGGER = Logger.getLogger(PositionSocket.class.getName());
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int TEXT = 0x1, CLOSE = 0x8, PING = 0x9, PONG = 0xA;

    private final MallBackend mBackend;
    private final Function<String, Set<String>> mContacts;
    private final Map<String, JsonObject> mPositions = new ConcurrentHashMap<>();
    private final Set<Connection> mConnections = ConcurrentHashMap.newKeySet();
    private ServerSocket mServer;
    private Thread mAcceptor;

    PositionSocket(MallBackend backend, Function<String, Set<String>> contacts) {
        mBackend = backend;
        mContacts = contacts;
    }

    void start(int port) throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        mAcceptor = daemon("position-socket", () -> {
            while (!mServer.isClosed()) {
                try {
                    Connection connection = new Connection(mServer.accept());
                    daemon("position-socket-client", connection::run);
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    int getPort() {
        return mServer.getLocalPort();
    }

    void stop() {
        if (mServer == null) {
            return;
        }
        try {
            mServer.close();
            // The port is only freed once the thread blocked in accept() has left it
            mAcceptor.join(2000);
        } catch (IOException | InterruptedException e) {
            LOGGER.log(Level.FINE, "close", e);
        }
        for (Connection connection : mConnections) {
            connection.close();
        }
    }

    private static Thread daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** A customer's latest position was received: each connected contact gets its new view. */
    private void onPosition(String customerId, JsonObject position) {
        mPositions.put(customerId, position);
        JsonObject received = new JsonObject();
        received.addProperty("customerId", customerId);
        received.add("position", position);
        mBackend.record("position", received);
        Set<String> contacts = mContacts.apply(customerId);
        for (Connection connection : mConnections) {
            if (contacts.contains(connection.mCustomerId)) {
                connection.sendContactPositions();
            }
        }
    }

    private final class Connection {
        final Socket mSocket;
        String mCustomerId = "";
        OutputStream mOut;

        Connection(Socket socket) {
            mSocket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(mSocket.getInputStream());
                mOut = mSocket.getOutputStream();
                if (!handshake(in)) {
                    return;
                }
                mConnections.add(this);
                // These ping timings are announced but never enforced here: a client that stops
                // pinging keeps its connection, whereas an Engine.IO v3 server closes it once
                // pingInterval plus pingTimeout pass with no ping.
                send("0{\"sid\":\"" + UUID.randomUUID() + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}");
                send("40");
                sendContactPositions();
                String message;
                while ((message = readMessage(in)) != null) {
                    onPacket(message);
                }
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "position socket of " + mCustomerId + " ended", e);
            } finally {
                close();
            }
        }

        /** Reads the HTTP upgrade request and answers it; false when it is not one. */
        private boolean handshake(DataInputStream in) throws IOException {
            String requestLine = line(in);
            Map<String, String> headers = new HashMap<>();
            for (String line = line(in); !line.isEmpty(); line = line(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String key = headers.get("sec-websocket-key");
            if (key == null) {
                mOut.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return false;
            }
            String query = URI.create(requestLine.split(" ")[1]).getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("customerId=")) {
                    mCustomerId = URLDecoder.decode(pair.substring("customerId=".length()), "UTF-8");
                }
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1)));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            mOut.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return true;
        }

        /** A header line, read byte by byte so that no frame byte after the headers is taken. */
        private String line(DataInputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c = in.readUnsignedByte(); c != '\n'; c = in.readUnsignedByte()) {
                if (c != '\r') {
                    line.append((char) c);
                }
            }
            return line.toString();
        }

        /** One Engine.IO packet: "2" ping, "4" + a socket.io packet ("42[name, data]" an event). */
        private void onPacket(String packet) throws IOException {
            if (packet.startsWith("2")) {
                send("3" + packet.substring(1));
            } else if (packet.startsWith("1") || packet.startsWith("41")) {
                close();
            } else if (packet.startsWith("42")) {
                // skip an acknowledgement id, if any, before the arguments
                int start = 2;
                while (start < packet.length() && Character.isDigit(packet.charAt(start))) {
                    start++;
                }
                JsonArray event = new JsonParser().parse(packet.substring(start)).getAsJsonArray();
                if ("position".equals(event.get(0).getAsString()) && event.size() > 1 && event.get(1).isJsonObject()) {
                    onPosition(mCustomerId, event.get(1).getAsJsonObject());
                }
            }
        }

        /** The latest positions of this customer's contacts, when one is known. */
        void sendContactPositions() {
            JsonArray positions = new JsonArray();
            for (String contact : mContacts.apply(mCustomerId)) {
                JsonObject position = mPositions.get(contact);
                if (position != null) {
                    JsonObject entry = new JsonObject();
                    entry.add("userId", contact.matches("\\d+") ? new JsonPrimitive(Long.parseLong(contact)) : new JsonPrimitive(contact));
                    entry.add("position", position);
                    positions.add(entry);
                }
            }
            if (positions.size() > 0) {
                JsonObject payload = new JsonObject();
                payload.add("positions", positions);
                JsonArray event = new JsonArray();
                event.add("contact-positions");
                event.add(payload.toString());
                try {
                    send("42" + event);
                } catch (IOException e) {
                    close();
                }
            }
        }

        /** A whole message: its frames (a fragmented one too), answering pings and closes on the way. */
        private String readMessage(DataInputStream in) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int first = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7F;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = first & 0x0F;
                if (opcode == CLOSE) {
                    frame(CLOSE, payload);
                    return null;
                } else if (opcode == PING) {
                    frame(PONG, payload);
                } else if (opcode != PONG) {
                    message.write(payload);
                    if ((first & 0x80) != 0) {
                        return message.toString("UTF-8");
                    }
                }
            }
        }

        private void send(String text) throws IOException {
            frame(TEXT, text.getBytes(StandardCharsets.UTF_8));
        }

        /** Server frames go unmasked; several threads broadcast, so one frame is written at a time. */
        private synchronized void frame(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xFF);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) payload.length >> shift) & 0xFF);
                }
            }
            frame.write(payload);
            mOut.write(frame.toByteArray());
            mOut.flush();
        }

        void close() {
            mConnections.remove(this);
            try {
                mSocket.close();
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "close", e);
            }
        }
    }
}
