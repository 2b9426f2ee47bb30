/*
 * Provides fixed-point math and three software-drawn effects for a 176 by 220 pixel area. A
 * quarter-wave sine table, built from a Taylor series, backs sin and cos and the wavy height of a
 * 16 by 16 grid, which drawFigure rotates, projects and paints as shaded triangles, or as textured
 * ones through drawTriangle and draw_triangle_tex. There is also a particle field, moved by
 * updateParticles and drawn by draw(), and a sliding sprite flash decoded from run-length data.
 * Almost every working value is a static or instance field shared across methods, so calls must
 * not overlap. buildSineTable must run before any trig or drawing, initTileColors before
 * drawFigure, loadTexture(0, …) before layer 2, and loadSpriteData before startFlash and
 * draw(Graphics).
 */
package com.torvato.novusapp;

import com.spl.Platform;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scene3D
{
	//The sine table, one quarter turn
	private static int[] sineTable = new int[1024];
	static int tableIndex;
	/**
	 * Step between table entries in 8.24 fixed point. 1024 steps add up to 26,352,640, about
	 * 1.5708 in 8.24, matching the quarter turn the table covers.
	 */
	static int angleStep = 25735;
	/**
	 * Never reset, so a second call of buildSineTable would continue from the angle where the
	 * first call stopped.
	 */
	static int angleAccumulator = 0;
	static int wrappedAngle;
	static int tableOffset;
	static int trigResult;
	//helps with sin table
	static int seriesTerms = 5;
	static int seriesIndex;
	static long seriesSign;
	static long seriesExponent;
	static long seriesSum;
	/**
	 * loopIndex and product are shared by factorial, fixedPower and fixedPower16. Each call
	 * overwrites them, so a result must be taken before the next of these calls starts, and they
	 * must never run on two threads at once.
	 */
	static int loopIndex = 0;
	static long factorialTerm = 0L;
	static long product = 0L;
	static long atanDx;
	static long atanDy;
	static long atanRatio;
	static long termResult;
	static long invertedX;
	static long termIndex;
	static long termSign;
	static long arcTanSum;
	static long termPower;
	/**
	 * Sizes tileColors, phaseX and phaseY when an instance is built; changing it later does not
	 * resize those arrays.
	 */
	public static int layerCount = 6;//layer Count
	/**
	 * Model-space points of the 16 by 16 height grid, indexed [x][y][x, y, z], rebuilt on every
	 * draw call.
	 */
	int[][][] grid = new int[16][16][3];
	/**
	 * The same points after rotation, perspective and centering; [2] keeps the rotated depth that
	 * the tile shading reads.
	 */
	int[][][] projected = new int[16][16][3];
	//shows split direction and the colors of both triangles
	int[][][][] tileColors = new int[layerCount][16][16][3];// [layers][x][y][split, color1, color2]
	int layer = 0;//which layer
	int gridX;
	int gridY;
	int farX;
	int farY;
	int rotatedX;
	int shade;
	/**
	 * Wave phase per layer, in angle units with 4096 per turn. Each draw of a layer advances only
	 * its own pair, so layers animate independently.
	 */
	int[] phaseX = new int[layerCount];
	int[] phaseY = new int[layerCount];
	
	int red;//holds red color intermediately
	int green;//holds green color intermediately
	int blue;//holds blue color intermediately
	int color;//holds all colors intermediately
	
	public static int[][] particles = new int[256][12];//0-1 = x,y; 3-4 = previous x,y; 6-7 = velocity x,y; 9 = life; 10 = color; 11 = size
	public static int anz = 128;//The number of particles to update and draw
	public static int velocityx = -1 << 16, velocityy = 8 << 16;//FP16
	static int LineOrRectMode = 0;//0 = lines, otherwise squares
	int sizeRoll;
	int particleIndex;
	int pass;
	int passCount = 3;//number of update passes this frame
	int u1i;
	int u2i;
	int u3i;
	int scanY;
	int spanX1;
	int spanX2;
	int spanX3;
	int x1;
	int y1;
	int x2;
	int y2;
	int x3;
	int y3;
	int tmp1;
	int tmp2;
	int tmp3;
	int tmp4;
	int u1;
	int v1;
	int u2;
	int v2;
	int u3;
	int v3;
	int v1i;
	int v2i;
	int v3i;
	int spanU1;
	int spanU2;
	int spanU3;
	int v1x;
	int v2x;
	int v3x;
	int spanV1;
	int spanV2;
	int spanV3;
	int stepU;
	int stepV;
	int spanLength;
	int pixelIndex;
	int accumU;
	int accumV;
	int leftX;
	int rightX;
	int leftU;
	int leftV;
	int rightU;
	int rightV;
	/**
	 * One scanline of texels for drawRGB. Its 176 entries are the widest span draw_triangle_tex
	 * lets through after clipping.
	 */
	int[] pixels = new int[176];
	/**
	 * Texture pixels per slot, filled by loadTexture. draw_triangle_tex indexes them as a 128-wide
	 * image, so a slot needs at least 128*128 entries.
	 */
	int[][] texturedata = new int[16][];
	
	static int stepX;
	static int stepY;
	static int spriteX;
	static int spriteY;
	static int spriteStepX;
	static int spriteStepY;
	static int animst;
	static int ctr;
	static int animstepcount;
	static int spriteType;
	static int color1;
	static int color2;
	static int color3;
	static int color4;
	static int frameLeft;
	static int frameTop;
	static int frameRight;
	static int frameBottom;
	/**
	 * Row buffer reused for every row and frame of draw_pseudo3d_foeframe. Positions that no run
	 * writes keep what an earlier row left there.
	 */
	static int[] lineBuffer = new int[176];
	static int frameWidth;
	static int frameHeight;
	static int frameRow;
	static int lenOfThisRun;
	static int runLength;
	static int runOffset;
	static int maskBit;
	static int maskWord;
	static int op;
	/**
	 * The top byte is zero, so drawRGB with alpha processing shows these pixels fully transparent.
	 */
	static int transparentColor = 0xFF00FF;
	static int runIndex;
	static int maskedVal;
	static int pixelColor;
	static int lastDraw;

	//COL10 vars
	static int sr;
	static int sb;
	static int sg;
	static int er;
	static int eb;
	static int eg;
	static int dr;
	static int db;
	static int dg;
	static int sr2;
	static int sb2;
	static int sg2;
	static int er2;
	static int eb2;
	static int eg2;
	static int dr2;
	static int db2;
	static int dg2;
	static int cr;
	static int cb;
	static int cg;
	static int scr;
	static int cr2;
	static int cb2;
	static int cg2;
	static int scr2;

	/**
	 * Three sprite streams of up to 3500 ints each, filled by loadSpriteData. Index 3 holds the
	 * width, index 4 the height, and run data starts at index 5.
	 */
	static int[][] spriteData = new int[3][3500];
	/**
	 * Shared cursor: loadSpriteData uses it as a write counter and draw_pseudo3d_foeframe as a
	 * read position.
	 */
	static int offset;
	
	static
	{
		String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
	}
	
	// -------------------------------------------------------------
	// buildSineTable()
	// Builds the sine table.
	// -------------------------------------------------------------
	public static final void buildSineTable()
	{
		// Entry k holds the sine of k steps in 16.16: entry 0 is 0 and entry 1023 is close to
		// 65536. Until this runs the table is all zeros, so sin and cos return 0.
		for(tableIndex=0;tableIndex<1024;tableIndex++)
		{
			sineTable[tableIndex] = sineSeries((long) angleAccumulator);
			angleAccumulator += angleStep;
		}
	}
	
	// -------------------------------------------------------------
	// cos( a )
	// Returns the cosine of an angle, 4096 being a full turn.
	// -------------------------------------------------------------
	public static final int cos( int yah )
	{
		// Computed as -sin(a - 1024) with the same quadrant folding as sin. For cos(0) the wrapped
		// angle is -1024 & 4095 = 3072, the last quadrant, offset 0, so it returns
		// sineTable[1023], close to 65536.
		wrappedAngle = ( yah - 1024 ) & 4095;
		
		tableOffset = wrappedAngle & 1023;
		if ( wrappedAngle < 1024 )
		{
			trigResult = -sineTable[tableOffset];
		}
		else if ( wrappedAngle < 2048 )
		{
			trigResult = -sineTable[1023-tableOffset];
		}
		else if ( wrappedAngle < 3072 )
		{
			trigResult = sineTable[tableOffset];
		}
		else if ( wrappedAngle < 4096 )
		{
			trigResult = sineTable[1023-tableOffset];
		}
		
		return trigResult;
	}
	
	// -------------------------------------------------------------
	// sin( a )
	// Returns the sine of an angle, 4096 being a full turn.
	// -------------------------------------------------------------
	public static final int sin( int yah )
	{
		// The mask wraps any int, negative ones too, into 0..4095; for example -1 becomes 4095.
		wrappedAngle = yah & 4095;
		
		tableOffset = wrappedAngle & 1023;
		// Each quadrant reads the quarter-wave table forward or mirrored and sets the sign. For
		// 1500: the second quadrant, offset 476, returns sineTable[547].
		if ( wrappedAngle < 1024 )
		{
			trigResult = sineTable[tableOffset];
		}
		else if ( wrappedAngle < 2048 )
		{
			trigResult = sineTable[1023-tableOffset];
		}
		else if ( wrappedAngle < 3072 )
		{
			trigResult = -sineTable[tableOffset];
		}
		else if ( wrappedAngle < 4096 )
		{
			trigResult = -sineTable[1023-tableOffset];
		}
		
		return trigResult;
	}
	
	
	// -------------------------------------------------------------
	// sineSeries( x )
	// Returns the sin of an angle, give it an angle increment
	// as fixed point.
	// -------------------------------------------------------------
	private static int sineSeries( long x )
	{
		// Sums the Taylor series x - x^3/3! + x^5/5! - … with x in 8.24, starting with a negative
		// term.
		seriesExponent = 3L;
		seriesSign = -1L;
		seriesSum = x;
		for(seriesIndex=0;seriesIndex<seriesTerms;seriesIndex++)
		{
			// fixedPower finishes before factorial runs because Java evaluates the left operand
			// first. Its returned value is held while factorial reuses product and loopIndex.
			seriesSum = seriesSum + seriesSign*( fixedPower( x, seriesExponent ) / factorial( seriesExponent ) );
			seriesExponent = seriesExponent + 2L;
			seriesSign = seriesSign * -1L;
		}
		
		// Shifting right 8 turns 8.24 into 16.16, the scale sin and cos return.
		return (int) ( seriesSum >> 8 );
	}
	
	
	// -------------------------------------------------------------
	// factorial( x )
	// Returns the factorial of x.
	// -------------------------------------------------------------
	private static long factorial( long x )
	{
		// Multiplies x, x-1, … down to 1, and x = 0 gives 1. The largest input used, 11, gives
		// 39,916,800, well inside a long.
		factorialTerm = x;
		product = 1L;
		for(loopIndex=0;loopIndex<x;loopIndex++)
		{
			product = product * factorialTerm;
			factorialTerm = factorialTerm - 1L;
		}
		return product;
	}
	
	// -------------------------------------------------------------
	// fixedPower( x, n )
	// Returns the nth power of x (8.24 fixed point).
	// -------------------------------------------------------------
	public static final long fixedPower( long x, long n )
	{
		// An n of 1 or less returns x unchanged. Otherwise it multiplies n-1 times, shifting right
		// 24 after each multiply to stay in 8.24, so x = 2^24 (1.0) stays 2^24 for any n.
		product = x;
		if ( n <= 1 )
		{
		}
		else
		{
			for(loopIndex=1;loopIndex<n;loopIndex++)
			{
				product = ( product * x ) >> 24;
			}
		}
		return product;
	}
	
	// -------------------------------------------------------------
	// atan2( dx, dy )
	// Returns the angle of the vector, 4096 being a full turn.
	// -------------------------------------------------------------
	public static final int atan2( int dx, int dy )
	{
		
		// These axis cases avoid dividing by dy; dx and dy both zero gives 2048.
		if(dy==0)
		{
			if(dx>0)
				return 0;
			else
				return 2048;
		}
		if(dx==0)
		{
			if(dy>0)
				return 1024;
			else
				return 3072;
		}
		atanDx=(long)dx;
		atanDy=(long)dy;
		// The ratio dx/dy is in 16.16. For dx = 1, dy = 2 the ratio is 32768, ArcTan gives about
		// 300, and the result is about 1024 - 300 = 724.
		atanRatio=(atanDx<<16)/atanDy;
		if(dy>0)
		{
			return 1024-ArcTan( atanRatio );
		}
		else
		{
			return 3072-ArcTan( atanRatio );
		}

	}
	//One term of the arc tangent series: (-1)^dy * dx^(2dy+1) / (2dy+1)
	public static final long ExpoA( long dx, long dy )
	{
		
		// Odd dy gives the negative sign. For dx = 32768 (0.5) and dy = 1, the cube in 16.16 is
		// 8192 (0.125); negated and divided by 3 it becomes -2730.
		if(( dy & 1 ) == 1 )
		{
			termSign = -1L;
		}
		else
		{
			termSign = 1L;
		}
		termPower = fixedPower16( dx, 2L*dy+1 );
		termPower = termPower * termSign;
		termResult = termPower / ( 2*dy + 1 );
		return termResult;
	}
	//Arc tangent of a 16.16 ratio from its series
	public static final int ArcTan( long x )
	{
		// A ratio up to about 1.0 (65536) is summed over ten series terms directly. Larger ones
		// use atan(x) = ±pi/2 - atan(1/x), so the series always gets an argument no larger than 1.
		if(x >= -65535L && x <= 65536L)
		{
			arcTanSum = 0L;
			for( termIndex=0;termIndex<10L;termIndex++)
			{
				arcTanSum += ExpoA( x, termIndex );
			}
		}
		else
		{
			// 4294967296 is 2^32, so dividing it by a 16.16 value gives the reciprocal in 16.16; x
			// = 131072 (2.0) gives 32768 (0.5).
			invertedX = 4294967296L / x;
			arcTanSum = 0L;
			for( termIndex=0;termIndex<10L;termIndex++)
			{
				arcTanSum += ExpoA( invertedX, termIndex );
			}
			//102944 is pi/2 in 16.16 fixed point
			if( arcTanSum < 0L )
			{
				arcTanSum = -102944L - arcTanSum;
			}
			else
			{
				arcTanSum = 102944L - arcTanSum;
			}
		}
		// Scales 16.16 radians to the 4096-per-turn units atan2 returns, one unit being about
		// 100.5 in 16.16; 30385 (about 0.4636 rad) becomes 300.
		arcTanSum = arcTanSum/101L;
		return (int) arcTanSum;
	}
	
	// -------------------------------------------------------------
	// fixedPower16( x, n )
	// Returns the nth power of x (16.16 fixed point).
	// -------------------------------------------------------------
	private static long fixedPower16( long x, long n )
	{
		// Same scheme as fixedPower but shifts by 16 for 16.16 values, and it shares product and
		// loopIndex with it.
		product = x;
		if ( n <= 1 )
		{
		}
		else
		{
			for(loopIndex=1;loopIndex<n;loopIndex++)
			{
				product = ( product * x ) >> 16;
			}
		}
		return product;
	}

	//Returns root of argument
	public final int isqrt(int x0) {
	    // Newton's iteration averages the guess with x0/guess and stops once the guess no longer
	    // drops. For 10 the guesses are 10, 5, 3, then 3 again, so it returns 3. Zero skips the
	    // loop, which also avoids a division by zero.
	    int x1 = x0;

	    if (x0 < 0) {
	      throw new IllegalArgumentException("Negative argument to squareRoot");
	    }

	    if (x0 != 0) {
	      int previous;
	      do {
	        previous = x1;
	        x1 = previous + x0/previous >> 1;
	      } while (x1 < previous && x1 > 0);
	      return x1;
	    }
	      return x1;
	  }
	
	//Generate tile colors
	public final void initTileColors()
	{
		//Initialize the wave phases of every layer
		for(gridY=0;gridY<layerCount;gridY++)
		{
			// gridY serves as the layer counter here; it is the same field every grid loop uses.
			phaseX[gridY] = MatchCanvas.randomInt(4095);
			phaseY[gridY] = MatchCanvas.randomInt(4095);
		}
		
		//White with a red cross
		layer = 0;
		// Layer 0 is all unsplit white, with red bands where gridY is 7 to 9 and where gridX is 7
		// or 8, crossing at the middle.
		for(gridY=0;gridY<grid[0].length;gridY++)
		{
			for(gridX=0;gridX<grid.length;gridX++)
			{
				tileColors[layer][gridX][gridY][0] = 0;
				tileColors[layer][gridX][gridY][1] = 255<<16 | 255<<8 | 255;
				tileColors[layer][gridX][gridY][2] = 255<<16 | 255<<8 | 255;
				if(gridY == 7 || gridY == 8 || gridY == 9)
				{
					tileColors[layer][gridX][gridY][1] = 255<<16;
					tileColors[layer][gridX][gridY][2] = 255<<16;
				}
				if(gridX == 7 || gridX == 8)
				{
					tileColors[layer][gridX][gridY][1] = 255<<16;
					tileColors[layer][gridX][gridY][2] = 255<<16;
				}
			}
		}
		
		//White diagonals on blue
		layer = 1;
		// Layer 1 first fills every tile with solid blue before the white diagonals are painted.
		for(gridY=0;gridY<grid[0].length;gridY++)
		{
			for(gridX=0;gridX<grid.length;gridX++)
			{
				tileColors[layer][gridX][gridY][0] = 0;
				tileColors[layer][gridX][gridY][1] = 64<<8 | 255;
				tileColors[layer][gridX][gridY][2] = 64<<8 | 255;
			}
		}
		for( gridX=0;gridX<grid.length;gridX++)
		{
			// Walks the diagonal y = x and the anti-diagonal y = 14 - x, painting white and giving
			// neighbouring tiles one white and one blue triangle. Writes outside 0..15, such as y
			// = 14 - 15 = -1 or x + 1 = 16, throw ArrayIndexOutOfBoundsException. The empty
			// catches skip them, along with the rest of that try block.
			gridY = gridX;
			//Start of a point
			tileColors[layer][gridX][gridY][1] = 255<<16 | 255<<8 | 255;//White
			tileColors[layer][gridX][gridY][2] = 255<<16 | 255<<8 | 255;//White
			
			try
			{
				tileColors[layer][gridX][14-gridY][1] = 255<<16 | 255<<8 | 255;//White
				tileColors[layer][gridX][14-gridY][2] = 255<<16 | 255<<8 | 255;//White
			}
			catch (Exception ex) {}
			try//top right
			{
				tileColors[layer][gridX+1][gridY][0] = 1;
				tileColors[layer][gridX+1][gridY][2] = 255<<16 | 255<<8 | 255;//White
				tileColors[layer][gridX+1][gridY][1] = 64<<8 | 255;//Blue
			}
			catch (Exception ex) {}
			try//top left
			{
				tileColors[layer][gridX-1][gridY][0] = 1;
				tileColors[layer][gridX-1][gridY][2] = 64<<8 | 255;//Blue
				tileColors[layer][gridX-1][gridY][1] = 255<<16 | 255<<8 | 255;//White
			}
			catch (Exception ex) {}
			try//bottom right
			{
				tileColors[layer][gridX+1][14-gridY][1] = 255<<16 | 255<<8 | 255;//White
				tileColors[layer][gridX+1][14-gridY][2] = 64<<8 | 255;//Blue
			}
			catch (Exception ex) {}
			try//bottom left
			{
				tileColors[layer][gridX-1][14-gridY][1] = 64<<8 | 255;//Blue
				tileColors[layer][gridX-1][14-gridY][2] = 255<<16 | 255<<8 | 255;//White
			}
			catch (Exception ex) {}
		}
		// Resets (7,7), where the two diagonals cross, and its four neighbours to solid, unsplit
		// white.
		tileColors[layer][7][7][0] = 0;
		tileColors[layer][7][7][2] = 255<<16 | 255<<8 | 255;//White
		tileColors[layer][7][7][1] = 255<<16 | 255<<8 | 255;//White
		
		tileColors[layer][8][7][0] = 0;
		tileColors[layer][8][7][2] = 255<<16 | 255<<8 | 255;//White
		tileColors[layer][8][7][1] = 255<<16 | 255<<8 | 255;//White
		
		tileColors[layer][6][7][0] = 0;
		tileColors[layer][6][7][2] = 255<<16 | 255<<8 | 255;//White
		tileColors[layer][6][7][1] = 255<<16 | 255<<8 | 255;//White
		
		tileColors[layer][7][6][0] = 0;
		tileColors[layer][7][6][2] = 255<<16 | 255<<8 | 255;//White
		tileColors[layer][7][6][1] = 255<<16 | 255<<8 | 255;//White
		
		tileColors[layer][7][8][0] = 0;
		tileColors[layer][7][8][2] = 255<<16 | 255<<8 | 255;//White
		tileColors[layer][7][8][1] = 255<<16 | 255<<8 | 255;//White
				
		//Make a nice grid pattern
		layer = 2;
		// Layer 2 is dark grey with yellow bands placed like layer 0's red ones. drawFigure hands
		// this layer to drawGridLayerDetailed.
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				tileColors[layer][gridX][gridY][0] = 0;
				tileColors[layer][gridX][gridY][1] = 32<<16 | 32<<8 | 32;
				tileColors[layer][gridX][gridY][2] = 32<<16 | 32<<8 | 32;
				if(gridY == 7 || gridY == 8 || gridY == 9)
				{
					tileColors[layer][gridX][gridY][1] = 255<<16 | 255<<8 | 0;
					tileColors[layer][gridX][gridY][2] = 255<<16 | 255<<8 | 0;
				}
				if(gridX == 7 || gridX == 8)
				{
					tileColors[layer][gridX][gridY][1] = 255<<16 | 255<<8 | 0;
					tileColors[layer][gridX][gridY][2] = 255<<16 | 255<<8 | 0;
				}
			}
		}
		
		//Make a green/white/orange track
		layer = 3;
		// Layers 3 to 5 split the grid by gridX into three bands, columns 0–5, 6–9 and 10–15, with
		// both triangles of a tile the same colour.
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				tileColors[layer][gridX][gridY][0] = 0;
				if(gridX<6)
				{
					tileColors[layer][gridX][gridY][1] = 50<<16 | 153<<8 | 2;//Green
					tileColors[layer][gridX][gridY][2] = 50<<16 | 153<<8 | 2;
				}
				if(gridX>=6 && gridX < 10)
				{
					tileColors[layer][gridX][gridY][1] = 255<<16 | 255<<8 | 255;//White
					tileColors[layer][gridX][gridY][2] = 255<<16 | 255<<8 | 255;
				}
				if(gridX >= 10)
				{
					tileColors[layer][gridX][gridY][1] = 254<<16 | 102<<8 | 1;//Orange
					tileColors[layer][gridX][gridY][2] = 254<<16 | 102<<8 | 1;
				}
			}
		}
		
		//Make a green/white/red track
		layer = 4;
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				tileColors[layer][gridX][gridY][0] = 0;
				if(gridX<6)
				{
					tileColors[layer][gridX][gridY][1] = 0<<16 | 192<<8 | 0;//Green
					tileColors[layer][gridX][gridY][2] = 0<<16 | 192<<8 | 0;
				}
				if(gridX>=6 && gridX < 10)
				{
					tileColors[layer][gridX][gridY][1] = 255<<16 | 255<<8 | 255;//White
					tileColors[layer][gridX][gridY][2] = 255<<16 | 255<<8 | 255;
				}
				if(gridX >= 10)
				{
					tileColors[layer][gridX][gridY][1] = 255<<16 | 0<<8 | 0;//Red
					tileColors[layer][gridX][gridY][2] = 255<<16 | 0<<8 | 0;
				}
			}
		}
		
		//Make a blue/white/red track
		layer = 5;
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				tileColors[layer][gridX][gridY][0] = 0;
				if(gridX<6)
				{
					tileColors[layer][gridX][gridY][1] = 0<<16 | 0<<8 | 255;//Blue
					tileColors[layer][gridX][gridY][2] = 0<<16 | 0<<8 | 255;
				}
				if(gridX>=6 && gridX < 10)
				{
					tileColors[layer][gridX][gridY][1] = 255<<16 | 255<<8 | 255;//White
					tileColors[layer][gridX][gridY][2] = 255<<16 | 255<<8 | 255;
				}
				if(gridX >= 10)
				{
					tileColors[layer][gridX][gridY][1] = 255<<16 | 0<<8 | 0;//Red
					tileColors[layer][gridX][gridY][2] = 255<<16 | 0<<8 | 0;
				}
			}
		}
	}
	
	//layerIndex = tile colors, centerX/centerY = screen position, angleZ/angleY = rotations, scale = 16.16 sizes
	public final void drawFigure(Graphics g,int layerIndex,int centerX,int centerY,int angleZ,int angleX,int angleY,int scaleX,int scaleY,int scaleZ)//Must be a 16x16 grid
	{
		// Layer 2 takes the textured path and returns before this method's own phase update, so
		// its phases still advance once per call.
		if(layerIndex == 2)
		{
			drawGridLayerDetailed(g,layerIndex,centerX,centerY,angleZ,angleX,angleY,scaleX,scaleY,scaleZ);
			return;
		}
		// Steps of 80 and 120 with a wrap at 4095 carry the waves through a full cycle in about 51
		// and 34 calls.
		phaseX[layerIndex] = (phaseX[layerIndex] + 80) & 4095;
		phaseY[layerIndex] = (phaseY[layerIndex] + 120) & 4095;//Animate the triangles
		//Setup the grid
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				// Points sit at the centres of 16-unit cells, so x runs -120, -104, … 120. Each
				// cosine shifted right 11 spans -32..32, so z lies within -64..64 before scaling.
				grid[gridX][gridY][0] = -(grid.length<<3) + (gridX<<4) + 8;
				grid[gridX][gridY][1] = -(grid[0].length<<3) + (gridY<<4) + 8;//16x16
				grid[gridX][gridY][2] = (cos((gridX*450+phaseX[layerIndex]) & 4095)>>11)+(cos((gridY*300+phaseY[layerIndex]) & 4095)>>11);
				
				// Scales are 16.16: 65536 keeps the size and 131072 doubles it.
				grid[gridX][gridY][0] = (grid[gridX][gridY][0]*scaleX)>>16;
				grid[gridX][gridY][1] = (grid[gridX][gridY][1]*scaleY)>>16;
				grid[gridX][gridY][2] = (grid[gridX][gridY][2]*scaleZ)>>16;
				
				//Isometric correction: squash y to two thirds
				grid[gridX][gridY][1] = (grid[gridX][gridY][1]*43691)>>16;
			}
		}
		
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				// Rotates about the z axis by angleZ in the x–y plane; cos and sin are 16.16,
				// hence the shift.
				projected[gridX][gridY][0] = ((grid[gridX][gridY][0]*cos(angleZ))-(grid[gridX][gridY][1]*sin(angleZ)))>>16;
				projected[gridX][gridY][1] = ((grid[gridX][gridY][0]*sin(angleZ))+(grid[gridX][gridY][1]*cos(angleZ)))>>16;
				projected[gridX][gridY][2] = grid[gridX][gridY][2];
			}
		}
		
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				// Rotates about the y axis by angleY in the x–z plane. rotatedX holds the new x so
				// the z line can still read the old one.
				rotatedX = ((projected[gridX][gridY][0]*cos(angleY))-(projected[gridX][gridY][2]*sin(angleY)))>>16;
				projected[gridX][gridY][2] = ((projected[gridX][gridY][0]*sin(angleY))+(projected[gridX][gridY][2]*cos(angleY)))>>16;
				projected[gridX][gridY][0] = rotatedX;
			}
		}

		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				// Perspective scales x and y by (256 - z)/256: z = 0 leaves them unchanged and z =
				// 64 shrinks them to three quarters.
				shade = (256-projected[gridX][gridY][2])*256;
				projected[gridX][gridY][0] = (projected[gridX][gridY][0]*shade)>>16;
				projected[gridX][gridY][1] = (projected[gridX][gridY][1]*shade)>>16;
			}
		}
		
		//Now translate to center of screen
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				projected[gridX][gridY][0] += centerX;
				projected[gridX][gridY][1] += centerY;
			}
		}
		
		// Tiles are drawn from gridX 14 down to 0, so lower gridX paints last and covers earlier
		// tiles where they overlap. Each tile uses the points (x,y), (x+1,y), (x,y+1) and
		// (x+1,y+1).
		for( gridX=grid.length-2;gridX>=0;gridX--)//rows
		{
			for( gridY=0;gridY<grid[0].length-1;gridY++)//columns
			{
				//First triangle
				color = tileColors[layerIndex][gridX][gridY][1];
				//Shade by the slope of the tile
				shade = projected[gridX+1][gridY][2]-projected[gridX][gridY][2]<<3;
				shade += projected[gridX][gridY+1][2]-projected[gridX][gridY][2]<<3;
				// The shift binds after the subtraction, so each height difference is multiplied
				// by 8. A flat tile gives 128 + 127 = 255 and a slope sum of 16 gives 239. The
				// result stays within 127..256 and scales each channel by shade/256, so 255 × 239
				// >> 8 = 238.
				shade = 128-shade;
				if(shade<0)
					shade=0;
				shade += 127;
				if(shade>256)
					shade=256;
				red=(((color&16711680)>>16)*shade>>8)&255;
				green=(((color&65280)>>8)*shade>>8)&255;
				blue=((color&255)*shade>>8)&255;
				color=red<<16 | green<<8 | blue;
				g.setColor(color);
				// Split flag 0 cuts the quad along (x+1,y)–(x,y+1); any other value cuts along
				// (x,y)–(x+1,y+1). The second triangle below fills the matching other half.
				if(tileColors[layerIndex][gridX][gridY][0] == 0)
					g.fillTriangle(projected[gridX][gridY][0],projected[gridX][gridY][1],projected[gridX+1][gridY][0],projected[gridX+1][gridY][1],projected[gridX][gridY+1][0],projected[gridX][gridY+1][1]);
				else
					g.fillTriangle(projected[gridX][gridY][0],projected[gridX][gridY][1],projected[gridX+1][gridY][0],projected[gridX+1][gridY][1],projected[gridX+1][gridY+1][0],projected[gridX+1][gridY+1][1]);
				
				//Second triangle, same shading
				color = tileColors[layerIndex][gridX][gridY][2];
				red=(((color&16711680)>>16)*shade>>8)&255;
				green=(((color&65280)>>8)*shade>>8)&255;
				blue=((color&255)*shade>>8)&255;
				color=red<<16 | green<<8 | blue;
				g.setColor(color);
				if(tileColors[layerIndex][gridX][gridY][0] == 0)
					g.fillTriangle(projected[gridX+1][gridY][0],projected[gridX+1][gridY][1],projected[gridX+1][gridY+1][0],projected[gridX+1][gridY+1][1],projected[gridX][gridY+1][0],projected[gridX][gridY+1][1]);
				else
					g.fillTriangle(projected[gridX][gridY][0],projected[gridX][gridY][1],projected[gridX+1][gridY+1][0],projected[gridX+1][gridY+1][1],projected[gridX][gridY+1][0],projected[gridX][gridY+1][1]);
			}
		}
	}

	//Used when layerIndex = 2, draws textured triangles over 2x2 tiles
	public final void drawGridLayerDetailed(Graphics g,int layerIndex,int centerX,int centerY,int angleZ,int angleX,int angleY,int scaleX,int scaleY,int scaleZ)//Must be a 16x16 grid
	{
		// Grid setup and projection repeat drawFigure's steps exactly; only the drawing loop below
		// differs.
		phaseX[layerIndex] = (phaseX[layerIndex] + 80) & 4095;
		phaseY[layerIndex] = (phaseY[layerIndex] + 120) & 4095;//Animate the triangles
		//Setup the grid
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				grid[gridX][gridY][0] = -(grid.length<<3) + (gridX<<4) + 8;
				grid[gridX][gridY][1] = -(grid[0].length<<3) + (gridY<<4) + 8;//16x16
				grid[gridX][gridY][2] = (cos((gridX*450+phaseX[layerIndex]) & 4095)>>11)+(cos((gridY*300+phaseY[layerIndex]) & 4095)>>11);
				
				grid[gridX][gridY][0] = (grid[gridX][gridY][0]*scaleX)>>16;
				grid[gridX][gridY][1] = (grid[gridX][gridY][1]*scaleY)>>16;
				grid[gridX][gridY][2] = (grid[gridX][gridY][2]*scaleZ)>>16;
				
				//Isometric correction: squash y to two thirds
				grid[gridX][gridY][1] = (grid[gridX][gridY][1]*43691)>>16;
			}
		}
		
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				projected[gridX][gridY][0] = ((grid[gridX][gridY][0]*cos(angleZ))-(grid[gridX][gridY][1]*sin(angleZ)))>>16;
				projected[gridX][gridY][1] = ((grid[gridX][gridY][0]*sin(angleZ))+(grid[gridX][gridY][1]*cos(angleZ)))>>16;
				projected[gridX][gridY][2] = grid[gridX][gridY][2];
			}
		}
		
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				rotatedX = ((projected[gridX][gridY][0]*cos(angleY))-(projected[gridX][gridY][2]*sin(angleY)))>>16;
				projected[gridX][gridY][2] = ((projected[gridX][gridY][0]*sin(angleY))+(projected[gridX][gridY][2]*cos(angleY)))>>16;
				projected[gridX][gridY][0] = rotatedX;
			}
		}

		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				shade = (256-projected[gridX][gridY][2])*256;
				projected[gridX][gridY][0] = (projected[gridX][gridY][0]*shade)>>16;
				projected[gridX][gridY][1] = (projected[gridX][gridY][1]*shade)>>16;
			}
		}
		
		//Now translate to center of screen
		for( gridY=0;gridY<grid[0].length;gridY++)
		{
			for( gridX=0;gridX<grid.length;gridX++)
			{
				projected[gridX][gridY][0] += centerX;
				projected[gridX][gridY][1] += centerY;
			}
		}
		
		// This steps by 2, so each drawn triangle spans a 2x2 block of grid points; the last
		// block in each direction ends at the grid's last point, index 15, and spans one tile.
		// Shade and colour are taken only from the block's first tile.
		for( gridX=grid.length-2;gridX>=0;gridX-=2)//rows
		{
			for( gridY=0;gridY<grid[0].length-1;gridY+=2)//columns
			{
				farX = Math.min(gridX+2, grid.length-1);
				farY = Math.min(gridY+2, grid[0].length-1);
				//First triangle
				color = tileColors[layerIndex][gridX][gridY][1];
				//Shade by the slope of the tile
				shade = projected[gridX+1][gridY][2]-projected[gridX][gridY][2]<<3;
				shade += projected[gridX][gridY+1][2]-projected[gridX][gridY][2]<<3;
				shade = 128-shade;
				if(shade<0)
					shade=0;
				shade += 127;
				if(shade>256)
					shade=256;
				red=(((color&16711680)>>16)*shade>>8)&255;
				green=(((color&65280)>>8)*shade>>8)&255;
				blue=((color&255)*shade>>8)&255;
				color=red<<16 | green<<8 | blue;
				g.setColor(color);
				// Each drawTriangle call has its own catch, so a failure skips only that triangle,
				// for example when texture slot 0 has not been loaded.
				try
				{
					// Texture u is gridX*8 and v is gridY*4. A 2x2 block covers 16 texels across
					// and 8 down, and u reaches 120 at the grid's last point.
					drawTriangle(g,0,projected[gridX][gridY][0],projected[gridX][gridY][1],gridX<<3,gridY<<2,projected[farX][gridY][0],projected[farX][gridY][1],farX<<3,gridY<<2,projected[gridX][farY][0],projected[gridX][farY][1],gridX<<3,farY<<2);
				}
				catch(Exception e){}
			
				//Second triangle, same shading
				color = tileColors[layerIndex][gridX][gridY][2];
				red=(((color&16711680)>>16)*shade>>8)&255;
				green=(((color&65280)>>8)*shade>>8)&255;
				blue=((color&255)*shade>>8)&255;
				color=red<<16 | green<<8 | blue;
				g.setColor(color);
				
				try
				{
					// The second half uses the far corners (farX,gridY), (farX,farY) and
					// (gridX,farY), so the two halves split the block along its anti-diagonal.
					drawTriangle(g,0,projected[farX][gridY][0],projected[farX][gridY][1],farX<<3,gridY<<2,projected[farX][farY][0],projected[farX][farY][1],farX<<3,farY<<2,projected[gridX][farY][0],projected[gridX][farY][1],gridX<<3,farY<<2);
				}
				catch (Exception ex){}
			}
		}
	}
	
	public final void initParticles(int count,int mode)
	{
		try
		{
		// The initialiser sets the shared wind velocity, the active count and the draw mode once.
		// Every one of the 256 slots is then filled, not only the first count.
		for(velocityx = (MatchCanvas.randomInt(4) - 2) << 16, velocityy = 8 << 16, anz = count, LineOrRectMode = mode,particleIndex=0;particleIndex<256;particleIndex++)
		{
			// Positions are pixels in 16.16, and the previous position starts equal to the current
			// one.
			particles[particleIndex][0] = MatchCanvas.randomInt(176) << 16;
			particles[particleIndex][1] = (MatchCanvas.randomInt(440) - 220) << 16;
			particles[particleIndex][3] = particles[particleIndex][0];
			particles[particleIndex][4] = particles[particleIndex][1];
			//Mix heavy and light particles
			sizeRoll=MatchCanvas.randomInt(150);
			// A roll above 75 makes a heavy particle with full wind, white colour and size 3; the
			// rest move at half the wind, grey, size 1. respawnParticles gives the heavy kind to
			// rolls of 75 or less instead.
			if(sizeRoll>75)
			{
				particles[particleIndex][6] = velocityx;
				particles[particleIndex][7] = velocityy;
				particles[particleIndex][10] = 255<<16 | 255<<8 | 255;
				particles[particleIndex][11] = 3;
			}
			else
			{
				particles[particleIndex][6] = velocityx>>1;//fractional - make light
				particles[particleIndex][7] = velocityy>>1;
				particles[particleIndex][10] = 192<<16 | 192<<8 | 192;
				particles[particleIndex][11] = 1;
			}
			particles[particleIndex][9] = MatchCanvas.randomInt(64);
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final boolean isParticleVisible(int i)
	{
		// Each coordinate is tested alone and the results are ORed, so one in-range value, such as
		// x = 100 with y far below, is enough for true. Bounds are inclusive, 176 by 220 pixels in
		// 16.16.
		if(particles[i][0] <= 176<<16 && particles[i][0] >= 0 || particles[i][1] <= 220<<16 && particles[i][1] >= 0 || particles[i][3] <= 176<<16 && particles[i][3] >= 0 || particles[i][4] <= 220<<16 && particles[i][4] >= 0)
			return true;
		else
			return false;
	}
	
	public final void respawnParticles()
	{
		//Reset position
		try
		{
		for(particleIndex=0;particleIndex<anz;particleIndex++)
		{
			
			// Only dead slots, with life 0 or below, among the first anz are refilled.
			if(particles[particleIndex][9] <= 0)
			{
				// Cases 0 and 1 start the particle at the top with y made negative, case 2 beyond
				// the right edge by adding 176 to x, and case 3 at the left with x made negative.
				switch(MatchCanvas.randomInt(4))
				{
					case 0:
					case 1:
						particles[particleIndex][0] = MatchCanvas.randomInt(176) << 16;
						particles[particleIndex][1] = -MatchCanvas.randomInt(32) << 16;
					break;
					case 2:
						particles[particleIndex][0] = (MatchCanvas.randomInt(64)+176) << 16;
						particles[particleIndex][1] = MatchCanvas.randomInt(220) << 16;
					break;
					case 3:
						particles[particleIndex][0] = -MatchCanvas.randomInt(64) << 16;
						particles[particleIndex][1] = MatchCanvas.randomInt(220) << 16;
					break;
				}
				
				particles[particleIndex][3] = particles[particleIndex][0];
				particles[particleIndex][4] =particles[particleIndex][1];
				sizeRoll=MatchCanvas.randomInt(150);
				if(sizeRoll>75)
				{
					particles[particleIndex][6] = velocityx>>1;//fractional - make light
					particles[particleIndex][7] = velocityy>>1;
					particles[particleIndex][10] = 192<<16 | 192<<8 | 192;
					particles[particleIndex][11] = 1;
				}
				else
				{
					particles[particleIndex][6] = velocityx;
					particles[particleIndex][7] = velocityy;
					particles[particleIndex][10] = 255<<16 | 255<<8 | 255;
					particles[particleIndex][11] = 3;
				}	
				
				// Every respawned particle gets the same life of 32.
				particles[particleIndex][9] = 32;//life
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	public final void updateParticles(int x,int y,int z)
	{
		// Line mode runs three movement passes a frame and rect mode one. Each pass ends with a
		// respawn, so a slot killed in one pass can be refilled and moved in the next.
		if(LineOrRectMode == 0)
			passCount = 3;
		else
			passCount = 1;
		
		for(pass=0;pass<passCount;pass++)
		{
		try
		{
		
		for( particleIndex=0;particleIndex<anz;particleIndex++)//loop through all the particles
		{
			if(particles[particleIndex][9] > 0)
			{
				// The previous position is saved before moving. draw uses it as the
				// line's tail.
				particles[particleIndex][3] = particles[particleIndex][0];//X1
				particles[particleIndex][4] = particles[particleIndex][1];//Y1
				// The test reads the position just copied, so a particle below y = 220 is killed
				// before it moves again.
				if(particles[particleIndex][4]>(220)<<16)
				{
					particles[particleIndex][9]=-1;
				}
				else
				{
					particles[particleIndex][0] = (particles[particleIndex][0]) + particles[particleIndex][6];//X1
					particles[particleIndex][1] = (particles[particleIndex][1]) + particles[particleIndex][7];//Y1
					// Life counts down to 1 and stays there while isParticleVisible holds; once it
					// fails, the particle dies with life -1.
					if(particles[particleIndex][9] == 1)
					{
						if(isParticleVisible(particleIndex))
						{
						}
						else
						{
							particles[particleIndex][9] = -1;
						}
					}
					else
					{
						particles[particleIndex][9] -= 1;
					}
				}
			}
		}
		
		respawnParticles();
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		}
	}
	
	public final void draw()
	{
		for(particleIndex=0;particleIndex<anz;particleIndex++)//loop through all the particles
		{
			if(particles[particleIndex][9] > 0)
			{
				// Line mode draws from the previous to the current position in the particle's
				// colour. Rect mode draws a white square whose side is the size field. The shift
				// by 16 gives whole pixels.
				if(LineOrRectMode == 0)
				{
					MatchCanvas.stadium.renderer.setColor(particles[particleIndex][10]);
					MatchCanvas.stadium.renderer.drawLine(particles[particleIndex][3]>>16,particles[particleIndex][4]>>16,particles[particleIndex][0]>>16,particles[particleIndex][1]>>16);
				}
				else
				{
					MatchCanvas.stadium.renderer.setColor(255<<16 | 255<<8 | 255);
					MatchCanvas.stadium.renderer.fillRect(particles[particleIndex][0]>>16,particles[particleIndex][1]>>16,particles[particleIndex][11],particles[particleIndex][11]);
				}
			}
		}
	}
	
	/**
	 * Fills a triangle row by row with texels from slot tkid. The upper half runs between edges
	 * 1→2 and 1→3, the lower half between 2→3 and 1→3, and each row goes to draw_triangle_tex.
	 */
	public final void drawTriangle(Graphics g,int tkid,int argx1,int argy1,int argu1,int argv1,int argx2,int argy2,int argu2,int argv2,int argx3,int argy3,int argu3,int argv3)
	{
		x1=argx1;
		y1=argy1;
		x2=argx2;
		y2=argy2;
		x3=argx3;
		y3=argy3;
		u1=argu1;
		v1=argv1;
		u2=argu2;
		v2=argv2;
		u3=argu3;
		v3=argv3;
		//Sort the vertices by y
		if (y1>y2)
		{
			// Three compare-and-swap steps, run twice, order the vertices so that y1 ≤ y2 ≤ y3.
			tmp1 = x2;
			tmp2 = y2;
			tmp3 = u2;
			tmp4 = v2;
			x2 = x1;
			y2 = y1;
			u2 = u1;
			v2 = v1;
			x1 = tmp1;
			y1 = tmp2;
			u1 = tmp3;
			v1 = tmp4;
		}
		
		if (y2>y3)
		{
			tmp1 = x3;
			tmp2 = y3;
			tmp3 = u3;
			tmp4 = v3;
			x3 = x2;
			y3 = y2;
			u3 = u2;
			v3 = v2;
			x2 = tmp1;
			y2 = tmp2;
			u2 = tmp3;
			v2 = tmp4;
		}
		
		if (y1>y3)
		{
			tmp1 = x3;
			tmp2 = y3;
			tmp3 = u3;
			tmp4 = u3;
			x3 = x1;
			y3 = y1;
			u3 = u1;
			v3 = v1;
			x1 = tmp1;
			y1 = tmp2;
			u1 = tmp3;
			v1 = tmp4;
		}
		//Repeat
		if (y1>y2)
		{
			tmp1 = x2;
			tmp2 = y2;
			tmp3 = u2;
			tmp4 = v2;
			x2 = x1;
			y2 = y1;
			u2 = u1;
			v2 = v1;
			x1 = tmp1;
			y1 = tmp2;
			u1 = tmp3;
			v1 = tmp4;
		}
		
		if (y2>y3)
		{
			tmp1 = x3;
			tmp2 = y3;
			tmp3 = u3;
			tmp4 = v3;
			x3 = x2;
			y3 = y2;
			u3 = u2;
			v3 = v2;
			x2 = tmp1;
			y2 = tmp2;
			u2 = tmp3;
			v2 = tmp4;
		}
		
		if (y1>y3)
		{
			tmp1 = x3;
			tmp2 = y3;
			tmp3 = u3;
			tmp4 = u3;
			x3 = x1;
			y3 = y1;
			u3 = u1;
			v3 = v1;
			x1 = tmp1;
			y1 = tmp2;
			u1 = tmp3;
			v1 = tmp4;
		}
		//endrepeat
		
		try {
			// Per-row slopes in 16.16 for each edge: u1i, u2i and u3i for screen x, v1i, v2i and
			// v3i for texture u, and v1x, v2x and v3x for texture v. A flat edge divides by zero,
			// and the caught ArithmeticException sets its slope to 0. An x going from 10 to 30
			// over 10 rows gives (20<<16)/10 = 131072, two pixels a row.
			u1i = (x2-x1 << 16) / (y2-y1);
		}
		catch (Exception ex) 
		{
			u1i = 0;
		}
		try {
			u2i = (x3-x1 << 16) / (y3-y1);
		}
		catch (Exception ex)
		{
			u2i = 0;
		}
		try {
			u3i = (x3-x2 << 16) / (y3-y2);
		}
		catch (Exception ex) 
		{
			u3i = 0;
		}
		
		try {
			v1i = (u2-u1 << 16) / (y2-y1);
		}
		catch (Exception ex) 
		{
			v1i = 0;
		}
		try {
			v2i = (u3-u1 << 16) / (y3-y1);
		}
		catch (Exception ex) 
		{
			v2i = 0;
		}
		try {
			v3i = (u3-u2 << 16) / (y3-y2);
		}
		catch (Exception ex) 
		{
			v3i = 0;
		}
		
		try {
			v1x = (v2-v1 << 16) / (y2-y1);
		}
		catch (Exception ex)
		{
			v1x = 0;
		}
		try {
			v2x = (v3-v1 << 16) / (y3-y1);
		}
		catch (Exception ex) 
		{
			v2x = 0;
		}
		try {
			v3x = (v3-v2 << 16) / (y3-y2);
		}
		catch (Exception ex) 
		{
			v3x = 0;
		}
		
		spanX1 = u1i;
		spanX2 = u2i;
		spanX3 = u3i;
		spanU1 = v1i;
		spanU2 = v2i;
		spanU3 = v3i;
		spanV1 = v1x;
		spanV2 = v2x;
		spanV3 = v3x;
		
		//Upper half
		if (y2>0)
		{
			if (y1<0)
			{
				// Rows above the screen are skipped by advancing every accumulator -y1 rows at
				// once; y1 = -5 adds five steps, and drawing starts at row 0.
				spanX1 += u1i*-y1;
				spanX2 += u2i*-y1;
				spanU1 += v1i*-y1;
				spanU2 += v2i*-y1;
				spanV1 += v1x*-y1;
				spanV2 += v2x*-y1;
				y1 = 0;
			}
			
			for(scanY=y1;scanY<y2;scanY++)
			{
				// Row ends are the first vertex plus the offsets accumulated along edges 1→2 and
				// 1→3; draw_triangle_tex orders them left to right.
				draw_triangle_tex(g, texturedata[tkid], x1+(spanX1 >> 16), x1+(spanX2 >> 16), scanY,
					u1+(spanU1 >> 16), v1+(spanV1 >> 16),u1+(spanU2 >> 16),
					v1+(spanV2 >> 16));
				spanX1 += u1i;
				spanX2 += u2i;
				spanU1 += v1i;
				spanU2 += v2i;
				spanV1 += v1x;
				spanV2 += v2x;
			}
		}
		else
		{
			// With the middle vertex at or above the top the upper half is skipped: the long and
			// the lower edges are advanced through their rows above the screen, and the lower
			// half starts at row 0.
			spanX2 += u2i*-y1;
			spanU2 += v2i*-y1;
			spanV2 += v2x*-y1;
			spanX3 += u3i*-y2;
			spanU3 += v3i*-y2;
			spanV3 += v3x*-y2;
			y2 = 0;
		}
		
		//Lower half
		if (y2<220)
		{
			// Edge 2→3 starts from vertex 2, while the long edge 1→3 carries on from where the
			// upper half left it. The whole half is skipped when y2 is 220 or more, and the loop
			// stops once scanY passes 220.
			for (scanY=y2;scanY<y3;scanY++)
			{
				draw_triangle_tex(g,texturedata[tkid], x2+(spanX3 >> 16), x1+(spanX2 >> 16), scanY,
					u2+(spanU3 >> 16), v2+(spanV3 >> 16), u1+(spanU2 >> 16), v1+(spanV2 >> 16));
				spanX3 += u3i;
				spanX2 += u2i;
				spanU3 += v3i;
				spanU2 += v2i;
				spanV3 += v3x;
				spanV2 += v2x;
				
				if (scanY>220)
					return;
			}
		}
	}
	

	//Draws one textured scanline from a 128x128 texture
	public final void draw_triangle_tex(Graphics g, int[] texture, int startx,
			int endx, int y, int u1, int v1, int u2, int v2) {
		// Equal ends return at once, which also keeps spanLength from being zero in the divisions
		// below.
		if (startx == endx) return;
		if (startx > endx) 
		{
			rightX = startx;
			leftX = endx;
			rightU = u1;
			rightV = v1;
			leftU = u2;
			leftV = v2;
		} 
		else 
		{
			leftX = startx;
			rightX = endx;
			leftU = u1;
			leftV = v1;
			rightU = u2;
			rightV = v2;
		}
		
		// Spans lying entirely off either side are dropped.
		if(leftX > 176)
			return;
		if(rightX < 0)
			return;
		
		
		spanLength = rightX - leftX;
		// Texture steps per screen pixel, in 16.16.
		stepU = (rightU - leftU << 16) / spanLength;
		stepV = (rightV - leftV << 16) / spanLength;
		
		accumU = 0;
		accumV = 0;
		
		// Clipping x from -10 to 30 with u from 0 to 40: stepU is 65536, the span shrinks to 30
		// pixels and accumU starts 10 texels in, so drawing begins at u = 10 on x = 0.
		if (leftX < 0) 
		{
			spanLength = spanLength + leftX;
			accumU = stepU * -leftX;
			accumV = stepV * -leftX;
			leftX = 0;
		}
		
		// After both clips leftX is at least 0 and the span ends by x = 176, so it never exceeds
		// the 176 entries of pixels.
		if (rightX > 176) 
		{
			spanLength -= rightX - 176;
		}
		
		pixelIndex = 0;
		while (pixelIndex < spanLength) 
		{
			// Coordinates wrap with & 127 and the row is v << 7, so the texture is read as a
			// repeating 128 by 128 image. For u = 130 and v = 2 the index is 2×128 + 2 = 258.
			pixels[pixelIndex] = texture[((((leftV + (accumV >> 16)) & 127) << 7) + ((leftU + (accumU >> 16)) & 127))];
			accumU += stepU;
			accumV += stepV;
			pixelIndex++;
		}
		
		// Scanlength 176 matches the size of pixels; with alpha processing off, texels draw
		// opaque.
		g.drawRGB(pixels, 0, 176, leftX, y, spanLength, 1, false);
	}

	public final void loadTexture(int slot,Image image) {
		// The array is made before the try, so if getRGB fails the slot still holds an array of
		// the image's size with no pixels copied.
		texturedata[slot] = new int[image.getWidth() * image.getHeight()];
		try {
			image.getRGB(texturedata[slot],0,image.getWidth(),0,0,image.getWidth(),image.getHeight());
		}catch (Exception ex) { }
	}

	public static final void startFlash(int type,int frames,int col1,int col2,int col3,int col4)
	{
		spriteType = type;
		color1 = col1;
		color2 = col2;
		color3 = col3;
		color4 = col4;
		// frames sets the slide length in calls to draw(Graphics); 0 throws ArithmeticException
		// here.
		stepX = 176 / frames;
		stepY = 220 / frames;
		ctr = 0;
		animstepcount = frames;

		// Types other than 0 to 3 keep the sprite position and steps left by the previous flash.
		switch(spriteType)
		{
			case 0:
			case 1:
				// The sprite moves its own width and height, in 16.16, over the slide. It starts
				// two steps farther out, so after the slide-in's frames+2 moves it ends near x =
				// width - 176 and y = 220 - height.
				spriteStepX = (spriteData[0][3]<<16) / frames;
				spriteStepY = (spriteData[0][4]<<16) / frames;
				spriteX = -(176<<16) - (spriteStepX<<1);
				spriteY = (220<<16) + (spriteStepY<<1);
				break;
			case 2:
			case 3:
				spriteStepX = (spriteData[1][3]<<16) / frames;
				spriteStepY = (spriteData[1][4]<<16) / frames;
				spriteX = -(176<<16) - (spriteStepX<<1);
				spriteY = (220<<16) + (spriteStepY<<1);
				break;
		}

		animst = 0;

		frameLeft = 0;
		frameTop = 0;
		frameRight = 176;
		frameBottom = 0;
	}
	public static final void draw(Graphics g)
	{
		// State 0 slides in, 1 holds, 2 slides out and 3 is done, with ctr counting calls in the
		// state. The limit is checked before moving, so with frames 10 the slide-in switches on
		// the 12th call, after 12 moves. The slide-out makes 22 moves against 12 in, so the sprite
		// ends farther out than it started.
		switch(animst)
		{
			//Slide in
			case 0:
				if(ctr > animstepcount)
				{
					ctr = 0;
					animst = 1;
				}
				frameLeft += stepX;
				frameTop += stepY;
				frameRight -= stepX;
				frameBottom += stepY;
				spriteX += spriteStepX;
				spriteY -= spriteStepY;
				switch(spriteType)
				{
					case 0:
					case 1:
						draw_pseudo3d_foeframe(g,spriteData[0],spriteX>>16,spriteY>>16,color1,color2,color3,color4);
					break;
					case 2:
					case 3:
						// Types 2 and 3 stay at x = 0 and only slide vertically.
						draw_pseudo3d_foeframe(g,spriteData[1],0,spriteY>>16,color1,color2,color3,color4);
					break;
				}
				break;
			//Hold
			case 1:
				if(ctr > animstepcount<<1)
				{
					ctr = 0;
					animst = 2;
				}
				switch(spriteType)
				{
					case 0:
					case 1:
						draw_pseudo3d_foeframe(g,spriteData[0],spriteX>>16,spriteY>>16,color1,color2,color3,color4);
					break;
					case 2:
					case 3:
						draw_pseudo3d_foeframe(g,spriteData[1],0,spriteY>>16,color1,color2,color3,color4);
					break;
				}
				break;
			//Slide out
			case 2:
				if(ctr > animstepcount<<1)
				{
					ctr = 0;
					animst = 3;
				}
				frameLeft -= stepX;
				frameTop -= stepY;
				frameRight += stepX;
				frameBottom -= stepY;
				spriteX -= spriteStepX;
				spriteY += spriteStepY;
				// Only types 0 and 1 are drawn while sliding out.
				switch(spriteType)
				{
					case 0:
					case 1:
						draw_pseudo3d_foeframe(g,spriteData[0],spriteX>>16,spriteY>>16,color1,color2,color3,color4);
					break;
				}
				break;
			//Finished
			case 3:
				// The done state returns before ctr++, so ctr stays put until startFlash runs
				// again.
				return;
		}
		ctr++;
	}
	//Draws a run-length encoded frame with colors blended from top to bottom
	public static final void draw_pseudo3d_foeframe(Graphics g,int[] args,int x,int y,int col1,int col2,int col3,int col4)
	{
		frameWidth = args[3];//w
		frameHeight = args[4];//h

		// Two vertical gradients are set up: col1 to col2 colours mask-set pixels and col3 to col4
		// the clear ones. Channels keep 16 fraction bits so small per-row steps add up; red from 0
		// to 255 over 100 rows steps 167116, about 2.55 a row. A height of 0 throws here, outside
		// the try.
		sr = (col1 >> 16 & 0xFF) << 16;
		sb = (col1 & 0xFF) << 16;
		sg = (col1 >> 8 & 0xFF) << 16;
		er = (col2 >> 16 & 0xFF) << 16;
		eb = (col2 & 0xFF) << 16;
		eg = (col2 >> 8 & 0xFF) << 16;
		dr = (er - sr) / frameHeight;
		db = (eb - sb) / frameHeight;
		dg = (eg - sg) / frameHeight;
		sr2 = (col3 >> 16 & 0xFF) << 16;
		sb2 = (col3 & 0xFF) << 16;
		sg2 = (col3 >> 8 & 0xFF) << 16;
		er2 = (col4 >> 16 & 0xFF) << 16;
		eb2 = (col4 & 0xFF) << 16;
		eg2 = (col4 >> 8 & 0xFF) << 16;
		dr2 = (er2 - sr2) / frameHeight;
		db2 = (eb2 - sb2) / frameHeight;
		dg2 = (eg2 - sg2) / frameHeight;
		
		cr = sr;
		cb = sb;
		cg = sg;
		scr =
			(((cr >> 16) & 0xFF) << 16) +
			(((cg >> 16) & 0xFF) << 8) +
			((cb >> 16) & 0xFF);

		cr2 = sr2;
		cb2 = sb2;
		cg2 = sg2;
		scr2 =
			(((cr2 >> 16) & 0xFF) << 16) +
			(((cg2 >> 16) & 0xFF) << 8) +
			((cb2 >> 16) & 0xFF);

		// Run data begins at index 5, after the width and height at 3 and 4.
		offset = 5;
		frameRow = 0;
		runLength = 0;
		runOffset = 0;
		maskBit = 0;
		maskWord = 0;
		runIndex = 0;
		maskedVal = 0;

		// Any exception, such as reading past the end of args or a run beyond lineBuffer's 176
		// entries, ends the frame silently; rows already drawn stay on screen.
		try
		{
		while(frameRow < frameHeight)
		{
			lenOfThisRun = args[offset];
			offset += 1;
			if(lenOfThisRun == 0xEEE444DD)//End of a row
			{
				maskBit = 0;
				maskWord = 0;
				// At the row-end marker the buffered row is drawn at y + frameRow with alpha
				// processing, and both gradient colours step one row.
				g.drawRGB(lineBuffer,0,frameWidth,x,frameRow+y,frameWidth,1,true);
				frameRow += 1;

				cr += dr;
				cb += db;
				cg += dg;
				scr =
					(((cr >> 16) & 0xFF) << 16) +
					(((cg >> 16) & 0xFF) << 8) +
					((cb >> 16) & 0xFF);
				// From the second row on the colours carry full alpha; the bit-masked run adds
				// alpha itself when it writes.
				scr |= 0xFF000000;

				cr2 += dr2;
				cb2 += db2;
				cg2 += dg2;
				scr2 =
					(((cr2 >> 16) & 0xFF) << 16) +
					(((cg2 >> 16) & 0xFF) << 8) +
					((cb2 >> 16) & 0xFF);
				scr2 |= 0xFF000000;
			}
			else
			{
				// Any other word holds an opcode in its top byte, a start column in bits 10–19 and
				// a length in bits 0–9, so each is at most 1023. Words with any other opcode are
				// consumed and ignored.
				op = (lenOfThisRun >> 24) & 0xFF;
				if(op == 0xab)//Transparent run
				{
					runOffset = (lenOfThisRun >> 10) & 0x3FF;
					runLength = (lenOfThisRun) & 0x3FF;
					
					runIndex = 0;
					while(runIndex < runLength)
					{
						lineBuffer[runOffset+runIndex] = transparentColor;
						runIndex += 1;
					}
				}
			else
				if(op == 0x53)//Bit-masked two color run
				{
					runOffset = (lenOfThisRun >> 10) & 0x3FF;
					runLength = (lenOfThisRun) & 0x3FF;
					maskBit = 0;
					maskWord = 0;
					runIndex = 0;
					lastDraw = scr2;
					pixelColor = 0;
					while(runIndex < runLength)
					{
						if(maskBit == 0)
						{
							// Each mask word feeds 32 pixels, low bit first. maskBit shifts left
							// until it overflows to 0 after bit 31, which loads the next word.
							maskWord = args[offset];
							maskBit = 1;
							offset += 1;
						}
						maskedVal = maskWord & maskBit;
						if(maskedVal != 0)
							pixelColor = scr;
						else
							pixelColor = scr2;
						// Where the colour changes from the last pixel, the average of both is
						// written. Masking with 0xFEFEFE drops each channel's low bit, so the
						// halves add without carrying, e.g. 0xFF0000 and 0x0000FF give 0x7F007F.
						// lastDraw starts at the clear colour, so a run opening with a set bit
						// blends its first pixel.
						if(pixelColor == lastDraw)
							lineBuffer[runOffset+runIndex] = 0xFF000000 | (pixelColor);
						else
							lineBuffer[runOffset+runIndex] = 0xFF000000 | ((0xFEFEFE&pixelColor)>>1) + ((0xFEFEFE&lastDraw)>>1);
						lastDraw = pixelColor;
						maskBit <<= 1;
						runIndex += 1;
					}
				}
			}
		}
		}
		catch(Exception e){}
	}
	
	public final void loadSpriteData(int j,String filePath)
	{
		try
		{
			// Reads big-endian ints into slot j until the stream ends. The EOFException that ends
			// the loop is printed like any other error, and more than 3500 ints stop the reading
			// at index 3500 the same way.
			InputStream loadedfile = Platform.instance.openStream(filePath, 1);
			DataInputStream inputstream = new DataInputStream(loadedfile);
			// offset is the static shared with draw_pseudo3d_foeframe; afterwards it holds the
			// number of ints read.
			offset = 0;
			try
			{
			while (true)
			{
				spriteData[j][offset] = inputstream.readInt();
				offset += 1;
			}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Streams are closed only when openStream succeeded, because a failure there jumps to
			// the outer catch.
			inputstream.close();
			loadedfile.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
