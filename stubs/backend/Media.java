// Media of the stand-in backend (backend.ReplacementServer), used by tests and the start command.
// Everything is generated in code: silent MP3 audio (MPEG-1 Layer III, 48 kHz, 32 kbit/s, mono),
// HLS playlists with .mp3 segments, the all-STORED hls_bundle zip, EPUB files and small PNG images.
// Served with Range (206), Content-Length, a stable ETag and a fixed Last-Modified.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Builds each book's media from its JSON and serves it. `serve` maps a request path to bytes, and
 * `send` writes them with validators and an optional byte range. Most generated bodies are kept in
 * the shared `cache` under a key made from the path, kind, book id or frame count, so repeat
 * requests are served from it.
 */
final class Media {
    /** Fixed modification time (2024-01-01T00:00:00Z), so ETag and Last-Modified stay stable. */
    static final long LAST_MOD = 1704067200000L;
    /** One frame is 96 bytes and lasts 24 ms; a segment has 400 frames (9.6 s). */
    static final int FRAME = 96, SEG = 400;

    private final ReplacementServer srv;
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    Media(ReplacementServer srv) {
        this.srv = srv;
    }

    /** Frames with zero side info and main data, which decode to silence. */
    static byte[] mp3(int frames) {
        byte[] b = new byte[frames * FRAME];
        for (int i = 0; i < b.length; i += FRAME) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = 0x14;
            b[i + 3] = (byte) 0xC4;
        }
        return b;
    }

    /** Frame count of a book's stream; a preview is at most 30 s. */
    static int frames(JsonObject book, String type) {
        int sec = book.get("duration").getAsInt();
        return ("preview".equals(type) ? Math.min(sec, 30) : sec) * 1000 / 24;
    }

    static String playlist(int frames) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i * SEG < frames; i++) {
            sb.append(String.format(Locale.US, "#EXTINF:%.3f,\nseg%d.mp3\n", Math.min(SEG, frames - i * SEG) * 0.024, i));
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** A downloadable file of a book: abbr is mp3, hls_bundle or epub. */
    byte[] file(JsonObject book, String abbr) {
        return cache.computeIfAbsent(abbr + ":" + book.get("id"), k -> switch (abbr) {
            case "mp3" -> mp3(frames(book, "hls"));
            case "hls_bundle" -> bundle(book);
            default -> epub(book);
        });
    }

    private static byte[] bundle(JsonObject book) {
        int frames = frames(book, "hls");
        Map<String, byte[]> e = new LinkedHashMap<>();
        e.put("fileList.m3u8", playlist(frames).getBytes(UTF_8));
        for (int i = 0; i * SEG < frames; i++) e.put("seg" + i + ".mp3", mp3(Math.min(SEG, frames - i * SEG)));
        return zip(e);
    }

    private byte[] epub(JsonObject book) {
        String id = book.get("id").getAsString(), title = esc(book.get("title").getAsString());
        String author = esc(srv.names(book));
        String text = esc(book.get("description").getAsString().replaceAll("<[^>]+>", ""));
        Map<String, byte[]> e = new LinkedHashMap<>();
        e.put("mimetype", "application/epub+zip".getBytes(UTF_8));
        e.put("META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>")
                .getBytes(UTF_8));
        StringBuilder man = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        JsonArray ch = book.getAsJsonArray("chapters");
        for (int i = 1; i <= ch.size(); i++) {
            String name = esc(ch.get(i - 1).getAsJsonArray().get(0).getAsString()), f = "ch" + i + ".xhtml";
            man.append("<item id=\"c").append(i).append("\" href=\"").append(f).append("\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"c").append(i).append("\"/>");
            nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>")
                    .append(name).append("</text></navLabel><content src=\"").append(f).append("\"/></navPoint>");
            StringBuilder body = new StringBuilder();
            for (int p = 1; p <= 5; p++) body.append("<p>").append(text).append(" (").append(name).append(", paragraph ").append(p).append(")</p>");
            e.put("OEBPS/" + f, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                    + name + "</title></head><body><h1>" + name + "</h1>" + body + "</body></html>").getBytes(UTF_8));
        }
        String uid = "urn:backend:book:" + id;
        e.put("OEBPS/content.opf", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"2.0\" unique-identifier=\"uid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:identifier id=\"uid\">" + uid + "</dc:identifier><dc:title>" + title + "</dc:title><dc:creator>" + author
                + "</dc:creator><dc:language>en</dc:language></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" "
                + "media-type=\"application/x-dtbncx+xml\"/>" + man + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>")
                .getBytes(UTF_8));
        e.put("OEBPS/toc.ncx", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                + "version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"" + uid + "\"/></head><docTitle><text>" + title
                + "</text></docTitle><navMap>" + nav + "</navMap></ncx>").getBytes(UTF_8));
        return zip(e);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A zip whose entries are all STORED, in the given order. */
    static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> en : entries.entrySet()) {
                byte[] d = en.getValue();
                CRC32 crc = new CRC32();
                crc.update(d);
                ZipEntry ze = new ZipEntry(en.getKey());
                ze.setMethod(ZipEntry.STORED);
                ze.setSize(d.length);
                ze.setCompressedSize(d.length);
                ze.setCrc(crc.getValue());
                ze.setTime(LAST_MOD);
                z.putNextEntry(ze);
                z.write(d);
                z.closeEntry();
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return out.toByteArray();
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) {
        int w = 16, row = 1 + 3 * w;
        byte[] raw = new byte[w * row];
        for (int i = 0; i < w * w; i++) {
            int o = (i / w) * row + 1 + 3 * (i % w);
            raw[o] = (byte) (rgb >> 16);
            raw[o + 1] = (byte) (rgb >> 8);
            raw[o + 2] = (byte) rgb;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream(), idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(idat)) {
            d.write(raw);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(UTF_8));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * Serves /img/** (any path gives a PNG), /media/{id}/{type}/index.m3u8 and .../seg{n}.mp3, and
     * /files/{id}/{abbr}. Anything else is a JSON 404.
     */
    void serve(HttpExchange ex, String path) throws IOException {
        String[] p = path.substring(1).split("/");
        byte[] body = null;
        String type = "application/octet-stream";
        if (p[0].equals("img")) {
            body = cache.computeIfAbsent(path, k -> png(0x305070 + (k.hashCode() & 0x7F7F7F)));
            type = "image/png";
        } else if (p[0].equals("media") && p.length == 4 && ReplacementServer.STREAMS.contains(p[2])) {
            JsonObject book = srv.book(p[1]);
            if (book != null && book.get("duration").getAsInt() > 0) {
                int frames = frames(book, p[2]);
                if (p[3].equals("index.m3u8")) {
                    body = playlist(frames).getBytes(UTF_8);
                    type = "application/vnd.apple.mpegurl";
                } else if (p[3].matches("seg\\d{1,4}\\.mp3")) {
                    int n = Math.min(SEG, frames - SEG * Integer.parseInt(p[3].substring(3, p[3].length() - 4)));
                    // Silent segments of equal length are identical, so the cache key uses only
                    // the frame count and is shared by all books. For example, the last segment of
                    // a 1000-frame stream has 200 frames and is cached as "seg:200".
                    body = n > 0 ? cache.computeIfAbsent("seg:" + n, k -> mp3(n)) : null;
                    type = "audio/mpeg";
                }
            }
        } else if (p[0].equals("files") && p.length == 3) {
            JsonObject book = srv.book(p[1]);
            if (book != null && ReplacementServer.formats(book).contains(p[2])) {
                body = file(book, p[2]);
                type = p[2].equals("mp3") ? "audio/mpeg" : p[2].equals("epub") ? "application/epub+zip" : "application/zip";
            }
        }
        if (body == null) {
            ReplacementServer.json(ex, 404, ReplacementServer.error("not_found"));
        } else {
            send(ex, body, type);
        }
    }

    /** Sends bytes, honouring a single "Range: bytes=a-b", "bytes=a-" or "bytes=-n". */
    static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        h.set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(body)) + "-" + body.length + "\"");
        h.set("Last-Modified", DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).format(Instant.ofEpochMilli(LAST_MOD).atZone(ZoneOffset.UTC)));
        int from = 0, to = body.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        // A Range header that lists several ranges, or does not start with "bytes=", is ignored,
        // and the whole body goes out with 200. HTTP servers may instead answer such a request
        // with a multipart 206.
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).trim().split("-", -1);
            try {
                if (r[0].isEmpty()) {
                    from = Math.max(0, body.length - Integer.parseInt(r[1]));
                } else {
                    from = Integer.parseInt(r[0]);
                    if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
                }
            } catch (RuntimeException e) {
                from = -1;
            }
            if (from < 0 || from > to) {
                h.set("Content-Range", "bytes */" + body.length);
                ReplacementServer.json(ex, 416, ReplacementServer.error("range_not_satisfiable"));
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        int len = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, len);
            ex.getResponseBody().write(body, from, len);
        }
        ex.close();
    }
}
