/*
 * Stand-in for the media and map hosts the app reaches through the back end's data:
 *   GET /image/{path}           the file data/images/{path}, else a small PNG coloured after the path
 *   GET /audio/{name}.wav       a short silent WAV (the art walk's audio guides)
 *   GET /pages/{name}           a web page of data/pages.json (legal pages, Click & Eat, offer links)
 *   GET /maps/{hash}/{index}    the map list of the centre whose config names that hash
 *                               (VgMyRemoteMapManagerImpl), only the maps its ?sdk= can read
 *   GET /maps/{hash}/{name}_{version}.zip  that map: its data file as {name}_{version}/vg_config.xml
 */
package com.pritalia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.pritalia.standin.MallBackend.array;
import static com.pritalia.standin.MallBackend.str;

final class Media {

    private static final int IMAGE_SIZE = 64;

    private final MallBackend mBackend;

    Media(MallBackend backend) {
        mBackend = backend;
    }

    void handle(MallBackend.Request request) throws IOException {
        List<String> path = request.mPath;
        String rest = String.join("/", path.subList(1, path.size()));
        if (rest.isEmpty() || rest.contains("..")) {
            request.notFound();
            return;
        }
        switch (path.get(0)) {
            case "image":
                File file = new File(new File(mBackend.getDataDir(), "images"), rest);
                if (file.isFile()) {
                    request.send(200, rest.endsWith(".jpg") ? "image/jpeg" : "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    request.send(200, "image/png", png(IMAGE_SIZE, IMAGE_SIZE, 0x808080 | (rest.hashCode() & 0x7f7f7f)));
                }
                break;
            case "audio":
                if (rest.endsWith(".wav")) {
                    request.send(200, "audio/wav", silentWav(2));
                } else {
                    request.notFound();
                }
                break;
            case "pages":
                page(request, rest);
                break;
            default:
                map(request, path);
        }
    }

    private void page(MallBackend.Request request, String name) throws IOException {
        JsonObject pages = MallBackend.readObject(mBackend.getDataDir(), "pages.json");
        if (!pages.has(name)) {
            request.notFound();
            return;
        }
        JsonObject page = pages.getAsJsonObject(name);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(page, "title")
                + "</title></head><body><h1>" + str(page, "title") + "</h1>" + str(page, "body") + "</body></html>";
        request.send(200, "text/html; charset=utf-8", html.replace("${base}", request.mBase).getBytes(StandardCharsets.UTF_8));
    }

    // region Maps

    private void map(MallBackend.Request request, List<String> path) throws IOException {
        if (path.size() != 3) {
            request.notFound();
            return;
        }
        String hash = path.get(1);
        String file = path.get(2);
        for (File dir : mBackend.centerDirs()) {
            JsonObject config = MallBackend.readObject(dir, "config.json");
            JsonObject renlevex = config.has("renlevex") ? config.getAsJsonObject("renlevex") : new JsonObject();
            if (!hash.equals(str(renlevex, "mapHash"))) {
                continue;
            }
            JsonArray maps = array(MallBackend.readObject(dir, "maps.json"), "maps");
            if (file.equals(str(renlevex, "hashSlotIndexFilename"))) {
                mapList(request, dir, maps);
                return;
            }
            for (JsonElement element : maps) {
                JsonObject map = element.getAsJsonObject();
                File data = new File(dir, str(map, "_file"));
                if (file.equals(mapId(map) + ".zip") && data.isFile()) {
                    request.send(200, "application/zip", zip(mapId(map) + "/vg_config.xml", Files.readAllBytes(data.toPath())));
                    return;
                }
            }
        }
        request.notFound();
    }

    /** The listed maps whose data file exists and, when the entry names readers, that this reader reads. */
    private static void mapList(MallBackend.Request request, File dir, JsonArray maps) throws IOException {
        String sdk = request.param("sdk", null);
        JsonArray listed = new JsonArray();
        for (JsonElement element : maps) {
            JsonObject map = element.getAsJsonObject();
            boolean readable = sdk == null || !map.has("_sdk") || array(map, "_sdk").contains(new JsonPrimitive(sdk));
            if (readable && new File(dir, str(map, "_file")).isFile()) {
                listed.add(map);
            }
        }
        JsonObject out = new JsonObject();
        out.add("maps", listed);
        request.sendJson(MallBackend.finish(out, request, MallBackend.languages(dir)));
    }

    /** The map id the app asks for: "<name>_<version>", made safe as a file name. */
    private static String mapId(JsonObject map) {
        return (str(map, "name") + "_" + str(map, "version")).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static byte[] zip(String entryName, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // endregion

    // region Generated media

    /** A plain RGB PNG of one colour, with a lighter diagonal so that it is not a flat block. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int colour = Math.abs(x - y) < 3 ? 0xffffff : rgb;
                raw.write(colour >> 16 & 0xff);
                raw.write(colour >> 8 & 0xff);
                raw.write(colour & 0xff);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(deflated)) {
            deflater.write(raw.toByteArray());
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    /** Silence, 8 kHz 8-bit mono. */
    static byte[] silentWav(int seconds) throws IOException {
        int samples = 8000 * seconds;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        littleEndian(bytes, 36 + samples, 4);
        bytes.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        littleEndian(bytes, 16, 4);
        littleEndian(bytes, 1, 2);
        littleEndian(bytes, 1, 2);
        littleEndian(bytes, 8000, 4);
        littleEndian(bytes, 8000, 4);
        littleEndian(bytes, 1, 2);
        littleEndian(bytes, 8, 2);
        bytes.write("data".getBytes(StandardCharsets.US_ASCII));
        littleEndian(bytes, samples, 4);
        for (int i = 0; i < samples; i++) {
            bytes.write(0x80);
        }
        return bytes.toByteArray();
    }

    private static void littleEndian(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write(value >> (8 * i) & 0xff);
        }
    }

    // endregion
}
