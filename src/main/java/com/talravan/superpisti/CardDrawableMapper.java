/*
 * Turns a card code string into the drawable resource ID used to show that card. Recognized codes
 * are "j0", the prefixes h, k, m and s each followed by 1 to 13, and each of those 52 prefixed
 * codes again with "_z" appended, for 105 codes in all. Matching is exact and case-sensitive, so
 * "H1", "h01" or "h1 " match nothing, and every unmatched code, the empty string included, returns
 * R.drawable.bos. The class holds no state, so one instance can serve any number of callers.
 */
package com.talravan.superpisti;

public class CardDrawableMapper {

    /**
     * Returns the resource ID for card; a null argument throws NullPointerException, because a
     * switch on a String calls hashCode on it before any case is compared.
     */
    public int getCardDrawable(String card) {
        // A String switch compares with equals, so a code must match a case label character for
        // character; a rank must be written with no leading zero or padding, as in "h10".
        switch (card) {
            // The only code without an h, k, m or s prefix, and no "j0_z" case exists for it.
            case "j0": return R.drawable.j0;
            // Each prefix block runs 1 to 13 and returns the drawable named like the code, e.g.
            // "k7" returns R.drawable.k7; adding a code needs a drawable of that name, or the R
            // reference fails to compile.
            case "h1": return R.drawable.h1;
            case "h2": return R.drawable.h2;
            case "h3": return R.drawable.h3;
            case "h4": return R.drawable.h4;
            case "h5": return R.drawable.h5;
            case "h6": return R.drawable.h6;
            case "h7": return R.drawable.h7;
            case "h8": return R.drawable.h8;
            case "h9": return R.drawable.h9;
            case "h10": return R.drawable.h10;
            case "h11": return R.drawable.h11;
            case "h12": return R.drawable.h12;
            case "h13": return R.drawable.h13;
            case "k1": return R.drawable.k1;
            case "k2": return R.drawable.k2;
            case "k3": return R.drawable.k3;
            case "k4": return R.drawable.k4;
            case "k5": return R.drawable.k5;
            case "k6": return R.drawable.k6;
            case "k7": return R.drawable.k7;
            case "k8": return R.drawable.k8;
            case "k9": return R.drawable.k9;
            case "k10": return R.drawable.k10;
            case "k11": return R.drawable.k11;
            case "k12": return R.drawable.k12;
            case "k13": return R.drawable.k13;
            case "m1": return R.drawable.m1;
            case "m2": return R.drawable.m2;
            case "m3": return R.drawable.m3;
            case "m4": return R.drawable.m4;
            case "m5": return R.drawable.m5;
            case "m6": return R.drawable.m6;
            case "m7": return R.drawable.m7;
            case "m8": return R.drawable.m8;
            case "m9": return R.drawable.m9;
            case "m10": return R.drawable.m10;
            case "m11": return R.drawable.m11;
            case "m12": return R.drawable.m12;
            case "m13": return R.drawable.m13;
            case "s1": return R.drawable.s1;
            case "s2": return R.drawable.s2;
            case "s3": return R.drawable.s3;
            case "s4": return R.drawable.s4;
            case "s5": return R.drawable.s5;
            case "s6": return R.drawable.s6;
            case "s7": return R.drawable.s7;
            case "s8": return R.drawable.s8;
            case "s9": return R.drawable.s9;
            case "s10": return R.drawable.s10;
            case "s11": return R.drawable.s11;
            case "s12": return R.drawable.s12;
            case "s13": return R.drawable.s13;
            // The "_z" codes repeat the 52 prefixed codes and return their own drawables, e.g.
            // "m12_z" gives R.drawable.m12_z, not R.drawable.m12.
            case "h1_z": return R.drawable.h1_z;
            case "h2_z": return R.drawable.h2_z;
            case "h3_z": return R.drawable.h3_z;
            case "h4_z": return R.drawable.h4_z;
            case "h5_z": return R.drawable.h5_z;
            case "h6_z": return R.drawable.h6_z;
            case "h7_z": return R.drawable.h7_z;
            case "h8_z": return R.drawable.h8_z;
            case "h9_z": return R.drawable.h9_z;
            case "h10_z": return R.drawable.h10_z;
            case "h11_z": return R.drawable.h11_z;
            case "h12_z": return R.drawable.h12_z;
            case "h13_z": return R.drawable.h13_z;
            case "k1_z": return R.drawable.k1_z;
            case "k2_z": return R.drawable.k2_z;
            case "k3_z": return R.drawable.k3_z;
            case "k4_z": return R.drawable.k4_z;
            case "k5_z": return R.drawable.k5_z;
            case "k6_z": return R.drawable.k6_z;
            case "k7_z": return R.drawable.k7_z;
            case "k8_z": return R.drawable.k8_z;
            case "k9_z": return R.drawable.k9_z;
            case "k10_z": return R.drawable.k10_z;
            case "k11_z": return R.drawable.k11_z;
            case "k12_z": return R.drawable.k12_z;
            case "k13_z": return R.drawable.k13_z;
            case "m1_z": return R.drawable.m1_z;
            case "m2_z": return R.drawable.m2_z;
            case "m3_z": return R.drawable.m3_z;
            case "m4_z": return R.drawable.m4_z;
            case "m5_z": return R.drawable.m5_z;
            case "m6_z": return R.drawable.m6_z;
            case "m7_z": return R.drawable.m7_z;
            case "m8_z": return R.drawable.m8_z;
            case "m9_z": return R.drawable.m9_z;
            case "m10_z": return R.drawable.m10_z;
            case "m11_z": return R.drawable.m11_z;
            case "m12_z": return R.drawable.m12_z;
            case "m13_z": return R.drawable.m13_z;
            case "s1_z": return R.drawable.s1_z;
            case "s2_z": return R.drawable.s2_z;
            case "s3_z": return R.drawable.s3_z;
            case "s4_z": return R.drawable.s4_z;
            case "s5_z": return R.drawable.s5_z;
            case "s6_z": return R.drawable.s6_z;
            case "s7_z": return R.drawable.s7_z;
            case "s8_z": return R.drawable.s8_z;
            case "s9_z": return R.drawable.s9_z;
            case "s10_z": return R.drawable.s10_z;
            case "s11_z": return R.drawable.s11_z;
            case "s12_z": return R.drawable.s12_z;
            case "s13_z": return R.drawable.s13_z;
            // Fallback for any code not listed above, so callers get a valid drawable ID and no
            // exception for an unknown non-null code.
            default: return R.drawable.bos;
        }
    }
}
