package com.galravio.bysk.G726;

/**
 * ITU-T G.726 ADPCM decoder at 32 kbit/s (4-bit codes) to 16-bit linear PCM, following the
 * standard's blocks: inverse adaptive quantizer, adaptive predictor (2 poles, 6 zeros), scale
 * factor adaptation with speed control, and tone and transition detection.
 * Each input byte holds two codes, the first sample in the low nibble.
 */
public class G726_32k {

    // log2 of the quantized difference (DQLN), W(I) scaled by 32 later, F(I) shifted by 9
    private static final int[] DQLN = {-2048, 4, 135, 213, 273, 323, 373, 425,
            425, 373, 323, 273, 213, 135, 4, -2048};
    private static final int[] WI = {-12, 18, 41, 64, 112, 198, 355, 1122,
            1122, 355, 198, 112, 64, 41, 18, -12};
    private static final int[] FI = {0, 0, 0, 0x200, 0x200, 0x200, 0x600, 0xE00,
            0xE00, 0x600, 0x200, 0x200, 0x200, 0, 0, 0};

    public static G726_state_s g726_init() {
        return new G726_state_s();
    }

    /**
     * Decodes len bytes of in from offset into out as little-endian 16-bit samples; returns the
     * number of bytes written (4 per input byte).
     */
    public static int decoder(G726_state_s s, byte[] out, byte[] in, int offset, int len) {
        int n = 0;
        for (int i = offset; i < offset + len; i++) {
            for (int shift = 0; shift <= 4; shift += 4) {
                int v = decode(s, (in[i] >> shift) & 0x0F);
                v = Math.max(-32768, Math.min(32767, v));
                out[n++] = (byte) v;
                out[n++] = (byte) (v >> 8);
            }
        }
        return n;
    }

    private static int decode(G726_state_s s, int code) {
        int sezi = 0;
        for (int i = 0; i < 6; i++) {
            sezi += fmult(s.b[i] >> 2, s.dq[i]);
        }
        int sez = sezi >> 1;
        int se = (sezi + fmult(s.a[1] >> 2, s.sr[1]) + fmult(s.a[0] >> 2, s.sr[0])) >> 1;
        int y = stepSize(s);
        int dq = reconstruct((code & 8) != 0, DQLN[code], y);
        int sr = dq < 0 ? se - (dq & 0x3FFF) : se + dq;
        update(s, y, WI[code] << 5, FI[code], dq, sr, sr - se + sez);
        return sr << 2;
    }

    /** Number of significant bits of val (the standard's exponent). */
    private static int bits(int val) {
        return 32 - Integer.numberOfLeadingZeros(val);
    }

    /** FMULT: coefficient times signal in floating point, as the standard computes it. */
    private static int fmult(int an, int srn) {
        int anmag = an > 0 ? an : (-an) & 0x1FFF;
        int anexp = bits(anmag) - 6;
        int anmant = anmag == 0 ? 32 : anexp >= 0 ? anmag >> anexp : anmag << -anexp;
        int wanexp = anexp + ((srn >> 6) & 0xF) - 13;
        int wanmant = (anmant * (srn & 077) + 0x30) >> 4;
        int r = wanexp >= 0 ? (wanmant << wanexp) & 0x7FFF : wanmant >> -wanexp;
        return (an ^ srn) < 0 ? -r : r;
    }

    /** MIX: the scale factor between the fast and slow ones, by speed control. */
    private static int stepSize(G726_state_s s) {
        if (s.ap >= 256) {
            return s.yu;
        }
        int y = s.yl >> 6;
        int dif = s.yu - y;
        int al = s.ap >> 2;
        if (dif > 0) {
            y += (dif * al) >> 6;
        } else if (dif < 0) {
            y += (dif * al + 0x3F) >> 6;
        }
        return y;
    }

    /** ADDA + ANTILOG: the quantized difference in sign-magnitude (sign bit 0x8000 as negative). */
    private static int reconstruct(boolean sign, int dqln, int y) {
        int dql = dqln + (y >> 2);
        if (dql < 0) {
            return sign ? -0x8000 : 0;
        }
        int dex = (dql >> 7) & 15;
        int dqt = 128 + (dql & 127);
        int dq = (dqt << 7) >> (14 - dex);
        return sign ? dq - 0x8000 : dq;
    }

    /** Floating format of a magnitude with its sign (FLOAT A / FLOAT B). */
    private static int toFloat(int mag, boolean negative) {
        int exp = bits(mag);
        int f = mag == 0 ? 0x20 : (exp << 6) + ((mag << 6) >> exp);
        return negative ? f - 0x400 : f;
    }

    private static void update(G726_state_s s, int y, int wi, int fi, int dq, int sr, int dqsez) {
        int pk0 = dqsez < 0 ? 1 : 0;
        int mag = dq & 0x7FFF;
        // TRANS: transition detector
        int ylint = s.yl >> 15;
        int ylfrac = (s.yl >> 10) & 0x1F;
        int thr1 = (32 + ylfrac) << ylint;
        int thr2 = ylint > 9 ? 31 << 10 : thr1;
        int dqthr = (thr2 + (thr2 >> 1)) >> 1;
        boolean tr = s.td != 0 && mag > dqthr;
        // FUNCTW / FILTD / LIMB / FILTE: scale factor adaptation
        s.yu = Math.max(544, Math.min(5120, y + ((wi - y) >> 5)));
        s.yl += s.yu + ((-s.yl) >> 6);
        int a2p = 0;
        if (tr) {
            s.a[0] = s.a[1] = 0;
            java.util.Arrays.fill(s.b, 0);
        } else {
            int pks1 = pk0 ^ s.pk[0];
            // UPA2
            a2p = s.a[1] - (s.a[1] >> 7);
            if (dqsez != 0) {
                int fa1 = pks1 != 0 ? s.a[0] : -s.a[0];
                if (fa1 < -8191) {
                    a2p -= 0x100;
                } else if (fa1 > 8191) {
                    a2p += 0xFF;
                } else {
                    a2p += fa1 >> 5;
                }
                if ((pk0 ^ s.pk[1]) != 0) {
                    a2p = a2p <= -12160 ? -12288 : a2p >= 12416 ? 12288 : a2p - 0x80;
                } else {
                    a2p = a2p <= -12416 ? -12288 : a2p >= 12160 ? 12288 : a2p + 0x80;
                }
            }
            s.a[1] = a2p;
            // UPA1 and LIMD
            s.a[0] -= s.a[0] >> 8;
            if (dqsez != 0) {
                s.a[0] += pks1 == 0 ? 192 : -192;
            }
            int a1ul = 15360 - a2p;
            s.a[0] = Math.max(-a1ul, Math.min(a1ul, s.a[0]));
            // UPB
            for (int i = 0; i < 6; i++) {
                s.b[i] -= s.b[i] >> 8;
                if (mag != 0) {
                    s.b[i] += (dq ^ s.dq[i]) >= 0 ? 128 : -128;
                }
            }
        }
        System.arraycopy(s.dq, 0, s.dq, 1, 5);
        s.dq[0] = toFloat(mag, dq < 0);
        s.sr[1] = s.sr[0];
        s.sr[0] = sr <= -32768 ? -992 : toFloat(Math.abs(sr), sr < 0);
        s.pk[1] = s.pk[0];
        s.pk[0] = pk0;
        // TONE
        s.td = !tr && a2p < -11776 ? 1 : 0;
        // FILTA / FILTB / SUBTC: adaptation speed control
        s.dms += (fi - s.dms) >> 5;
        s.dml += ((fi << 2) - s.dml) >> 7;
        if (tr) {
            s.ap = 256;
        } else if (y < 1536 || s.td == 1 || Math.abs((s.dms << 2) - s.dml) >= (s.dml >> 3)) {
            s.ap += (0x200 - s.ap) >> 4;
        } else {
            s.ap += (-s.ap) >> 4;
        }
    }
}
