/*
 * Provides 16.16 fixed-point arithmetic on long values, where 1.0 is 65536, with constants,
 * trigonometry, square root, a quadratic solver, polar helpers and operations on two-element
 * vectors. Mul and Div are the base for everything else: Sqrt repeats Div, the trig functions
 * evaluate polynomials through Mul, and the polar and vector helpers combine those. The class also
 * holds a hex-to-bytes decoder, a random delay generator and several static byte arrays.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

import java.util.Random;

public class FP
{
	/**
	 * Returned as -FP_BIG by GetSolveOfSquareEq_2b to mean no valid root; it equals 10000 in fixed
	 * point, the same as FP_10000.
	 */
	public static final long FP_BIG = 655360000L;
	/**
	 * Div(65536, 65536000) computes (2^48 / 65536000) >> 16 = 4294967 >> 16 = 65, about 0.001; it
	 * is the tolerance for a near-zero discriminant.
	 */
	public static final long FP_EPSILON = Div( longToFP(1), longToFP(1000) );
	
	public static final long FP_10000 = (long)(1 << 16) * (long)10000;
    public static final long FP_1 = 1 << 16;
    public static final long FP_2 = 2 << 16;
    public static final long FP_3 = 3 << 16;
    public static final long FP_4 = 4 << 16;
    public static final long FP_5 = 5 << 16;
    public static final long FP_6 = 6 << 16;
    public static final long FP_7 = 7 << 16;
    public static final long FP_8 = 8 << 16;
    public static final long FP_9 = 9 << 16;
    public static final long FP_10 = 10 << 16;
    public static final long FP_20 = 20 << 16;
    public static final long FP_30 = 30 << 16;
    public static final long FP_40 = 40 << 16;
    public static final long FP_50 = 50 << 16;
    public static final long FP_60 = 60 << 16;
    public static final long FP_70 = 70 << 16;
    public static final long FP_80 = 80 << 16;
    public static final long FP_90 = 90 << 16;
    public static final long FP_95 = 95 << 16;
    public static final long FP_99 = 99 << 16;
    public static final long FP_100 = 100 << 16;
    public static final long FP_1000 = 1000 << 16;
    /**
     * (3 + 0.5) / 2 = 1.75; constants built with Div rely on textual order, which initializes
     * their operands first.
     */
    public static final long FP_1_75 = Div( ( FP_3 + Div( FP_1, FP_2 ) ), FP_2 );
    public static final long FP_1_20 = Div( longToFP(6), longToFP(5) );
    public static final long FP_1_10 = Div( longToFP(11), longToFP(10) );
    public static final long FP_1_05 = Div( longToFP(105), longToFP(100) );
    public static final long FP_128 = 128L << 16;
    
    public static final long FP_0_25 = Div( FP_1, FP_4 );
    public static final long FP_0_125 = Div( FP_1, FP_8 );
    
    public static final long FP_0_1 = Div( FP_1, FP_10 );
    public static final long FP_0_2 = Div( FP_1, FP_5 );
    public static final long FP_0_3 = Div( FP_3, FP_10 );
    public static final long FP_0_4 = Div( FP_2, FP_5 );
    public static final long FP_0_5 = Div( FP_1, FP_2 );
    public static final long FP_0_6 = Div( FP_3, FP_5 );
    public static final long FP_0_7 = Div( FP_7, FP_10 );
    public static final long FP_0_8 = Div( FP_4, FP_5 );
    public static final long FP_0_9 = Div( FP_9, FP_10 );
    public static final long FP_0_95 = Div( FP_95, FP_100 );
    public static final long FP_0_99 = Div( FP_99, FP_100 );
    
    /**
     * Truncates to 205887; PI_DIV_2 and the others are integer divisions of that value, so they
     * carry the same truncation.
     */
    public static final long PI = (long)( 3.14159265 * FP_1 );
    public static final long PI_DIV_2 = PI / 2;
    public static final long PI_DIV_10 = PI / 10;
    public static final long PI_DIV_20 = PI / 20;
    public static final long PI_DIV_40 = PI / 40;
    public static final long PI_MUL_2 = PI * 2;
    
    public static final long FP_RADTODEG = (long)( 57.2957795 * FP_1 );
    public static final long FP_DEG_1 = 1143L;
    public static final long FP_DEG_5 = 5719L;
    public static final long FP_DEGTORAD = 1144L;

	static final long CK1 = 0x0918L;
	static final long CK2 = 0x7F27L;
	
	static final long SK1 = 0x01F2L;
    static final long SK2 = 0x2A82L;
    
    /**
     * Cubic coefficients for ArcCos; at f = 0 only AS4 remains, and Mul(Sqrt(FP_1), AS4) = 102939,
     * close to PI_DIV_2 (102943).
     */
    static final long AS1 = -1228L;
    static final long AS2 = 4866L;
    static final long AS3 = 13901L;
    static final long AS4 = 102939L;
    
    static final int timeMinimumDelay = 71693;
    static final int timeDelay = 99335;

    //  a*x*x + 2b*x + c = 0 .
    public static final long GetSolveOfSquareEq_2b( long fp_a, long fp_half_b, long fp_c, long fp_min )
    {
        // Returns the smallest root that is at least fp_min, or -FP_BIG when none qualifies. With
        // a == 0 the equation is linear, 2b*x + c = 0, so x = -c / half_b halved by the shift; if
        // half_b is also zero there is no root.
        if ( fp_a == 0 )
        {
            if ( fp_half_b != 0 )
            {
                long fpResult = Div( -fp_c, fp_half_b ) >> 1;
                if ( fpResult >= fp_min ) return fpResult;                
            }
            return -FP_BIG;
        }
        else
        {
            // Quarter discriminant half_b^2 - a*c, so the roots are (-half_b ± sqrt) / a. Example:
            // a = 1, half_b = -3, c = 8 gives 1, roots 2 and 4, and with fp_min = 0 the result is
            // 2.
            long fpDiskr = Mul( fp_half_b, fp_half_b ) - Mul( fp_a, fp_c );
            if ( fpDiskr < 0 ) return -FP_BIG;
            else if ( fpDiskr <= FP_EPSILON )
            {
                // A discriminant at or below FP_EPSILON is treated as one double root -half_b / a.
                long fpResult = Div( -fp_half_b, fp_a );
                return ( fpResult >= fp_min ? fpResult : -FP_BIG );
            }
            fpDiskr = Sqrt( fpDiskr );
            long fpResult1 = Div( -fp_half_b - fpDiskr, fp_a );
            long fpResult2 = Div( -fp_half_b + fpDiskr, fp_a );
            // With negative a the first expression can be the larger root, so both are tested and
            // the smaller valid one is returned.
            boolean b1 = ( fpResult1 >= fp_min ? true : false );
            boolean b2 = ( fpResult2 >= fp_min ? true : false );
            if ( b1 && b2 ) return ( fpResult1 < fpResult2 ? fpResult1 : fpResult2 );
            else if ( b1 ) return fpResult1;
            else if ( b2 ) return fpResult2;
            return -FP_BIG;
        }
    }
	
//  x = r * cos( a )
    public static final long GetXFromPolar( long fpR, long fpA )
    {
        return Mul( fpR, Cos( fpA ) );
    }

//  y = r * sin( a )
    public static final long GetYFromPolar( long fpR, long fpA )
    {
        return Mul( fpR, Sin( fpA ) );
    }

//	r = sqrt( x*x + y*y )
	public static final long GetPolarRadius( long x, long y )
	{
		return Sqrt( Mul( x, x ) + Mul( y, y ) );
	}

//  a = arctg(y/x), 0 <= a < 2*pi
    public static final long GetPolarAngle( long x, long y )
    {
        long fpResult;
        // ArcTanFull gets only |y/x|, so the angle lies in [0, PI/2]; the sign tests below move it
        // into the right quadrant. Example: x = -1, y = -1 gives PI/4, returned as PI + PI/4.
        if( x!=0 )
        {
            long z=Div( y, x );
            if ( z < 0 ) z = -z;
            fpResult = ArcTanFull( z );
        }
        else
        {
            fpResult = PI_DIV_2;
        }
        if( x>=0 )
        {
            if( y>=0 ) return fpResult;
            return PI_MUL_2 - fpResult;
        }
        if( y>=0 ) return PI - fpResult;
        return PI + fpResult;
    }

	public final static long abs(long val)
	{
	  return val < 0 ? -val : val;
	}
	
	public final static long[] abs_vec(long[] vec)
	{
	  long[] ret = {abs(vec[0]), abs(vec[1])};
	  return ret;
	}
	
	 /**
	  * Plain int arithmetic, not fixed point; the sum wraps once it passes Integer.MAX_VALUE, e.g.
	  * a difference of 46341 on one axis.
	  */
	 public final static int distanceSq(int x1, int y1, int x2, int y2)
	 {
	  int dist = (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2);
	  return dist;
	 }
	 
	 
	 
	 /**
	  * Vectors are {x, y} arrays; ret may be the same array as an input, because each component is
	  * read before it is written.
	  */
	 public final static void vec_diff(long[] v1, long[] v2, long[] ret)
	 {
	    ret[0] = v1[0] - v2[0];
	    ret[1] = v1[1] - v2[1];
	 }
	 
	 public final static void vec_add(long[] v1, long[] v2, long[] ret)
	 {
	    ret[0] = v1[0] + v2[0];
	    ret[1] = v1[1] + v2[1];
	 }
	 
	 public final static long vec_abs(long[] v)
	 {
	    return Sqrt(Mul(v[0], v[0]) + Mul(v[1], v[1]));
	 }
	 
	 public final static long vec_abssq(long[] v)
	 {
	    return (Mul(v[0], v[0]) + Mul(v[1], v[1]));
	 }

	 public final static void vec_unit(long[] v, long[] ret)
	 {
	    long l = vec_abs(v);
	    // A length of 5 raw units (about 0.00008) or less counts as zero and yields the zero
	    // vector instead of dividing by it.
	    if( l > 5 )
		{
	      ret[0] = Div(v[0], l);
	      ret[1] = Div(v[1], l);
		}
		else
		{
	      ret[0] = 0;
	      ret[1] = 0;	
		}
	 }
	 
	 public final static void vec_make_unit(long[] v)
	 {
	   	long l = vec_abs(v);
	    if( l > 5 )
		{
	      v[0] = Div(v[0], l);
	      v[1] = Div(v[1], l);
		}
		else
		{
	      v[0] = 0;
	      v[1] = 0;	
		}
	 }
	 
	 public final static void vec_scale(long[] v, long scale, long[] ret)
	 {
	    ret[0] = Mul(v[0], scale);
	    ret[1] = Mul(v[1], scale);
	 }
	 
	 public final static long vec_dot(long[] v1, long[] v2)
	 {
	    return( Mul(v1[0], v2[0]) + Mul(v1[1], v2[1]) );
	 }

   public final static long Mul( long x, long y )
   {
      // The raw product has 32 fraction bits and the shift restores 16. Example: 1.5 * 2.0 =
      // (98304 * 131072) >> 16 = 196608, which is 3.0. The product overflows long when the result
      // passes about 2^31.
      return ((x*y)>>16);
   }

   public final static long Div( long x, long y )
   {
      long z;
      if ( x <= 0x7FFFFFFF && x >= -0x80000000L )
      {
        // Shifting by 32 keeps 16 extra bits of quotient precision before the final shift. For
        // example, 1.0 / 2.0 is (2^48 / 2^17) >> 16 = 32768, which is 0.5. Dividends outside the int
        // range would overflow the shift, so they use a 16-bit shift instead.
        z = (x<<32) / y;
        return ( z >> 16 );
      }
      else
      {
            // The quotient is already 16.16 here, without the extra precision bits; y = 0 throws
            // ArithmeticException in either branch.
            z = (x<<16) / y;
      }
      return z;
   }

   public final static String fpToHexString( long x )
   {
      String ret = "";

      // Negative values print a minus and the magnitude. Example: FP_1_75 = 114688 prints
      // "1.c000"; fraction digits are not zero-padded.
      if ( x < 0 )
      {
           ret = "-";

          x = -x;
      }

      return (ret
             + Integer.toHexString( (int)((x >>> 16) & 0x0000FFFF) )
             + "."
             + Integer.toHexString( (int)(x & 0x0000FFFF) ) );
   }

   public final static long toLong( long x )
   {
      // The arithmetic shift rounds toward negative infinity: -1.5 (-98304) gives -2, while 1.5
      // gives 1.
      return x >> 16;
   }

   public final static int longToFP( int x )
   {
      // The shift is done on int, so the result is correct only for x from -32768 to 32767.
      return (( x ) << 16 );
   }

   public final static long Sqrt( long n ) {    /* Newton's method, 8 iterations from at most about twice the root */
       long s;
       // Zero and negative input return 0. The guess (1 + n) / 2 is halved while n/s < s/4, then
       // Newton steps s = (n/s + s) / 2 refine it. Example: n = 4.0 (262144) starts at 163840
       // (2.5), the first step gives 134348 (about 2.05), and later steps approach 131072.
       if( n > 0 )
          s = ( FP_1 + n ) >> 1;
       else return 0;
       while (Div(n, s) < (s >> 2))
           s >>= 1;
       for (int i=0; i<8; i++) 
           s = (Div(n, s) + s) >> 1;
       return s;
   }

   /*
        input: 0..2*PI;
     */
   public final static long Sin( long f )
   {
      long sign = 1;
      // Folds the angle into [0, PI/2] using sin(PI - f) = sin f and sin(f + PI) = -sin f. It then
      // evaluates f - SK2*f^3 + SK1*f^5 in Horner form through Mul.
      if ( f > PI_DIV_2 && f <= PI )
      {
          f = ( PI - f );
      }
      else if ( f > PI && f <= ( PI * 3 / 2 ) )
      {
          f = ( f - PI );
          sign = -1;
      }
      else if ( f > ( PI * 3 / 2 ) )
      {
          f = ( PI_MUL_2 - f );
          sign = -1;
      }
      long sqr = Mul(f, f);
      long result = SK1;
      result = Mul(Mul(Mul(result, sqr) - SK2, sqr) + FP_1, f);
      return ( sign * result );
   }

   /*
        input: 0..2*PI;
     */
   public final static long Cos( long f )
   {
      // The sign is negative for (PI/2, 3*PI/2]; the second branch sees only (PI, 3*PI/2], because
      // the first already takes up to PI. The result is 1 - CK2*f^2 + CK1*f^4 on the folded angle.
      long sign = 1;
      /* Map to first quadrant */
      if ( f > PI_DIV_2 && f <= PI )
      {
          f = ( PI - f );
          sign = -1;
      }
      else if ( f > PI_DIV_2 && f <= ( PI * 3 / 2 ) )
      {
          f = ( f - PI );
          sign = -1;
      }
      else if ( f > ( PI * 3 / 2 ) )
      {
          f = ( PI_MUL_2 - f );
      }
      long sqr = Mul(f, f);
      long result = CK1;
      return ( sign * ( Mul(Mul(result, sqr) - CK2, sqr ) + FP_1 ) );
   }

   public final static long ArcTan( long f )
   {
      long sqr = Mul(f, f);
      long result = 1365;
      return Mul(Mul(Mul(Mul(Mul(result, sqr) - 5579, sqr) + 11805, sqr) - 21646, sqr) + 65527, f);
   }

   public final static long ArcTanFull( long f )
   {
       // For |f| > 1 it uses atan(f) = ±PI/2 - atan(1/f), so ArcTan always gets an argument inside
       // [-1, 1]. Example: f = 2.0 gives PI/2 - atan(0.5).
       if ( f > FP_1 ) return PI_DIV_2 - ( ArcTan( Div( FP_1, f ) ) );
       else if ( f < -FP_1 ) return -PI_DIV_2 - ( ArcTan( Div( FP_1, f ) ) );
       return ArcTan( f );
   }

   public final static long ArcCos( long f )
   {
      // The Sqrt(1 - f) factor makes the result 0 at f = 1, and Sqrt also returns 0 for f above 1.
      long fRoot = Sqrt( FP_1 - f );
      long result = AS1;
      result = Mul(Mul(Mul(result, f) + AS2, f) - AS3, f) + AS4;
      return Mul(fRoot, result);
   }

   static final private int getHexValue(int code)
   {
      // Letters past F map to values above 15 and other characters map to 0; hexToBytes masks each
      // value to four bits.
      if (code >= '0' && code <= '9') return code - '0';
      if (code >= 'A' && code <= 'Z') return code - 'A' + 10;
      if (code >= 'a' && code <= 'z') return code - 'a' + 10;
      return 0;
   }

   /**
    * Методо декодирует Hex-строку в массив байтов.
    * @param strHex Hex-строка.
    * @param xorParam Параметр хоршовой суммы для декодирования.
    * @param isLengthSet Указывает будет ли добавлен спереди код длины.
    * @return Массив байтов.
    */
   static final byte[] hexToBytes(String strHex, int xorParam, boolean isLengthSet)
   {
      byte[] bRet;
      // Each pair of characters forms one byte, high nibble first, so the string must have even
      // length; with an odd length charAt(i + 1) runs past the end.
      int strLen = strHex.length() >> 1, i, ah, al, ib;

      bRet = new byte[strLen + (isLengthSet ? 2 : 0)];

      // The optional prefix is the data byte count (half the string length) in two big-endian
      // bytes; it is written before the loop and is not XORed.
      if (isLengthSet)
      {
         bRet[0] = (byte)((0x0000FF00 & strLen) >> 8);
         bRet[1] = (byte)(0x000000FF & strLen);
      }

      for (i = 0, ib = (isLengthSet ? 2 : 0); i < strHex.length(); i += 2, ib++)
      {
         ah = getHexValue(strHex.charAt(i)) << 4;
         al = getHexValue(strHex.charAt(i + 1));
         bRet[ib] = (byte)((ah & 0xF0) | (al & 0x0F));
         bRet[ib] ^= xorParam;
      }

      return bRet;
   }

   static int getRandomDelay()
   {
      Random rand = new Random();
      // nextInt() % 27642 lies in -27641..27641, so adding 71693 gives 44052..99334; that is
      // already positive, so Math.abs does not change it.
      int ms = Math.abs( rand.nextInt() % ( timeDelay - timeMinimumDelay ) + timeMinimumDelay );
      return ms;

   }

   static byte[] str_b0NoUse0 = { 77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101 };
   static byte[] str_b1Vendor = { 77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114 };
   static byte[] str_b2NoUse1 = { 77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110 };
   static byte[] str_b3NoUse2 = { 77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75 };
   static byte[] str_b4Platform = { 109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109 };
   static byte[] str_b5Version = { 77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110 };
   static byte[] str_b6NoUse3 = { 77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67 };
   static byte[] str_b7JarSize = { 77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101 };
   static byte[] str_b8JarURL = { 77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76 };
   static byte[] str_b9NoUse4 = { 77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80 };
   static byte[] str_baMANIFEST_Path = {  47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70 };
   static byte[] str_bbFileSlash = { 102, 105, 108, 101, 58, 47, 47 };
   static byte[] str_httpSlash = { 104, 116, 116, 112, 58, 47, 47 };
   static byte[] str_httpsSlash = { 104, 116, 116, 112, 115, 58, 47, 47 };
	
}
