/*
 * Part of the stand-in server (see StandIn): the audio files. The ESV stream host answers
 * /mp3-play/hw/<BBCCCVVV>[-<BBCCCVVV>] (a verse or a range); content.swncdn.com (podcast and devotion
 * audio) and mp3.sermonaudio.com (sermons) any *.mp3 path. Each answer is a short mono WAV computed from the request:
 * a tone whose pitch comes from the book (or the path), a tenth of a second per verse (one second
 * for other files), so clients can tell the files apart by their length and contents.
 */
package standin;

import java.io.ByteArrayOutputStream;

public final class AudioRoutes implements Route {
    private static final int RATE = 8000;

    @Override
    public Response answer(Request request) {
        if (request.host.equals("stream.esvmedia.org") && request.path.startsWith("/mp3-play/hw/")) {
            String[] refs = request.path.substring("/mp3-play/hw/".length()).split("-");
            if (!refs[0].matches("\\d{8}") || (refs.length > 1 && !refs[1].matches("\\d{8}"))) return null;
            int from = Integer.parseInt(refs[0]), to = refs.length > 1 ? Integer.parseInt(refs[1]) : from;
            // Verses of one chapter count one by one; a range across chapters counts 30 a chapter.
            int verses = from / 1000 == to / 1000 ? to % 1000 - from % 1000 + 1 : (to / 1000 - from / 1000) * 30;
            if (verses < 1) return null;
            return wav(220 + 10 * (from / 1000000), Math.min(verses, 300) * RATE / 10);
        }
        if ((request.host.equals("content.swncdn.com") || request.host.equals("mp3.sermonaudio.com"))
                && request.path.endsWith(".mp3")) {
            return wav(220 + Math.floorMod(request.path.hashCode(), 440), RATE);
        }
        return null;
    }

    /** 8-bit unsigned PCM, mono, RATE samples a second: a sine of the given pitch. */
    private static Response wav(int hertz, int samples) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, RATE, 4); le(out, RATE, 4); le(out, 1, 2); le(out, 8, 2);
        out.writeBytes("data".getBytes());
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) out.write((int) (128 + 100 * Math.sin(2 * Math.PI * hertz * i / RATE)));
        return new Response(200, "audio/wav", out.toByteArray());
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >>> (8 * i));
    }
}
