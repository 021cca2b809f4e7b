/*
 * Decoder output is always read back through pcm() as little-endian 16-bit samples and compared
 * with fixed values or with the 440 Hz reference from sine(). Neither codec has an encoder here,
 * so the tests build one. For G.726, a search decodes every candidate byte from a copy() of the
 * running state and keeps the closest. For IMA, the standard encoder loop uses the two tables
 * below. The IMA decoder carries its state between calls, so each IMA check first primes it to a
 * known state.
 */
package com.galravio.bysk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galravio.bysk.G726.G726_32k;
import com.galravio.bysk.G726.G726_state_s;
import com.galravio.bysk.utils.Adpcm;
import com.galravio.bysk.utils.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The car video client's audio decoders (G.726 32 kbit/s, IMA ADPCM) on known samples, and the
 * parameter part of its gateway commands.
 */
public class CarVideoCodecsTest {

    /**
     * IMA ADPCM index adjustment, looked up by the code's low three bits; codes 0 to 3 step down
     * one index, 4 to 7 step up by two to eight.
     */
    private static final int[] IMA_INDEX = {-1, -1, -1, -1, 2, 4, 6, 8};
    /**
     * IMA ADPCM step sizes for indexes 0 to 88; the encoder below clamps its index to this range.
     */
    private static final int[] IMA_STEP = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253,
            279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166,
            1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428,
            4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289,
            16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    /**
     * Takes only the first len bytes of the decoder output, two bytes per sample, so an odd last
     * byte is ignored.
     */
    private static short[] pcm(byte[] out, int len) {
        short[] s = new short[len / 2];
        for (int i = 0; i < s.length; i++) {
            // The low byte is masked to stay unsigned and the high byte keeps its sign, so bytes
            // 0x58, 0x00 give 88 and 0xA8, 0xFF give -88.
            s[i] = (short) ((out[2 * i] & 0xFF) | out[2 * i + 1] << 8);
        }
        return s;
    }

    /**
     * A 440 Hz tone sampled at 8000 Hz with amplitude 8000; for example n = 5 gives 8000 * sin(2π
     * * 0.275) ≈ 7902.
     */
    private static double sine(int n) {
        return 8000 * Math.sin(2 * Math.PI * 440 * n / 8000.0);
    }

    @Test
    public void g726FirstStepsFromResetAreTheStandardsValues() {
        // From reset: y = yl >> 6 = 544, se = 0. Code 7: DQLN 425 + y/4 136 = 561 -> exponent 4,
        // mantissa 128 + 49 -> dq = (177 << 7) >> 10 = 22, sr = 22, output 22 << 2 = 88. The
        // update gives yu 1649, yl 35921, ap 32, a1 192, a2 128, b 128, dq/sr floats 364 (se stays
        // 0); then y = 561 + (1088 * 8 >> 6) = 697, DQL 425 + 174 = 599 -> dq 26, output 104.
        // Codes 8 are the negatives of codes 7.
        byte[] out = new byte[16];
        // One input byte holds two 4-bit codes, so the decoder writes two samples, 4 bytes, and
        // returns that count.
        assertEquals(4, G726_32k.decoder(G726_32k.g726_init(), out, new byte[]{0x77}, 0, 1));
        assertArrayEquals(new short[]{88, 104}, pcm(out, 4));
        // Offset 1 skips the leading 0 byte, so only 0x88 is decoded, again from a fresh state.
        G726_32k.decoder(G726_32k.g726_init(), out, new byte[]{0, (byte) 0x88}, 1, 1);
        assertArrayEquals(new short[]{-88, -104}, pcm(out, 4));
        // Code 0 (and 15): DQLN minus infinity gives dq 0.
        G726_32k.decoder(G726_32k.g726_init(), out, new byte[]{0x00}, 0, 1);
        assertArrayEquals(new short[]{0, 0}, pcm(out, 4));
    }

    @Test
    public void g726DecodesAKnownSequenceAsAnIndependentDecoderDoes() {
        // The same codes decoded by another G.726 implementation (spandsp, 32 kbit/s, linear).
        byte[] codes = {0x17, 0x2A, 0x3B, 0x4C, 0x5D, 0x6E, 0x7F, (byte) 0x80, (byte) 0x91, (byte) 0xA2,
                (byte) 0xB3, (byte) 0xC4, 0x77, 0x66, 0x55, 0x44};
        short[] expected = {88, 8, -52, 20, -40, 28, -28, 44, -24, 64, -20, 108, -20, 212, -44, -720,
                448, -2208, 1404, -2704, 2300, -2904, 3072, -2912, 5344, 12136, 28260, 24520, 23704,
                24820, 19880, 21756};
        // Four output bytes per code byte, so the 16 codes fill the 32 expected samples.
        byte[] out = new byte[codes.length * 4];
        assertEquals(out.length, G726_32k.decoder(G726_32k.g726_init(), out, codes, 0, codes.length));
        assertArrayEquals(expected, pcm(out, out.length));
    }

    /**
     * Arrays are cloned so that trial decodes on the copy leave the encoder's own filter arrays
     * untouched; copying references would let every trial advance the real state.
     */
    private static G726_state_s copy(G726_state_s s) {
        G726_state_s c = new G726_state_s();
        c.yl = s.yl;
        c.yu = s.yu;
        c.dms = s.dms;
        c.dml = s.dml;
        c.ap = s.ap;
        c.td = s.td;
        c.a = s.a.clone();
        c.b = s.b.clone();
        c.pk = s.pk.clone();
        c.dq = s.dq.clone();
        c.sr = s.sr.clone();
        return c;
    }

    @Test
    public void g726DecodedSignalTracksAnEncodedSine() {
        // Encoder by analysis through synthesis: for each byte (two samples), the codes whose
        // decoding comes closest to the sine; the decoder's output then has to follow the sine.
        int samples = 1600;
        G726_state_s enc = G726_32k.g726_init();
        byte[] codes = new byte[samples / 2];
        byte[] out = new byte[4];
        for (int i = 0; i < codes.length; i++) {
            double best = Double.MAX_VALUE;
            // All 256 byte values are tried, which covers every pair of nibbles for the two
            // samples together.
            for (int c = 0; c < 256; c++) {
                G726_32k.decoder(copy(enc), out, new byte[]{(byte) c}, 0, 1);
                short[] s = pcm(out, 4);
                double e = Math.pow(s[0] - sine(2 * i), 2) + Math.pow(s[1] - sine(2 * i + 1), 2);
                if (e < best) {
                    best = e;
                    codes[i] = (byte) c;
                }
            }
            // Only the chosen byte advances the real encoder state, so the next search starts
            // where a decoder of the whole stream would be.
            G726_32k.decoder(enc, out, codes, i, 1);
        }
        byte[] pcm = new byte[samples * 2];
        // The decoder is deterministic from g726_init(), so a fresh run over all codes reproduces
        // the outputs the search picked.
        assertEquals(samples * 2, G726_32k.decoder(G726_32k.g726_init(), pcm, codes, 0, codes.length));
        short[] s = pcm(pcm, pcm.length);
        double signal = 0;
        double noise = 0;
        // The first 400 samples are left out while the adaptive predictor settles. Above 20 dB,
        // the noise energy is under one hundredth of the signal energy.
        for (int n = 400; n < samples; n++) {
            signal += sine(n) * sine(n);
            noise += (s[n] - sine(n)) * (s[n] - sine(n));
        }
        double snr = 10 * Math.log10(signal / noise);
        assertTrue("SNR " + snr, snr > 20);
    }

    @Test
    public void imaAdpcmStepsAndRoundTrip() {
        // Room for the 40 priming samples (80 bytes) and more.
        byte[] out = new byte[400];
        // 40 codes 7 drive any state to index 88 and predictor 32767 (clamped).
        byte[] prime = new byte[20];
        java.util.Arrays.fill(prime, (byte) 0x77);
        Adpcm.decoder(prime, 0, prime.length, out);
        // Bytes 76 to 79 are samples 38 and 39, the last two from the 20 priming bytes.
        assertArrayEquals(new short[]{32767, 32767}, pcm(java.util.Arrays.copyOfRange(out, 76, 80), 4));
        // Low nibble first. F: step 32767, diff 4095+32767+16383+8191 = 61436 -> -28669, index 88.
        // 8: diff 4095 -> -32764, index 87. 3: step 29794, diff 3724+14897+7448 = 26069 -> -6695,
        // index 86. 0: step 27086, diff 3385 -> -3310, index 85.
        assertEquals(8, Adpcm.decoder(new byte[]{(byte) 0x8F, 0x03}, 0, 2, out));
        assertArrayEquals(new short[]{-28669, -32764, -6695, -3310}, pcm(out, 8));

        // Round trip: the standard IMA encoder from the same state; the decoder reproduces its
        // reconstruction exactly, and that follows the sine.
        Adpcm.decoder(prime, 0, prime.length, out);
        int predictor = 32767;
        int index = 88;
        int samples = 1600;
        byte[] codes = new byte[samples / 2];
        short[] reconstructed = new short[samples];
        for (int n = 0; n < samples; n++) {
            // Example at n = 0: sine 0 minus 32767 gives diff -32767, so the sign bit 8 is set and
            // the magnitude is 32767.
            int diff = (int) Math.round(sine(n)) - predictor;
            int code = diff < 0 ? 8 : 0;
            diff = Math.abs(diff);
            int step = IMA_STEP[index];
            // vpdiff starts at step/8 and gains step, step/2 and step/4 for bits 4, 2 and 1. At n
            // = 0 with step 32767, only bit 4 fits: code 12, vpdiff 4095 + 32767 = 36862.
            int vpdiff = step >> 3;
            for (int bit = 4; bit > 0; bit >>= 1, step >>= 1) {
                if (diff >= step) {
                    code |= bit;
                    diff -= step;
                    vpdiff += step;
                }
            }
            // At n = 0 the predictor becomes 32767 - 36862 = -4095. Code 12 has low bits 4, adding
            // 2 to the index, and the clamp keeps it at 88.
            predictor = Math.max(-32768, Math.min(32767, predictor + ((code & 8) != 0 ? -vpdiff : vpdiff)));
            index = Math.max(0, Math.min(88, index + IMA_INDEX[code & 7]));
            reconstructed[n] = (short) predictor;
            // Even samples go in the low nibble and odd ones in the high nibble, matching the
            // decoder's low-nibble-first order.
            codes[n / 2] |= code << (n % 2 * 4);
        }
        byte[] pcm = new byte[samples * 2];
        assertEquals(samples * 2, Adpcm.decoder(codes, 0, codes.length, pcm));
        short[] s = pcm(pcm, pcm.length);
        assertArrayEquals(reconstructed, s);
        // Samples from 200 on must lie within 600 of the sine, once the step size has adapted down
        // from the primed maximum.
        for (int n = 200; n < samples; n++) {
            assertEquals("sample " + n, sine(n), s[n], 600);
        }
    }

    @Test
    public void getParamsIsTheQueryOfACommandEndedBySemicolon() {
        // LinkedHashMap keeps insertion order, which the query string follows; the result starts
        // with "?", joins pairs with "&" and ends with ";".
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("device", "013800138000");
        map.put("channel", 2);
        map.put("begintime", 1700000000L);
        map.put("token", "t-1");
        assertEquals("?device=013800138000&channel=2&begintime=1700000000&token=t-1;", CommonUtil.getParams(map));
        // A single pair gives no "&", just "?key=value;" after the command path.
        assertEquals("/v3/cmdReqHeart.do?session=s;",
                "/v3/cmdReqHeart.do" + CommonUtil.getParams(java.util.Collections.<String, Object>singletonMap("session", "s")));
    }
}
