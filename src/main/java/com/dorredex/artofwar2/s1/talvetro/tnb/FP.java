/*
 * Provides 16.16 fixed-point arithmetic, where a long holds a value times 65536, along with square
 * root, trigonometry, polar conversion and 2-D vector helpers built on Mul and Div. The trig
 * functions take angles in fixed-point radians, fold them into the first quadrant and evaluate
 * short polynomials. GetPolarAngle is built on ArcTanFull, and GetPolarRadius and vec_abs are
 * built on Sqrt. Vectors are two-element long arrays, and several vector methods write into a
 * caller-supplied result array. Also holds a hex-to-bytes decoder, a random delay helper and
 * byte-array constants.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

import java.util.Random;

// 16.16 fixed-point arithmetic helpers
public class FP {
	/**
	 * 1.0 is 65536, and each literal constant below is its plain value times 65536, e.g. FP_10 is
	 * 10·65536.
	 */
	public static final long FP_1 = 65536L;
	public static final long FP_10 = 655360L;
	public static final long FP_100 = 6553600L;
	public static final long FP_1000 = 65536000L;
	public static final long FP_10000 = 655360000L;
	/**
	 * Div(65536, 131072) is floor(65536·65536/131072) = 32768, which is 0.5.
	 */
	public static final long FP_0_5 = Div(65536L, 131072L);
	public static final long FP_2 = 131072L;
	public static final long FP_3 = 196608L;
	public static final long FP_4 = 262144L;
	public static final long FP_5 = 327680L;
	public static final long FP_6 = 393216L;
	public static final long FP_7 = 458752L;
	public static final long FP_8 = 524288L;
	public static final long FP_9 = 589824L;
	public static final long FP_0_9 = Div(589824L, 655360L);
	/**
	 * 205887 ≈ 3.14159·65536. PI_DIV_2, PI_MUL_2 and the other multiples follow from it, and Sin
	 * and Cos fold with the same values.
	 */
	public static final long PI = 205887L;
	public static final long PI_DIV_2 = 102943L;
	public static final long PI_DIV_10 = 20588L;
	public static final long PI_DIV_20 = 10294L;
	public static final long PI_DIV_40 = 5147L;
	public static final long PI_MUL_2 = 411774L;
	public static final long FP_40 = 2621440L;
	public static final long FP_50 = 3276800L;
	public static final long FP_60 = 3932160L;
	public static final long FP_70 = 4587520L;
	/**
	 * (196608 + 32768)·65536/131072 = 114688, which is 1.75.
	 */
	public static final long FP_1_75 = Div(196608L + Div(65536L, 131072L), 131072L);
	public static final long FP_20 = 1310720L;
	/**
	 * 65536·65536/65536000 = 65.5, floored to 65 raw units, about 0.001.
	 */
	public static final long FP_EPSILON = Div(longToFP(1), longToFP(1000));
	public static final long FP_30 = 1966080L;
	public static final long FP_DEGTORAD = 1144L;
	public static final long FP_RADTODEG = 3754936L;
	public static final long FP_DEG_1 = 1143L;
	public static final long FP_DEG_5 = 5719L;
	public static final long FP_1_20 = Div(longToFP(6), longToFP(5));
	public static final long FP_1_10 = Div(longToFP(11), longToFP(10));
	public static final long FP_1_05 = Div(longToFP(105), longToFP(100));
	public static final long FP_0_1 = Div(65536L, 655360L);
	public static final long FP_0_2 = Div(65536L, 327680L);
	public static final long FP_0_3 = Div(196608L, 655360L);
	public static final long FP_0_4 = Div(131072L, 327680L);
	public static final long FP_0_6 = Div(196608L, 327680L);
	public static final long FP_0_7 = Div(458752L, 655360L);
	public static final long FP_0_8 = Div(262144L, 327680L);
	public static final long FP_0_95 = Div(6225920L, 6553600L);
	public static final long FP_0_99 = Div(6488064L, 6553600L);
	public static final long FP_0_25 = Div(65536L, 262144L);
	public static final long FP_0_125 = Div(65536L, 524288L);
	public static final long FP_80 = 5242880L;
	public static final long FP_90 = 5898240L;
	public static final long FP_95 = 6225920L;
	public static final long FP_99 = 6488064L;
	public static final long FP_128 = 8388608L;
	public static final long FP_BIG = 655360000L;
	/**
	 * Bounds used by getRandomDelay.
	 */
	static final int timeMinimumDelay = 71693;
	static final int timeDelay = 99335;
	/**
	 * Same values as the coefficients written literally in Sin (SK), Cos (CK) and ArcCos (AS).
	 */
	static final long SK1 = 498L;
	static final long SK2 = 10882L;
	static final long CK1 = 2328L;
	static final long CK2 = 32551L;
	static final long AS1 = -1228L;
	static final long AS2 = 4866L;
	static final long AS3 = 13901L;
	static final long AS4 = 102939L;

	/**
	 * Solves a·t² + 2·h·t + c = 0, with h passed as fp_half_b, so the discriminant is h² − a·c.
	 * Returns the smallest root that is at least fp_min_1, or -FP_BIG when there is none.
	 */
	public static final long GetSolveOfSquareEq_2b(final long fp_a, final long fp_half_b, final long fp_c, final long fp_min_1) {
		long fp_res = FP.FP_BIG;
		if (fp_a != 0L) {
			long fp_d = Mul(fp_half_b, fp_half_b) - Mul(fp_a, fp_c);
			if (fp_d < 0L) fp_res = -FP.FP_BIG;
			else
				if (fp_d <= FP.FP_EPSILON) {
					fp_res = Div(-fp_half_b, fp_a);
					if (fp_res < fp_min_1) fp_res = -FP.FP_BIG;
				} else {
					fp_d = Sqrt(fp_d);
					long fp_t1 = Div(-fp_half_b - fp_d, fp_a);
					long fp_t2 = Div(-fp_half_b + fp_d, fp_a);
					fp_res = -FP.FP_BIG;
					boolean bt1 = (fp_t1 >= fp_min_1) ? true: false;
					boolean bt2 = (fp_t2 >= fp_min_1) ? true: false;
					// With a negative a, t1 is the larger root, so the smaller of the two is
					// chosen explicitly.
					if (bt1 && bt2) fp_res = (fp_t1 < fp_t2) ? fp_t1: fp_t2;
					else
						if (bt1) fp_res = fp_t1; else
							if (bt2) fp_res = fp_t2;
				}
		} else {
			if (fp_half_b != 0L) {
				// The linear case 2h·t + c = 0 gives t = −c/(2h). For example, h = 1.0 and c =
				// −4.0 give Div(262144, 65536) >> 1 = 131072, which is 2.0.
				fp_res = Div(-fp_c, fp_half_b) >> 1;
				if (fp_res < fp_min_1)
					fp_res = -FP.FP_BIG;
			} else fp_res = -FP.FP_BIG;
		}
		return fp_res;
	}

	public static final long GetXFromPolar(final long fp_r, final long fp_a) {
		return Mul(fp_r, Cos(fp_a));
	}

	public static final long GetYFromPolar(final long fp_r, final long fp_a) {
		return Mul(fp_r, Sin(fp_a));
	}

	public static final long GetPolarRadius(final long fp_x, final long fp_y) {
		final long sqX = Mul(fp_x, fp_x);
		final long sqY = Mul(fp_y, fp_y);
		final long sumSq = sqX + sqY;
		final long radius = Sqrt(sumSq);
		return radius;
	}

	/**
	 * Returns an angle in [0, 2π]. ArcTanFull of |y/x| gives the first-quadrant angle, and the
	 * sign tests mirror it. For x = −1, y = 1 that is π − π/4. Both x and y zero yield PI_DIV_2.
	 */
	public static final long GetPolarAngle(final long fp_x, final long fp_y) {
		long fp_atan = 0L;
		if (fp_x != 0L) {
			long fp_tan = Div(fp_y, fp_x);
			if (fp_tan < 0L) fp_tan = -fp_tan;
			fp_atan = ArcTanFull(fp_tan);
		} else {
			fp_atan = PI_DIV_2;
		}
		if (fp_x >= 0L) {
			if (fp_y >= 0L) {
			} else {
				fp_atan = PI_MUL_2 - fp_atan;
			}
		} else {
			if (fp_y >= 0L) {
				fp_atan = PI - fp_atan;
			} else {
				fp_atan = PI + fp_atan;
			}
		}
		return fp_atan;
	}

	public static final long abs(long val) { return val < 0L ? -val : val; }

	public static final long[] abs_vec(long[] vec) {
		long[] ret = {abs(vec[0]),abs(vec[1])};
		return ret;
	}

	/**
	 * Plain int coordinates, not fixed point. Returns the squared distance with no square root.
	 */
	public static final int distanceSq(final int x1, final int y1, final int x2, final int y2) {
		final int dist = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		return dist;
	}

	/**
	 * ret may be v1 or v2, because each component is read before it is written.
	 */
	public static final void vec_diff(final long[] v1, final long[] v2, final long[] ret) {
		ret[0] = v1[0] - v2[0];
		ret[1] = v1[1] - v2[1];
	}

	public static final void vec_add(final long[] v1, final long[] v2, final long[] ret) {
		ret[0] = v1[0] + v2[0];
		ret[1] = v1[1] + v2[1];
	}

	public static final long vec_abs(final long[] v) {
		return FP.Sqrt(FP.Mul(v[0], v[0]) + FP.Mul(v[1], v[1]));
	}

	/**
	 * Squared length, with no Sqrt.
	 */
	public static final long vec_abssq(final long[] v) {
		return FP.Mul(v[0], v[0]) + FP.Mul(v[1], v[1]);
	}

	public static final void vec_unit(final long[] v, final long[] ret) {
		final long len = vec_abs(v);
		// Lengths of 5 raw units or less give the zero vector, so Div never divides by a zero or
		// near-zero length.
		if (len > 5L) {
			ret[0] = FP.Div(v[0], len);
			ret[1] = FP.Div(v[1], len);
		} else ret[0] = ret[1] = 0;
	}

	public static final void vec_make_unit(final long[] v) {
		final long len = vec_abs(v);
		if (len > 5L) {
			v[0] = FP.Div(v[0], len);
			v[1] = FP.Div(v[1], len);
		} else v[0] = v[1] = 0;
	}

	public static final void vec_scale(final long[] v, final long scale, final long[] ret) {
		ret[0] = Mul(v[0], scale);
		ret[1] = Mul(v[1], scale);
	}

	public static final long vec_dot(final long[] v1, final long[] v2) {
		return FP.Mul(v1[0], v2[0]) + FP.Mul(v1[1], v2[1]);
	}

	/**
	 * The 64-bit product holds 32 fraction bits, and >>16 brings it back to 16. For example,
	 * Mul(131072, 98304) = 2.0·1.5 → 196608 = 3.0. The product must fit in a long.
	 */
	public static final long Mul(final long x, final long y) {
		return x * y >> 16;
	}

	// shifts differently for dividends outside the int range to avoid overflowing the 64-bit intermediate
	public static final long Div(final long x, final long y) {
		// Both branches give floor(x·65536/y) for positive operands, e.g. Div(65536, 131072) is
		// 32768; negative x in the int range takes the first branch, whose final shift rounds
		// toward minus infinity. y of zero throws ArithmeticException.
		if (x <= 2147483647L && x >= -2147483648L) return (x << 32) / y >> 16; else return (x << 16) / y;
	}

	/**
	 * Prints the integer and fraction parts in hex without zero padding, so 98304 gives "1.8000"
	 * but 65537 gives "1.1".
	 */
	public static final String fpToHexString(long x) {
		String ret = "";
		if (x < 0) {
			ret = "-";
			x = -x;
		}
		return ret + Integer.toHexString((int)(0xFFFF & (x >>> 16))) + "." + Integer.toHexString((int)(0xFFFF & x));
	}

	public static final long toLong(final long x)
	{
		// The arithmetic shift floors, so −0.5 (−32768) becomes −1.
		return (x >> 16);
	}

	/**
	 * The int shift keeps only inputs within about ±32767.
	 */
	public static final int longToFP(final int x)
	{
		return x << 16;
	}

	// Newton iteration, run until the estimate stops decreasing
	public static final long Sqrt(long n) {
		if (n > 0) {
			// The start guess is (1.0 + n)/2, since + binds tighter than >>. Sqrt(4.0) steps
			// through 163840, 134348, 131112 and 131072, which is 2.0. Zero and negative input
			// give 0.
			long s = 65536L + n >> 1;
			// Newton steps, each averaging s with n/s, while the estimate still decreases.
			long t = Div(n, s) + s >> 1;
			while (t < s) {
				s = t;
				t = Div(n, s) + s >> 1;
			}
			return s;
		} else return 0L;
	}

	// polynomial approximation after folding the angle into the first quadrant
	public static final long Sin(long f) {
		long sign = 1L;
		if (f > 102943L && f <= 205887L) {
			f = 205887L - f;
		}
		else if (f > 205887L && f <= 308830L) {
			f -= 205887L;
			sign = -1L;
		}
		else if (f > 308830L) {
			f = 411774L - f;
			sign = -1L;
		}
		final long sqr = Mul(f, f);
		long result = 498L;
		result = (Mul(Mul(result, sqr) - 10882L, sqr) + 65536L);
		result = Mul(result, f);
		return sign * result;
	}

	public static final long Cos(long f) {
		long sign = 1L;
		// The folding mirrors Sin's, but the sign is negative in the second and third quadrants.
		// The second test only ever sees (π, 3π/2], because the first branch takes (π/2, π].
		if (f > 102943L && f <= 205887L) {
			f = 205887L - f;
			sign = -1L;
		}
		else if (f > 102943L && f <= 308830L) {
			f -= 205887L;
			sign = -1L;
		}
		else if (f > 308830L) {
			f = 411774L - f;
		}
		// An even polynomial, so Cos(0) is exactly 65536.
		final long sqr = Mul(f, f);
		long result = 2328L;
		result = (Mul(Mul(result, sqr) - 32551L, sqr) + 65536L);
		return sign * result;
	}

	/**
	 * Odd polynomial, meant for |f| ≤ 1.0. ArcTanFull handles larger magnitudes.
	 */
	public static final long ArcTan(final long f) {
		final long sqr = Mul(f, f);
		long result = 1365L;
		result = (Mul(Mul(Mul(Mul(Mul(result, sqr) - 5579L, sqr) + 11805L, sqr) - 21646L, sqr) + 65527L, f));
		return result;
	}

	public static final long ArcTanFull(final long f) {
		long result;
		// Uses atan(x) = π/2 − atan(1/x) above 1.0 and −π/2 − atan(1/x) below −1.0.
		if (f > 65536L) result = 102943L - ArcTan(Div(65536L, f));
		else
			if (f < -65536L) result = -102943L - ArcTan(Div(65536L, f)); else result = ArcTan(f);
		return result;
	}

	/**
	 * sqrt(1 − f) times a cubic, for f in [−1, 1]. ArcCos(0) is Mul(65536, 102939) = 102939 ≈ π/2.
	 * Above 1.0, Sqrt returns 0 and so does the result.
	 */
	public static final long ArcCos(final long f) {
		final long fRoot = Sqrt(65536L - f);
		long result = -1228L;
		result = (Mul(Mul(Mul(result, f) + 4866L, f) - 13901L, f) + 102939L);
		return Mul(fRoot, result);
	}

	/**
	 * '0'–'9' map to 0–9 and letters map to 10 and up through the whole alphabet, so 'G' gives 16.
	 * Any other character gives 0.
	 */
	private static final int getHexValue(final int code) {
		if (code >= 0x30 && code <= 0x39) return code - 0x30; else
			if (code >= 0x41 && code <= 0x5A) return code - 0x41 + 10; else
				if (code >= 0x61 && code <= 0x7A) return code - 0x61 + 10;
		return 0;
	}

	/**
	 * Expects an even-length string. Each character pair becomes one byte XOR-ed with xorParam.
	 * withLength prefixes the byte count big-endian, so "1f" with xorParam 0 gives {0, 1, 0x1f}.
	 */
	final static byte[] hexToBytes(final String strHex, final int xorParam, final boolean withLength) {
		final int strLen = strHex.length() >> 1;
		final byte[] bRet = new byte[strLen + (withLength ? 2: 0)];
		if (withLength) {
			bRet[0] = (byte)((0xFF00 & strLen) >> 8);
			bRet[1] = (byte)((0x00FF & strLen));
		}
		for (int i = 0, ib = withLength ? 2: 0; i < strHex.length(); i += 2, ++ib) {
			// The masks keep only the low nibble of each digit value, so letters past 'F' lose
			// their high bits.
			bRet[ib] = (byte)((((getHexValue(strHex.charAt(i)) << 4) & 0xF0) | (getHexValue(strHex.charAt(i + 1)) & 0x0F)) ^ xorParam);
		}
		return bRet;
	}

	final static int getRandomDelay() {
		// nextInt() % 27642 lies in (−27642, 27642), so adding 71693 gives 44052 to 99334. The
		// result is already positive, so Math.abs leaves it unchanged.
		return Math.abs((new Random()).nextInt() % (timeDelay - timeMinimumDelay) + timeMinimumDelay);
	}

	static byte[] str_b0NoUse0 = {77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101};
	static byte[] str_b1Vendor = {77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114};
	static byte[] str_b2NoUse1 = {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110};
	static byte[] str_b3NoUse2 = {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75};
	static byte[] str_b4Platform = {109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109};
	static byte[] str_b5Version = {77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110};
	static byte[] str_b6NoUse3 = {77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
	static byte[] str_b7JarSize = {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};
	static byte[] str_b8JarURL = {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};
	static byte[] str_b9NoUse4 = {77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
	static byte[] str_baMANIFEST_Path = {47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70};
	static byte[] str_bbFileSlash = {102, 105, 108, 101, 58, 47, 47};
	static byte[] str_httpSlash = {104, 116, 116, 112, 58, 47, 47};
	static byte[] str_httpsSlash = {104, 116, 116, 112, 115, 58, 47, 47};
}
