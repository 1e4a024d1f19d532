/*
 * Turns a byte count into a short readable string using powers of 1024. For example, 1536 gives
 * "1.5 Kb" and 500 gives "500 byte".
 */
package com.fenletra.sensorlab.helpers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utilities {
    private static String floatForm (double d)
    {
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 2.0 prints as
        // "2". The US symbols always give a dot separator.
        return new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(d);
    }

    public static String bytesToHuman (long size)
    {
        long Kb = 1  * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        // Eb is 2^60, which still fits in a long, so none of the unit constants overflow.
        long Eb = Pb * 1024;

        // Negative sizes are also below Kb, so they land in this branch and print as bytes.
        if (size <  Kb)                 return floatForm(        size     ) + " byte";
        if (size >= Kb && size < Mb)    return floatForm((double)size / Kb) + " Kb";
        if (size >= Mb && size < Gb)    return floatForm((double)size / Mb) + " Mb";
        if (size >= Gb && size < Tb)    return floatForm((double)size / Gb) + " Gb";
        if (size >= Tb && size < Pb)    return floatForm((double)size / Tb) + " Tb";
        if (size >= Pb && size < Eb)    return floatForm((double)size / Pb) + " Pb";
        if (size >= Eb)                 return floatForm((double)size / Eb) + " Eb";

        return "???";
    }
}
