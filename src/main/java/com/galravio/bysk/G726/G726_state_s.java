package com.galravio.bysk.G726;

/**
 * The state of a G.726 decoder (ITU-T G.726 names): quantizer scale factors, adaptation speed,
 * predictor coefficients and the delayed signals in the standard's floating format.
 */
public class G726_state_s {
    /** Slow (locked) scale factor, 19 bits. */
    public int yl = 34816;
    /** Fast (unlocked) scale factor. */
    public int yu = 544;
    /** Short- and long-term averages of F(I). */
    public int dms;
    public int dml;
    /** Speed control parameter. */
    public int ap;
    /** Pole coefficients a1, a2. */
    public int[] a = new int[2];
    /** Zero coefficients b1..b6. */
    public int[] b = new int[6];
    /** Signs of the partial reconstructed signal, delayed. */
    public int[] pk = new int[2];
    /** Quantized difference signal, delayed (floating format). */
    public int[] dq = {32, 32, 32, 32, 32, 32};
    /** Reconstructed signal, delayed (floating format). */
    public int[] sr = {32, 32};
    /** Tone detector output. */
    public int td;
}
