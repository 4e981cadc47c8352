/*
 * Implements 16.16 fixed-point arithmetic on long values, where FP_1 (65536) stands for 1.0,
 * covering multiply, divide, square root, trigonometry on radian angles and 2D vectors held as
 * two-element arrays. Mul and Div rescale after the plain integer operation, and Sqrt, the trig
 * functions, the polar helpers and the vector helpers are all built from them, so their rounding
 * carries through. The polar helpers combine Sin, Cos, Sqrt and ArcTanFull to convert between
 * Cartesian and polar form. A quadratic solver returns -FP_10000 when no usable root exists, and
 * static helpers turn hex strings into XOR-masked byte arrays and pick a random delay.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

import java.util.Random;

public class FP {
    public static final long FP_BIG = 655360000L;
    /**
     * Works out to 65 raw units, about 0.001: 1<<48 divided by 65536000 gives 4294967, and
     * shifting right by 16 leaves 65.
     */
    public static final long FP_EPSILON = Div(longToFP(1), longToFP(1000));
    public static final long FP_1 = 65536L;
    public static final long FP_2 = 131072L;
    public static final long FP_3 = 196608L;
    public static final long FP_4 = 262144L;
    public static final long FP_5 = 327680L;
    public static final long FP_6 = 393216L;
    public static final long FP_7 = 458752L;
    public static final long FP_8 = 524288L;
    public static final long FP_9 = 589824L;
    public static final long FP_10 = 655360L;
    public static final long FP_20 = 1310720L;
    public static final long FP_30 = 1966080L;
    public static final long FP_40 = 2621440L;
    public static final long FP_50 = 3276800L;
    public static final long FP_60 = 3932160L;
    public static final long FP_70 = 4587520L;
    public static final long FP_80 = 5242880L;
    public static final long FP_90 = 5898240L;
    public static final long FP_95 = 6225920L;
    public static final long FP_99 = 6488064L;
    public static final long FP_100 = 6553600L;
    public static final long FP_128 = 8388608L;
    public static final long FP_1000 = 65536000L;
    public static final long FP_10000 = 655360000L;
    /**
     * Evaluates 3.5 / 2, giving 114688 raw.
     */
    public static final long FP_1_75 = Div(FP_3 + Div(FP_1, FP_2), FP_2);
    public static final long FP_1_20 = Div(longToFP(6), longToFP(5));
    public static final long FP_1_10 = Div(longToFP(11), longToFP(10));
    public static final long FP_1_05 = Div(longToFP(105), longToFP(100));
    public static final long FP_0_25 = Div(FP_1, FP_4);
    public static final long FP_0_125 = Div(FP_1, FP_8);
    /**
     * Fractions that are not exact in binary truncate, so FP_0_1 is 6553 rather than 6553.6.
     */
    public static final long FP_0_1 = Div(FP_1, FP_10);
    public static final long FP_0_2 = Div(FP_1, FP_5);
    public static final long FP_0_3 = Div(FP_3, FP_10);
    public static final long FP_0_4 = Div(FP_2, FP_5);
    public static final long FP_0_5 = Div(FP_1, FP_2);
    public static final long FP_0_6 = Div(FP_3, FP_5);
    public static final long FP_0_7 = Div(FP_7, FP_10);
    public static final long FP_0_8 = Div(FP_4, FP_5);
    public static final long FP_0_9 = Div(FP_9, FP_10);
    public static final long FP_0_95 = Div(FP_95, FP_100);
    public static final long FP_0_99 = Div(FP_99, FP_100);
    public static final long PI = 205887;
    public static final long PI_MUL_2 = 411774;
    public static final long PI_DIV_2 = 102943;
    public static final long PI_DIV_10 = 20588;
    public static final long PI_DIV_20 = 10294;
    public static final long PI_DIV_40 = 5147;
    public static final long FP_RADTODEG = 3754936;
    public static final long FP_DEGTORAD = 1144;
    public static final long FP_DEG_1 = 1143;
    public static final long FP_DEG_5 = 5719;

    /**
     * The angle is in fixed-point radians, and Cos and Sin only fold angles in [0, 2π] back into
     * their base range.
     */
    public static final long GetXFromPolar(long fp_r, long fp_a) {
        return Mul(fp_r, Cos(fp_a));
    }

    public static final long GetYFromPolar(long fp_r, long fp_a) {
        return Mul(fp_r, Sin(fp_a));
    }

    public static final long GetPolarRadius(long fp_x, long fp_y) {
        long r1 = Mul(fp_x, fp_x);
        long r2 = Mul(fp_y, fp_y);
        long r = r1 + r2;
        long res = Sqrt(r);
        return res;
    }

    /**
     * Returns an angle in [0, 2π), measured from the positive x axis toward positive y.
     */
    public static final long GetPolarAngle(long fp_x, long fp_y) {
        long fp_atan=0;
        if (fp_x != 0L) {
            // Only |y/x| goes to ArcTanFull, giving an angle in [0, π/2], and the return then
            // picks the quadrant from the signs of x and y.
            long fp_tan = Div(fp_y, fp_x);
            if (fp_tan < 0L) {
                fp_tan = -fp_tan;
            }
             fp_atan = ArcTanFull(fp_tan);
        } else {
            // When x is zero the direction is vertical, and y's sign below turns this into π/2 or
            // 3π/2.
            fp_atan = PI_DIV_2;
        }
        // For x = -1 and y = 1, ArcTanFull(FP_1) gives about π/4, and the x < 0, y >= 0 branch
        // returns π - π/4, about 3π/4.
        return fp_x >= 0L ? (fp_y >= 0L ? fp_atan : PI_MUL_2 - fp_atan) : (fp_y >= 0L ? PI - fp_atan : PI + fp_atan);
    }

    public static final long abs(long i) {
        return i < 0L ? -i : i;
    }

    public static final long[] abs_vec(long[] vec) {
        long[] ret = {abs(vec[0]), abs(vec[1])};
        return ret;
    }

    /**
     * Works on plain ints rather than fixed-point, so a coordinate difference above 46340
     * overflows the square.
     */
    public static final int distanceSq(int x_1, int y_1, int x_2, int y_2) {
        int dist = ((x_1 - x_2) * (x_1 - x_2)) + ((y_1 - y_2) * (y_1 - y_2));
        return dist;
    }

    public static final void vec_diff(long[] v1, long[] v2, long[] ret) {
        ret[0] = v1[0] - v2[0];
        ret[1] = v1[1] - v2[1];
    }

    public static final void vec_add(long[] v1, long[] v2, long[] ret) {
        ret[0] = v1[0] + v2[0];
        ret[1] = v1[1] + v2[1];
    }

    public static final long vec_abs(long[] v) {
        return Sqrt(Mul(v[0], v[0]) + Mul(v[1], v[1]));
    }

    public static final long vec_abssq(long[] v) {
        return Mul(v[0], v[0]) + Mul(v[1], v[1]);
    }

    public static final void vec_unit(long[] v, long[] ret) {
        long l = vec_abs(v);
        // Vectors of length 5 raw units or less, about 0.00008, become the zero vector instead of
        // being divided by a near-zero length.
        if (l > 5) {
            ret[0] = Div(v[0], l);
            ret[1] = Div(v[1], l);
            return;
        }
        ret[0] = 0;
        ret[1] = 0;
    }

    public static final void vec_make_unit(long[] v) {
        long l = vec_abs(v);
        if (l > 5) {
            v[0] = Div(v[0], l);
            v[1] = Div(v[1], l);
            return;
        }
        v[0] = 0;
        v[1] = 0;
    }

    public static final void vec_scale(long[] v, long scale, long[] ret) {
        ret[0] = Mul(v[0], scale);
        ret[1] = Mul(v[1], scale);
    }

    public static final long vec_dot(long[] v1, long[] v2) {
        return Mul(v1[0], v2[0]) + Mul(v1[1], v2[1]);
    }

    public static final long Mul(long x, long y) {
        // Mul(FP_2, FP_3) gives 131072 * 196608 >> 16 = 393216, which is FP_6. The raw product
        // must fit in a long, so two operands both near 46341.0 already overflow.
        return (x * y) >> 16;
    }

    /**
     * For x from -2^31 to 2^31-1, x << 32 still fits in a long, so 16 extra bits go into the quotient
     * before being dropped. Other x shifts only by 16. y == 0 throws ArithmeticException.
     */
    public static final long Div(long x, long y) {
        if (x <= 2147483647L && x >= -2147483648L) {
            // Div(FP_1, FP_2) gives 2^48 / 131072 = 2^31, and then >> 16 gives 32768, which is
            // 0.5.
            return ((x << 32) / y) >> 16;
        }
        return (x << 16) / y;
    }

    public static final String fpToHexString(long x) {
        // Writes the sign first and then the magnitude, with each half in unpadded hex, so FP_1_75
        // (0x1C000) prints as "1.c000".
        String ret = "";
        if (x < 0L) {
            ret = "-";
            x = -x;
        }
        return ret + Integer.toHexString((int) ((x >>> 16) & 65535L)) + "." + Integer.toHexString((int) (x & 65535L));
    }

    public static final long toLong(long x) {
        // The arithmetic shift rounds toward negative infinity, so toLong(-FP_0_5) is -1 rather
        // than 0.
        return x >> 16;
    }

    public static final int longToFP(int x) {
        // The shift is done in int, so the result is valid only for x in [-32768, 32767].
        return x << 16;
    }

    /**
     * Newton iteration with a fixed eight steps, starting from (1+n)/2 halved until it is at most
     * about twice the root. Sqrt(FP_4) goes 2.5, 2.05,
     * ... toward 2.0. The closer the start is to the root, the more accurate the result. Zero and
     * negative input return 0.
     */
    public static final long Sqrt(long n) {
        if (n <= 0) {
            return 0;
        }
        // By the mean inequality, (1+n)/2 is never below √n, so the loop below only ever needs to
        // shrink s.
        long s = (FP_1 + n) >> 1;
        while (Div(n, s) < (s >> 2)) {
            s >>= 1;
        }
        for (int i = 0; i < 8; i++) {
            s = (s + Div(n, s)) >> 1;
        }
        return s;
    }

    public static final long Sin(long f) {
        long sign = 1L;
        // Folds f into [0, π/2] using sin(π-f) = sin f, sin(f) = -sin(f-π) and sin(f) =
        // -sin(2π-f), keeping the sign apart.
        if (f > PI_DIV_2 && f <= PI) {
            f = PI - f;
        } else if (f > PI && f <= PI + PI_DIV_2) {
            sign = -1L;
            f = f - PI;
        } else if (f > PI + PI_DIV_2) {
            sign = -1L;
            f = PI_MUL_2 - f;
        }
        long sqr = Mul(f, f);
        // Evaluates an odd polynomial, f times a quadratic in f², which is only meant for the
        // folded range.
        return (Mul(Mul(Mul(SK1, sqr) - SK2, sqr) + FP_1, f) * sign);
    }

    static final long CK1 = 2328;
    static final long CK2 = 32551;
    static final long SK1 = 498;
    static final long SK2 = 10882;
    static final long AS1 = -1228;
    static final long AS2 = 4866;
    static final long AS3 = 13901;
    static final long AS4 = 102939;
    static final int timeDelay = 99335;
    static final int timeMinimumDelay = 71693;

    public static final long Cos(long f) {
        long sign = 1;
        if (f > PI_DIV_2 && f <= PI) {
            f = PI - f;
            sign = -1;
        } else if (f > PI_DIV_2 && f <= PI + PI_DIV_2) {
            f = f - PI;
            sign = -1;
        } else if (f > PI + PI_DIV_2) {
            f = PI_MUL_2 - f;
        }
        long sqr = Mul(f, f);
        // An even polynomial in f². For example, Cos(0) has sqr = 0 and returns exactly FP_1.
        return (Mul(Mul(CK1, sqr) - CK2, sqr) + FP_1) * sign;
    }

    public static final long ArcTan(long f) {
        long sqr = Mul(f, f);
        // Evaluates an odd polynomial meant for |f| <= FP_1. At f = FP_1 the nested terms run
        // 1365, -4214, 7591, -14055, 51472, and 51472 is about 0.7854, close to π/4.
        return Mul(Mul(Mul(Mul(Mul(1365, sqr) - 5579, sqr) + 11805, sqr) - 21646, sqr) + 65527, f);
    }

    public static final long ArcTanFull(long f) {
        // Beyond ±1 it uses atan(f) = ±π/2 - atan(1/f), so ArcTan is only ever called with an
        // argument of magnitude at most 1.
        if (f > FP_1) {
            return PI_DIV_2 - ArcTan(Div(FP_1, f));
        }
        if (f < -FP_1) {
            return (-PI_DIV_2) - ArcTan(Div(FP_1, f));
        }
        return ArcTan(f);
    }

    public static final long ArcCos(long f) {
        // Multiplies √(1-f) by a cubic in f. At f = FP_1, or any value above it, Sqrt returns 0,
        // so the result is 0, and at f = 0 the result is about AS4.
        long fRoot = Sqrt(FP_1 - f);
        return Mul(fRoot, Mul(Mul(Mul(AS1, f) + AS2, f) - AS3, f) + AS4);
    }

    /**
     * Solves a·t² + 2·half_b·t + c = 0 and returns the smallest root that is at least fp_min_1, or
     * -FP_10000 if no root qualifies. For a = 1, half_b = -3 and c = 8, d = 1 and the roots are 2
     * and 4, so a min of 0 yields 2 and a min of 3 yields 4.
     */
    public static final long GetSolveOfSquareEq_2b(long fp_a, long fp_half_b, long fp_c, long fp_min_1) {
        long fp_c2;
        long fp_res = -655360000L;
        if (fp_a != 0L) {
            long fp_d = Mul(fp_half_b, fp_half_b) - Mul(fp_a, fp_c);
            if (fp_d < 0L) {
                return fp_res;
            }
            // A discriminant within FP_EPSILON of zero is treated as a single double root,
            // -half_b/a, which avoids running Sqrt on a near-zero value.
            if (fp_d <= FP_EPSILON) {
                fp_res = Div(-fp_half_b, fp_a);
                return fp_res >= fp_min_1 ? fp_res : -655360000L;
            }
            fp_d = Sqrt(fp_d);
            long fp_t1 = Div(-fp_half_b - fp_d, fp_a);
            long fp_t2 = Div(-fp_half_b + fp_d, fp_a);
            boolean bl_1 = fp_t1 >= fp_min_1;
            boolean bl_2 = fp_t2 >= fp_min_1;
            if ((bl_1) && (bl_2)) {
                // With a negative a, t1 can exceed t2, so the smaller root is picked explicitly
                // rather than assumed to be t1.
                return fp_t1<fp_t2?fp_t1:fp_t2;
            } else if (bl_1) {
                return fp_t1;
            } else if (bl_2) {
                return fp_t2;
            }
        } else if (fp_half_b != 0L) {
            // With a = 0 the equation is linear, 2·half_b·t + c = 0, so t = -c / half_b halved.
            fp_c2 = Div(-fp_c, fp_half_b) >> 1;
            if (fp_c2 >= fp_min_1) {
                return fp_c2;
            }
        }
        return -655360000L;
    }
    static byte[] str_b0NoUse0 = {
            77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101
    };
    static byte[] str_b1Vendor = {
            77, 73,
            68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114
    };
    static byte[] str_b2NoUse1 = {
            77, 105, 99, 114, 111,
            69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110
    };
    static byte[] str_b3NoUse2 = {
            77, 105, 99, 114, 111, 69, 100, 105,
            116, 105, 111, 110, 46, 83, 68, 75
    };
    static byte[] str_b4Platform = {
            109, 105, 99, 114, 111, 101, 100,
            105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109
    };
    static byte[] str_b5Version = {
            77, 73, 68, 108, 101, 116,
            45, 86, 101, 114, 115, 105, 111, 110
    };
    static byte[] str_b6NoUse3 = {
            77, 73, 68, 108, 101, 116, 45,
            67, 76, 68, 67
    };
    static byte[] str_b7JarSize = {
            77, 73, 68, 108,
            101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101
    };
    static byte[] str_b8JarURL = {
            77, 73,
            68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76
    };
    static byte[] str_b9NoUse4 = {
            77, 73, 68, 108, 101
            , 116, 45, 77, 73, 68, 80
    };
    static byte[] str_baMANIFEST_Path = {
            47, 77, 69, 84, 65,
            45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70
    };
    static byte[] str_bbFileSlash = {
            102, 105, 108, 101, 58, 47, 47
    };
    static byte[] str_httpSlash = {
            104, 116, 116, 112, 58, 47, 47
    };

    static byte[] str_httpsSlash = {
            104, 116, 116, 112, 115, 58, 47, 47
    };


    /**
     * Maps '0'-'9' to 0-9 and letters of either case to 10 onward, and any other character to 0.
     * Letters past f give 16 or more, whose extra bits the caller's masks drop.
     */
    private static final int getHexValue(int code) {
        if ((code >= 48) && (code <= 57)) {
            return code - 48;
        }
        if ((code >= 65) && (code <= 90)) {
            return code - 65 + 10;
        }
        if ((code >= 97) && (code <= 122)) {
            return code - 97 + 10;
        }
        return 0;
    }

    /**
     * Turns each pair of hex characters into one byte XORed with the low 8 bits of xorParam,
     * optionally prefixed by a two-byte big-endian byte count. For example, "4142" with 0 and true
     * gives {0, 2, 65, 66}.
     */
    static final byte[] hexToBytes(String strHex, int xorParam, boolean withLength) {
        int strLen = strHex.length() >> 1;
        byte[] bRet = new byte[strLen + (withLength ? 2 : 0)];
        int ib = 0;
        if (withLength) {
            bRet[(ib++)] = ((byte) ((strLen & 0xFF00) >> 8));
            bRet[(ib++)] = ((byte) (strLen & 0xFF));
        }
        for (int i = 0; i < strHex.length(); i += 2, ib++) {
            int ah = getHexValue(strHex.charAt(i)) << 4;
            // Reads character i + 1, so a string of odd length throws
            // StringIndexOutOfBoundsException on its last pair.
            int al = getHexValue(strHex.charAt(i + 1));
            bRet[ib] = ((byte) ((ah & 0xF0 | al & 0xF) ^ xorParam));
        }
        return bRet;
    }

    static int getRandomDelay() {
        // The remainder lies in (-27642, 27642), so adding 71693 gives a value from 44052 to 99334
        // that is already positive before Math.abs.
        return Math.abs((new Random().nextInt() % (timeDelay - timeMinimumDelay)) + timeMinimumDelay);
    }
}
