/*
 * Draws a perspective playing field on a 176x220 screen and a small overhead map of it.
 * buildTables fills per-row 16.16 scale and texel-step tables and loadTexture fills the 128x64
 * ground texture; renderFrame then draws textured scanlines, line markings and a background for
 * the current heading and height. A world point is an (x, row) pair: the row indexes scaleTable
 * directly (0 to 959), x is multiplied by that row's scale and shifted by 88 minus the heading,
 * and screen y is the row minus the height. A positive mode from setMode shrinks every coordinate
 * by 15018/65536 and samples scanlines three rows apart. Every helper writes the same scratch
 * fields and draws on renderer, so setGraphics and buildTables have to run before any drawing.
 */
package com.torvato.novusapp;

import com.spl.Platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PitchRenderer {


	/**
	 * While locked, setMode calls are ignored, so the flat or projected choice stays fixed until
	 * unlock runs.
	 */
	public final void lock() {
		locked = true;
	}

	public final void unlock() {
		locked = false;
	}

	/**
	 * Any positive value selects the projected branch in every method that tests projected > 0;
	 * zero or a negative value selects flat drawing.
	 */
	public final void setMode(int i) {
		if (!locked)
			projected = i;
	}

	/**
	 * Draws a dashed line along rows j to l at x from i to k, with dashes and gaps both i1 long,
	 * so the loop steps 2*i1. Example: rows 64 to 864 with i1 = 64 give dashes starting at 64,
	 * 192, ..., 832; the last dash would reach 896, and drawSegment clamps it to the far limit
	 * 864. The ends are swapped first so a reversed range still draws.
	 */
	public final void drawStripes(int i, int j, int k, int l, int i1) {
		if (j > l) {
			tmpSwap = j;
			j = l;
			l = tmpSwap;
		}
		if (projected > 0) {
			for (idx = j; idx < l; idx += i1 << 1)
				drawProjectedEdge(i, idx, k, idx + i1);

		} else {
			for (idx = j; idx < l; idx += i1 << 1)
				drawSegment(i, idx, k, idx + i1);

		}
	}

	/**
	 * Same dashing as drawStripes, but along x from i to k between rows j and l, so the row
	 * indices stay fixed and no far-limit clamp is needed.
	 */
	public final void drawStripesAcross(int i, int j, int k, int l, int i1) {
		if (i > k) {
			tmpSwap = i;
			i = k;
			k = tmpSwap;
		}
		if (projected > 0) {
			for (idx = i; idx < k; idx += i1 << 1)
				drawProjectedLine(idx, j, idx + i1, l);

		} else {
			for (idx = i; idx < k; idx += i1 << 1)
				drawSegmentEdge(idx, j, idx + i1, l);

		}
	}

	/**
	 * Draws a three-pixel-wide line: two darker lines one pixel left and right, then a bright
	 * centre line over them. The far row is clamped to 800 + horizon so dashes never run past the
	 * field.
	 */
	public final void drawSegment(int i, int j, int k, int l) {
		if (l > 800 + horizon)
			l = 800 + horizon;
		seg1x = i * scaleTable[j] >> 16;
		seg2x = k * scaleTable[l] >> 16;
		seg1x += 88 - renderHeading;
		seg2x += 88 - renderHeading;
		renderer.setColor(160,200,160);
		renderer.drawLine(seg1x - 1, j - renderHeight, seg2x - 1, l - renderHeight);
		renderer.drawLine(seg1x + 1, j - renderHeight, seg2x + 1, l - renderHeight);
		renderer.setColor(220, 255, 220);
		renderer.drawLine(seg1x, j - renderHeight, seg2x, l - renderHeight);
	}

	/**
	 * Horizontal counterpart of drawSegment: the darker outline lines sit one pixel above and
	 * below and the centre is white, with no clamp on the rows.
	 */
	public final void drawSegmentEdge(int i, int j, int k, int l) {
		seg1x = i * scaleTable[j] >> 16;
		seg2x = k * scaleTable[l] >> 16;
		seg1x += 88 - renderHeading;
		seg2x += 88 - renderHeading;
		renderer.setColor(160,200,160);
		renderer.drawLine(seg1x, j - renderHeight - 1, seg2x, l - renderHeight - 1);
		renderer.drawLine(seg1x, j - renderHeight + 1, seg2x, l - renderHeight + 1);
		renderer.setColor(255, 255, 255);
		renderer.drawLine(seg1x, j - renderHeight, seg2x, l - renderHeight);
	}

	// Projected mode scales world coordinates down by 15018/65536 before applying perspective.
	public final void drawProjectedEdge(int i, int j, int k, int l) {
		// The clamp keeps the far end on the field. The perspective factor still comes from the
		// unscaled rows j and l, so both must be valid scaleTable indices (0 to 959).
		if (l > 800 + horizon)
			l = 800 + horizon;
		proj1x = i * 15018 >> 16;
		proj1z = j * 15018 >> 16;
		proj2x = k * 15018 >> 16;
		proj2z = l * 15018 >> 16;
		projHeight = renderHeight * 15018 >> 16;
		projHeading = renderHeading * 15018 >> 16;
		seg1x = proj1x * scaleTable[j] >> 16;
		seg2x = proj2x * scaleTable[l] >> 16;
		seg1x += 88 - projHeading;
		seg2x += 88 - projHeading;
		renderer.setColor(160,200,160);
		renderer.drawLine(seg1x, proj1z - projHeight, seg2x, proj2z - projHeight);
	}

	/**
	 * Same as drawProjectedEdge without the far-row clamp; used for lines across the field where
	 * both ends share one row.
	 */
	public final void drawProjectedLine(int i, int j, int k, int l) {
		proj1x = i * 15018 >> 16;
		proj1z = j * 15018 >> 16;
		proj2x = k * 15018 >> 16;
		proj2z = l * 15018 >> 16;
		projHeight = renderHeight * 15018 >> 16;
		projHeading = renderHeading * 15018 >> 16;
		seg1x = proj1x * scaleTable[j] >> 16;
		seg2x = proj2x * scaleTable[l] >> 16;
		seg1x += 88 - projHeading;
		seg2x += 88 - projHeading;
		renderer.setColor(160,200,160);
		renderer.drawLine(seg1x, proj1z - projHeight, seg2x, proj2z - projHeight);
	}

	/**
	 * Draws a single line between two raised points, (i, row j, height k) and (l, row i1, height
	 * j1); height is subtracted from screen y so larger values sit higher. Rows at or below zero
	 * become 1, and a row of 960 or more throws inside the try, so that line is skipped.
	 */
	public final void drawBlock(int i, int j, int k, int l, int i1, int j1, int k1) {
		if (j <= 0)
			j = 1;
		if (i1 <= 0)
			i1 = 1;
		try {
			if (projected > 0) {
				proj1x = i * 15018 >> 16;
				proj1z = j * 15018 >> 16;
				proj2x = l * 15018 >> 16;
				proj2z = i1 * 15018 >> 16;
				projY1 = k * 15018 >> 16;
				projY2 = j1 * 15018 >> 16;
				projHeight = renderHeight * 15018 >> 16;
				projHeading = renderHeading * 15018 >> 16;
				seg1x = proj1x * scaleTable[j] >> 16;
				seg2x = proj2x * scaleTable[i1] >> 16;
				seg1x += 88 - projHeading;
				seg2x += 88 - projHeading;
				renderer.setColor(k1);
				renderer.drawLine(seg1x, proj1z - projHeight - projY1, seg2x, proj2z - projHeight - projY2);
			} else {
				seg1x = i * scaleTable[j] >> 16;
				seg2x = l * scaleTable[i1] >> 16;
				seg1x += 88 - renderHeading;
				seg2x += 88 - renderHeading;
				renderer.setColor(k1);
				renderer.drawLine(seg1x, j - renderHeight - k, seg2x, i1 - renderHeight - j1);
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Fills a rectangle whose top-left is the projected point lifted by k. Its width l shrinks
	 * with the row's perspective scale, but its height i1 does not (projected mode only applies
	 * the 15018/65536 factor to it).
	 */
	public final void drawBar(int i, int j, int k, int l, int i1, int j1) {
		if (j <= 0)
			j = 1;
		try {
			if (projected > 0) {
				proj1x = i * 15018 >> 16;
				proj1z = j * 15018 >> 16;
				projR1 = l * 15018 >> 16;
				projR2 = i1 * 15018 >> 16;
				projY1 = k * 15018 >> 16;
				projHeight = renderHeight * 15018 >> 16;
				projHeading = renderHeading * 15018 >> 16;
				seg1x = proj1x * scaleTable[j] >> 16;
				projR1 = projR1 * scaleTable[j] >> 16;
				seg1x += 88 - projHeading;
				renderer.setColor(j1);
				renderer.fillRect(seg1x, proj1z - projHeight - projY1, projR1, projR2);
			} else {
				seg1x = i * scaleTable[j] >> 16;
				projR1 = l * scaleTable[j] >> 16;
				seg1x += 88 - renderHeading;
				renderer.setColor(j1);
				renderer.fillRect(seg1x, j - renderHeight - k, projR1, i1);
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Fills a circle centred on the projected point lifted by k, with diameter l scaled by the
	 * row; half the diameter is subtracted from both corners to centre it. Example in flat mode: l
	 * = 32 at row 959 (scale 65536) gives 32 pixels, at row 0 (scale 41561) it gives 20.
	 */
	public final void drawDisc(int i, int j, int k, int l, int i1) {
		if (j <= 0)
			j = 1;
		try {
			if (projected > 0) {
				proj1x = i * 15018 >> 16;
				proj1z = j * 15018 >> 16;
				projR1 = l * 15018 >> 16;
				projY1 = k * 15018 >> 16;
				projHeight = renderHeight * 15018 >> 16;
				projHeading = renderHeading * 15018 >> 16;
				seg1x = proj1x * scaleTable[j] >> 16;
				projR1 = projR1 * scaleTable[j] >> 16;
				seg1x += 88 - projHeading;
				renderer.setColor(i1);
				renderer.fillArc(seg1x - (projR1 >> 1),
						(proj1z - projHeight - projY1) - (projR1 >> 1), projR1, projR1, 0, 360);
			} else {
				seg1x = i * scaleTable[j] >> 16;
				projR1 = l * scaleTable[j] >> 16;
				seg1x += 88 - renderHeading;
				renderer.setColor(i1);
				renderer.fillArc(seg1x - (projR1 >> 1), (j - renderHeight - k)
						- (projR1 >> 1), projR1, projR1, 0, 360);
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Draws a six-pixel-wide band from (i, j, k) to (l, i1, j1) as two triangles, each end
	 * spanning x - 3 to x + 3.
	 */
	public final void drawTriangle(int i, int j, int k, int l, int i1, int j1, int k1) {
		if (j <= 0)
			j = 1;
		if (i1 <= 0)
			i1 = 1;
		try {
			// Nothing is drawn in projected mode. The darkening halves each colour channel:
			// masking with 0xfefefe first clears each channel's low bit so the shift cannot carry
			// it into the channel below, e.g. 0xFF8040 becomes 0x7F4020; a colour of zero or less
			// is left as is.
			if (projected <= 0) {
				// Darken the colour when the far end lies above the near end.
				if (k1 > 0 && j - renderHeight - k > i1 - renderHeight - j1)
					k1 = (k1 & 0xfefefe) >> 1;
				seg1x = i * scaleTable[j] >> 16;
				seg2x = l * scaleTable[i1] >> 16;
				seg1x += 88 - renderHeading;
				seg2x += 88 - renderHeading;
				renderer.setColor(k1);
				renderer.fillTriangle(seg1x - 3, j - renderHeight - k, seg2x - 3, i1 - renderHeight - j1, seg1x + 3, j - renderHeight - k);
				renderer.fillTriangle(seg1x + 3, j - renderHeight - k, seg2x + 3, i1 - renderHeight - j1, seg2x - 3, i1 - renderHeight - j1);
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * In projected mode draws the outline of the triangle through three raised points; in flat
	 * mode only the first two points are used and a single line joins them.
	 */
	public final void drawTrail(int i, int j, int k, int l, int i1, int j1,
			int k1, int l1, int i2, int j2) {
		try {
			if (projected > 0) {
				proj1x = i * 15018 >> 16;
				proj1z = j * 15018 >> 16;
				proj2x = l * 15018 >> 16;
				proj2z = i1 * 15018 >> 16;
				proj3x = k1 * 15018 >> 16;
				proj3z = l1 * 15018 >> 16;
				projY1 = k * 15018 >> 16;
				projY2 = j1 * 15018 >> 16;
				projY3 = i2 * 15018 >> 16;
				projHeight = renderHeight * 15018 >> 16;
				projHeading = renderHeading * 15018 >> 16;
				seg1x = proj1x * scaleTable[j] >> 16;
				seg2x = proj2x * scaleTable[i1] >> 16;
				seg3x = proj3x * scaleTable[l1] >> 16;
				seg1x += 88 - projHeading;
				seg2x += 88 - projHeading;
				seg3x += 88 - projHeading;
				renderer.setColor(j2);
				renderer.drawLine(seg1x, proj1z - projHeight - projY1, seg2x,
						proj2z - projHeight - projY2);
				renderer.drawLine(seg1x, proj1z - projHeight - projY1, seg3x,
						proj3z - projHeight - projY3);
				renderer.drawLine(seg2x, proj2z - projHeight - projY2, seg3x,
						proj3z - projHeight - projY3);
			} else {
				seg1x = i * scaleTable[j] >> 16;
				seg2x = l * scaleTable[i1] >> 16;
				seg1x += 88 - renderHeading;
				seg2x += 88 - renderHeading;
				renderer.setColor(j2);
				renderer.drawLine(seg1x, j - renderHeight - k, seg2x, i1 - renderHeight - j1);
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Draws only in flat mode, one point for each of the 64 gridPoints entries.
	 */
	public final void drawGrid() {
		if (projected > 0)
			return;
		renderer.setColor(0,32,0);
		for (gridCounter = 0; gridCounter < 64; gridCounter++) {
			// Each entry is {x, row}; the row picks the scale and gives screen y, and a 4x4 square
			// is drawn with its top-left corner at that point.
			seg1x = gridPoints[gridCounter][0]
					* scaleTable[gridPoints[gridCounter][1]] >> 16;
			seg1x += 88 - renderHeading;
			renderer.fillRect(seg1x, gridPoints[gridCounter][1] - renderHeight, 4, 4);
		}

	}

	/**
	 * With the default horizon of 64 the field spans rows 64 to 864 and x from -1536 to 1536; the
	 * side lines at plus or minus 1280 lie inside that range.
	 */
	public final int getHorizon() {
		return horizon;
	}

	public final int getFarLimit() {
		return 800 + horizon;
	}

	public final int getLeftLimit() {
		return -1536;
	}

	public final int getRightLimit() {
		return 1536;
	}

	public final int getBottomLimit() {
		return -344;
	}

	public final int getTopLimit() {
		return 344;
	}

	public final int getLeftEdge() {
		return -1280;
	}

	public final int getRightEdge() {
		return 1280;
	}

	public final int centerX() {
		return 0;
	}

	/**
	 * Midway between the near row (horizon) and the far row (800 + horizon), e.g. 464 for a
	 * horizon of 64.
	 */
	public final int centerY() {
		return 400 + horizon;
	}

	/**
	 * Flat-mode markings: the outer box, centre line and side lines are drawn solid, then dashed
	 * cross lines at fixed rows and dashed lengthwise lines at x of plus or minus 1216 and 128.
	 * The stripe helpers pick their flat variants because renderFrame calls this only when
	 * projected is zero or less.
	 */
	public final void drawRoadSurface() {
		drawSegmentEdge(getLeftLimit(), getHorizon(), getRightLimit(), getHorizon());
		drawSegmentEdge(getLeftLimit(), getFarLimit(), getRightLimit(), getFarLimit());
		drawSegment(centerX(), getFarLimit(), centerX(), getHorizon());
		drawSegment(getLeftLimit(), getFarLimit(), getLeftLimit(), getHorizon());
		drawSegment(getRightLimit(), getFarLimit(), getRightLimit(), getHorizon());
		
		drawStripesAcross(getLeftEdge(), 48 + getHorizon(), getRightEdge(), 48 + getHorizon(), 32);
		drawStripesAcross(getLeftEdge(), 800 - (48 + getHorizon()), getRightEdge(), 800 - (48 + getHorizon()),
				32);
		drawStripesAcross(getLeftEdge(), 128 + getHorizon(), getRightEdge(), 128 + getHorizon(), 64);
		drawStripesAcross(getLeftEdge(), 800 - (128 + getHorizon()), getRightEdge(), 800 - (128 + getHorizon()),
				64);
		// Far row is passed first; drawStripes swaps it so the dashes still start at the horizon
		// row.
		drawStripes(1216, 800 + getHorizon(), 1216, getHorizon(), 64);
		drawStripes(-1216, 800 + getHorizon(), -1216, getHorizon(), 64);
		drawStripes(-128, 800 + getHorizon(), -128, getHorizon(), 64);
		drawStripes(128, 800 + getHorizon(), 128, getHorizon(), 64);
		drawStripesAcross(getLeftLimit(), getHorizon(), getRightLimit(), getHorizon(), 64);
		drawSegment(1280, 800 + getHorizon(), 1280, getHorizon());
		drawSegment(-1280, 800 + getHorizon(), -1280, getHorizon());
		drawSegment(900, 800 + getHorizon() + 0, 900, getHorizon());
		drawSegment(900, 800 + getHorizon() + 0, 900, getHorizon());
	}

	/**
	 * Projected-mode version of the same layout, calling the projected helpers directly for the
	 * solid lines; the stripe helpers switch to their projected variants on their own.
	 */
	public final void drawRoadSurfaceAlt() {
		drawProjectedLine(getLeftLimit(), getHorizon(), getRightLimit(), getHorizon());
		drawProjectedLine(getLeftLimit(), getFarLimit(), getRightLimit(), getFarLimit());
		drawProjectedEdge(centerX(), getFarLimit(), centerX(), getHorizon());
		drawProjectedEdge(getLeftLimit(), getFarLimit(), getLeftLimit(), getHorizon());
		drawProjectedEdge(getRightLimit(), getFarLimit(), getRightLimit(), getHorizon());

		drawStripesAcross(getLeftEdge(), 48 + getHorizon(), getRightEdge(), 48 + getHorizon(), 32);
		drawStripesAcross(getLeftEdge(), 800 - 48, getRightEdge(), 800 - 48,
				32);
		drawStripesAcross(getLeftEdge(), 128 + getHorizon(), getRightEdge(), 128 + getHorizon(), 64);
		drawStripesAcross(getLeftEdge(), 800 - (128 + getHorizon()), getRightEdge(), 800 - (128 + getHorizon()),
				64);
		drawStripes(1216, 800 + getHorizon(), 1216, getHorizon(), 64);
		drawStripes(-1216, 800 + getHorizon(), -1216, getHorizon(), 64);
		drawStripes(-128, 800 + getHorizon(), -128, getHorizon(), 64);
		drawStripes(128, 800 + getHorizon(), 128, getHorizon(), 64);
		drawProjectedEdge(getRightEdge(), 800 + getHorizon(), getRightEdge(), getHorizon());
		drawProjectedEdge(getLeftEdge(), 800 + getHorizon(), getLeftEdge(), getHorizon());
		drawProjectedEdge(900, 800 + getHorizon() + 0, 900, getHorizon());
		drawProjectedEdge(900, 800 + getHorizon() + 0, 900, getHorizon());
	}

	/**
	 * Marker positions go to MatchCanvas.animations.enqueueDraw instead of being painted on
	 * renderer. drawMarkerBelow does nothing in projected mode, so only the four centre markers
	 * are queued then.
	 */
	public final void drawPosts() {
		drawMarker(1280, centerY()-48, 12);
		drawMarker(1280, centerY()+48, 12);
		drawMarker(-1280, centerY()-48, 12);
		drawMarker(-1280, centerY()+48, 12);
		drawMarkerBelow(1280, getFarLimit());
		drawMarkerBelow(1280, getHorizon());
		drawMarkerBelow(-1280, getFarLimit());
		drawMarkerBelow(-1280, getHorizon());
	}

	/**
	 * Each call draws one pair of uprights at the same x, 48 rows either side of the centre row,
	 * joined by a crossbar.
	 */
	public final void drawPostsAlt() {
		try {
		drawPole(1280, centerY()-48, 1280, centerY()+48);
		drawPole(-1280, centerY()-48, -1280, centerY()+48);
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Projected mode draws both uprights as plain lines from 24 to 80 pixels above their bases
	 * with a bar 30 above. Flat mode stacks postImage eight times at 16-pixel steps, each under a
	 * 34x20 clip, then a filled crossbar 68 above the bases with a white edge one pixel higher.
	 */
	public final void drawPole(int x1, int y1, int x2, int y2) {
		try {
		if (projected > 0) {
			poleX1 = x1 * 15018 >> 16;
			poleY1 = y1 * 15018 >> 16;
			poleX2 = x2 * 15018 >> 16;
			poleY2 = y2 * 15018 >> 16;
			poleX1 = poleX1 * scaleTable[y1] >> 16;
			poleX2 = poleX2 * scaleTable[y2] >> 16;
			projHeight = renderHeight * 15018 >> 16;
			projHeading = renderHeading * 15018 >> 16;
			poleX2 += 88 - projHeading;
			poleY2 -= projHeight;
			poleX1 += 88 - projHeading;
			poleY1 -= projHeight;
			renderer.setColor(16777215);
			renderer.drawLine(poleX1 - 1, poleY1 - 24, poleX1 - 1, poleY1 - 80);
			renderer.drawLine(poleX2 - 1, poleY2 - 24, poleX2 - 1, poleY2 - 80);
			renderer.setColor(16777215);
			renderer.drawLine(poleX1 - 1, poleY1 - 30, poleX2 - 1, poleY2 - 30);
		} else {
			poleX1 = x1 * scaleTable[y1] >> 16;
			poleX1 += 88 - renderHeading;
			poleY1 = y1 - renderHeight;
			poleX2 = x2 * scaleTable[y2] >> 16;
			poleX2 += 88 - renderHeading;
			poleY2 = y2 - renderHeight;
			for (poleRow = 0; poleRow < 8; poleRow++) {
				// The clip limits each copy to a 34x20 window around the upright, so only that
				// slice of postImage appears per step.
				renderer.setClip(poleX1 - 20, poleY1 - 16 * poleRow - 88, 34, 20);
				renderer.drawImage(MatchCanvas.stadium.postImage, poleX1 - 1, poleY1 - 16 * poleRow - 88, Graphics.TOP | Graphics.HCENTER);
			}
			// The full-screen clip must be restored before the crossbar, or it would be cut to the
			// last 34x20 window.
			renderer.setClip(0, 0, 176, 220);
			renderer.setColor(12632256);
			renderer.fillTriangle(poleX1, poleY1 - 68, poleX2, poleY2 - 68, poleX1 - 4, poleY1 - 68);
			renderer.fillTriangle(poleX1 - 4, poleY1 - 68, poleX2, poleY2 - 68, poleX2 - 4, poleY2 - 68);
			renderer.setColor(16777215);
			renderer.drawLine(poleX1 - 2, poleY1 - 69, poleX2 - 2, poleY2 - 69);
			for (poleRow = 0; poleRow < 8; poleRow++) {
				renderer.setClip(poleX2 - 20, poleY2 - 16 * poleRow - 88, 34, 20);
				renderer.drawImage(MatchCanvas.stadium.postImage, poleX2 - 1, poleY2 - 16 * poleRow - 88, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// Restoring the clip here covers both branches; without it every later draw on renderer
		// would stay clipped.
		renderer.setClip(0, 0, 176, 220);
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Flat mode only; queues item 5 at 72 pixels above the projected point rather than drawing on
	 * renderer.
	 */
	public final void drawMarkerBelow(int i, int j) {
		if (projected > 0)
			return;
		seg1x = i * scaleTable[j] >> 16;
		seg1x += 88 - renderHeading;
		MatchCanvas.animations.enqueueDraw(5, 0, 0, seg1x - 1, j
				- renderHeight - 72, 0);
	}

	/**
	 * Queues the post item at the point, using the projected coordinates when the mode is
	 * positive; k is not read.
	 */
	public final void drawMarker(int i, int j, int k) {
		if (projected > 0) {
			proj1x = i * 15018 >> 16;
			proj1z = j * 15018 >> 16;
			projHeight = renderHeight * 15018 >> 16;
			projHeading = renderHeading * 15018 >> 16;
			seg1x = proj1x * scaleTable[j] >> 16;
			seg1x += 88 - projHeading;
			MatchCanvas.animations.enqueueDraw(STADIUM_ANIM_POST, 0, 0, seg1x - 1,
					proj1z - projHeight, 0);
		} else {
			seg1x = i * scaleTable[j] >> 16;
			seg1x += 88 - renderHeading;
			MatchCanvas.animations.enqueueDraw(STADIUM_ANIM_POST, 0, 0, seg1x - 1, j
				- renderHeight, 0);
		}
	}

	public final void setGraphics(Graphics graphics2) {
		renderer = graphics2;
	}

	/**
	 * In projected mode the height is forced to 1 and j is ignored. In flat mode the screen is
	 * cleared to a solid colour, the ground scanlines are drawn, then the markings and grid. The
	 * background is drawn last so it sits over the ground. An exception on one scanline only loses
	 * that row.
	 */
	public final void renderFrame(int i, int j) {
		if (projected > 0) {
			renderHeading = i;
			renderHeight = 1;
			for (lineIndex = 0; lineIndex < 220; lineIndex++)
				try {
					// Source rows go 1, 4, 7, ... up to 658, so projected mode never reaches the
					// far end of the tables.
					drawScanlineTripled(lineIndex, lineIndex * 3 + renderHeight, renderHeading * 15018 >> 16);
				} catch (Exception exception) {}

			drawRoadSurfaceAlt();
		} else {
			// The clamp keeps the last scanline index in range: row 219 plus a height of 740 is
			// 959, the final scaleTable entry.
			if (j > 740)
				j = 740;
			renderHeading = i;
			renderHeight = j;
			renderer.setColor(34867);
			renderer.fillRect(0, 0, 176, 220);
			for (lineIndex = 0; lineIndex < 220; lineIndex++)
				try {
					drawScanline(lineIndex, lineIndex + j, renderHeading);
				} catch (Exception exception1) {
				}

			drawRoadSurface();
			drawGrid();
			MatchCanvas.stadium.drawBackground(renderer, i, j);
		}
	}

	// Fills one screen row from the ground texture using the perspective tables.
	public final void drawScanline(int i, int j, int k) {
		// Turns the x mapping around for one row: world x = (screen x - 88 + heading) / scale, and
		// stepTable holds 1 / scale in 16.16, so texPos starts at the texel under screen x 0 and
		// grows by one step per pixel.
		temp = 16 * scaleTable[j];
		tempStep = stepTable[j];
		// Texture row is j modulo 64, times the 128-texel row width; e.g. row 100 gives 36 * 128 =
		// 4608.
		texOffset = (j & 0x3f) << 7;
		// Masking to 23 bits keeps the integer part 0 to 127, so the texture repeats every 128
		// texels and a negative start wraps to a positive column. With a heading of 88 and row 959
		// the row starts at column 0 and steps one texel per pixel, wrapping after 128 pixels.
		texPos = (k - 88) * tempStep & 0x7fffff;
		try {
			for (scanX = 0; scanX < 176; scanX++) {
				scanline[scanX] = textureData[(texPos >> 16) + texOffset];
				texPos += tempStep;
				texPos &= 0x7fffff;
			}

		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
		// Copies the 176 sampled pixels to screen row i with no alpha processing.
		renderer.drawRGB(scanline, 0, 176, 0, i, 176, 1, false);
	}

	/**
	 * Same sampling as drawScanline with the step tripled, so each screen pixel covers three times
	 * as many texels and the texture looks three times smaller.
	 */
	public final void drawScanlineTripled(int i, int j, int k) {
		temp = 16 * scaleTable[j]*3;
		tempStep = stepTable[j]*3;
		texOffset = (j & 0x3f) << 7;
		texPos = (k - 88) * tempStep & 0x7fffff;
		try {
			for (scanX = 0; scanX < 176; scanX++) {
				scanline[scanX] = textureData[(texPos >> 16) + texOffset];
				texPos += tempStep;
				texPos &= 0x7fffff;
			}

		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
		renderer.drawRGB(scanline, 0, 176, 0, i, 176, 1, false);
	}

	/**
	 * Reads a 128x64 region with a scan length of 128, filling all 8192 entries of textureData row
	 * by row.
	 */
	public final void loadTexture(Image image) {
		image.getRGB(textureData, 0, 128, 0, 0, 128, 64);
	}

	// Builds the per-row perspective scale and texture step tables.
	public final void buildTables() {
		// The scale falls linearly from near to far over 960 rows: (65536 - 40960) / 960 truncates
		// to 25, so row 959 holds 65536 and row 0 holds 65536 - 959 * 25 = 41561.
		scaleStep = (nearScale - farScale) / 960;
		scaleL = nearScale;
		for (lineIndex = 0; lineIndex < 960; lineIndex++)
			try {
				// Rows are stored far-to-near: the index is 959 minus the loop count, so the first
				// pass (scaleL = nearScale) targets the last index, 959, and later rows count down
				// from there.
				tmpProj1[959 - lineIndex] = lineIndex;
				scaleTable[959 - lineIndex] = scaleL;
				// The step is (128 << 32) / (128 * scale), i.e. 2^32 / scale, the reciprocal of
				// the scale in 16.16. Row 959 gets 65536 (one texel per pixel); row 0 gets 103341,
				// about 1.58 texels per pixel. The long keeps the 2^39 numerator from overflowing.
				temp = 128 * scaleL;
				stepValue = 128L;
				stepValue <<= 32;
				stepValue /= (long) temp;
				stepTable[959 - lineIndex] = (int) stepValue;
				scaleL -= scaleStep;
			} catch (Exception exception) {
			}

	}

	/**
	 * Sets default map factors, the same as setScale(44 << 16, 55 << 16), and always resets the
	 * origin to (88, 165). For a stadium horizon of 64 the factor Y is 4171, so the map is 50
	 * pixels tall, 43 pixels to each side, and 48 rows shrink to 3 pixels.
	 */
	public final void initScale() {
		scaleFactorX = 1877;
		scaleFactorY = 3604480 / (800 + MatchCanvas.stadium.horizon);
		mapLeftLimit = 1536 * scaleFactorX;
		mapLeftEdge = 1280 * scaleFactorX;
		mapBottomLimit = 800 * scaleFactorY;
		mapSegmentHeight = 48 * scaleFactorY;
		mapOriginX = 88;
		mapOriginY = 165;
		mapInitialized = true;
	}

	/**
	 * i is the half-width and j the full height of the map in 16.16 pixels, divided into per-unit
	 * factors. Unlike initScale, the origin is set only on the first call, so one chosen earlier
	 * through setOrigin is kept.
	 */
	public final void setScale(int i, int j) {
		scaleFactorX = i / 1536;
		scaleFactorY = j / (800 + MatchCanvas.stadium.horizon);
		mapLeftLimit = 1536 * scaleFactorX;
		mapLeftEdge = 1280 * scaleFactorX;
		mapBottomLimit = 800 * scaleFactorY;
		mapSegmentHeight = 48 * scaleFactorY;
		if (!mapInitialized) {
			mapOriginX = 88;
			mapOriginY = 165;
			mapInitialized = true;
		}
	}

	public final void setOrigin(int i, int j) {
		mapOriginX = i;
		mapOriginY = j;
	}

	/**
	 * Inputs are 16.16 offsets from the map origin; only their integer parts are used.
	 */
	public final void drawMapLine(int i, int j, int k, int l) {
		renderer.setColor(255, 255, 255);
		renderer.drawLine(mapOriginX + (i >> 16), mapOriginY + (j >> 16),
				mapOriginX + (k >> 16), mapOriginY + (l >> 16));
	}

	/**
	 * k is the diameter in whole pixels; the circle is centred on the point.
	 */
	public final void drawMapDot(int i, int j, int k) {
		renderer.setColor(255, 255, 255);
		renderer.fillArc(mapOriginX + (i >> 16) - (k >> 1), (mapOriginY + (j >> 16)) - (k >> 1), k, k, 0, 360);
	}

	/**
	 * Group 0 gets j; any other group value sets the colour for group 1.
	 */
	public final void setMarkerColor(int i, int j) {
		if (i == 0)
			markerColor0 = j;
		else
			markerColor1 = j;
	}

	/**
	 * Draws the field outline, centre line, side lines and four dots on renderer, then two groups
	 * of 15 markers and the ball on graphics2. Marker coordinates have this object's horizon
	 * subtracted before scaling, while the ball's are scaled as returned.
	 */
	public final void drawMinimap(Graphics graphics2) {
		if (!mapInitialized)
			initScale();
		mapPosX = MatchCanvas.ball.getX() * scaleFactorX;
		mapPosY = MatchCanvas.ball.getY() * scaleFactorY;
		drawMapLine(mapLeftLimit, 0, -mapLeftLimit, 0);
		drawMapLine(mapLeftLimit, mapBottomLimit, -mapLeftLimit,
				mapBottomLimit);
		drawMapLine(mapLeftLimit, 0, mapLeftLimit, mapBottomLimit);
		drawMapLine(-mapLeftLimit, 0, -mapLeftLimit, mapBottomLimit);
		drawMapLine(0, 0, 0, mapBottomLimit);
		drawMapLine(mapLeftEdge, 0, mapLeftEdge, mapBottomLimit);
		drawMapLine(-mapLeftEdge, 0, -mapLeftEdge, mapBottomLimit);
		drawMapDot(mapLeftEdge, (mapBottomLimit >> 1) - mapSegmentHeight, 4);
		drawMapDot(mapLeftEdge, (mapBottomLimit >> 1) + mapSegmentHeight, 4);
		drawMapDot(-mapLeftEdge, (mapBottomLimit >> 1) - mapSegmentHeight, 4);
		drawMapDot(-mapLeftEdge, (mapBottomLimit >> 1) + mapSegmentHeight, 4);
		for (markerGroup = 0; markerGroup < 2; markerGroup++) {
			for (markerIndex = 0; markerIndex < 15; markerIndex++) {
				graphics2.setColor(0);
				// A black square one pixel right and one pixel lower is drawn first, so the
				// coloured square on top appears with a shadow.
				graphics2.fillRect(mapOriginX + ((MatchCanvas.animations.getX(markerGroup, markerIndex) - horizon) * scaleFactorX >> 16) + 1,
						mapOriginY + ((MatchCanvas.animations.getY(markerGroup, markerIndex) - horizon) * scaleFactorY >> 16), 2, 2);
				if (markerGroup == 0)
					graphics2.setColor(markerColor0);
				else
					graphics2.setColor(markerColor1);
				graphics2.fillRect(mapOriginX + ((MatchCanvas.animations.getX(markerGroup, markerIndex) - horizon) * scaleFactorX >> 16),
						mapOriginY + ((MatchCanvas.animations.getY(markerGroup, markerIndex) - horizon) * scaleFactorY >> 16) - 1, 2, 2);
			}

		}

		graphics2.setColor(255, 255, 255);
		// The ball is a 3x3 square drawn four pixels above its scaled position.
		graphics2.fillRect(mapOriginX + (mapPosX >> 16), mapOriginY + (mapPosY >> 16) - 4, 3, 3);
	}

	/**
	 * On failure the trace is printed and postImage keeps its previous value; the other loaders
	 * follow the same pattern.
	 */
	public final void loadPostImage(String s) {
		try {
			postImage = Platform.instance.loadImage(s, 1);
		} catch (Exception e) { e.printStackTrace(); }
	}

	public final void loadSkyImage(String s) {
		try {
			skyImage = Platform.instance.loadImage(s, 1);
		} catch (Exception e) { e.printStackTrace(); }
	}

	public final void loadLeftImage(String s) {
		try {
			leftImage = Platform.instance.loadImage(s, 1);
		} catch (Exception e) { e.printStackTrace(); }
	}

	public final void loadHorizonTile(String s) {
		try {
			horizonTile = Platform.instance.loadImage(s, 1);
		} catch (Exception e) { e.printStackTrace(); }
	}

	public final void loadSignSprite(String s) {
		try {
			signImage = Platform.instance.loadImage(s, 1);
			// Frame size equals the whole image, so the sprite has one frame, which is the only
			// one drawBackground selects.
			signSprite = new Sprite(signImage, signImage.getWidth(), signImage.getHeight());
		} catch (Exception e) { e.printStackTrace(); }
	}

	public final void loadLampSprite(String s) {
		try {
			signImageB = Platform.instance.loadImage(s, 1);
			lampSprite = new Sprite(signImageB, signImageB.getWidth(), signImageB.getHeight());
		} catch (Exception e) { e.printStackTrace(); }
	}

	public final void loadGroundTile(String s) {
		try {
			groundTile = Platform.instance.loadImage(s, 1);
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Draws nothing when height is above 32. Otherwise draws -(height >> 6) rows of four 64-pixel
	 * ground tiles, then a strip of eight 32-pixel horizon tiles, all shifted by the low six bits
	 * of heading and height. Example: height -100 gives 2 rows and an offset of 28, so tiles start
	 * at y -28 and 36 and the strip at 100. signSprite and lampSprite are used without a null
	 * check, so their loaders must have run.
	 */
	public final void drawBackground(Graphics g, int heading, int height) {
		if (height>32)
			return;
		rows = 4;
		columns = -(height>>6);
		offX = -(heading&0x3F);
		offY = (height&0x3F);
		for (tileRow=0; tileRow<columns; tileRow++)
			for (tileColumn=0; tileColumn<rows; tileColumn++)
				g.drawImage(groundTile, (tileColumn<<6)+offX, (tileRow<<6)-offY, Graphics.TOP | Graphics.LEFT);
		// The strip sits right below the last ground row; eight 32-pixel tiles cover the same 256
		// pixels as four ground tiles.
		for (tileColumn=0; tileColumn<rows<<1; tileColumn++)
			g.drawImage(horizonTile, (tileColumn<<5)+offX, (columns<<6)-offY, Graphics.TOP | Graphics.LEFT);
		// Signs and lamps are placed relative to screen centre 88 minus the heading; each sprite's
		// transform is reset to none before painting because the mirrored copy drawn last leaves
		// it mirrored.
		if (Math.abs(heading) < 176) {
			signSprite.setFrame(0);
			signSprite.defineReferencePixel(0,0);
			signSprite.setTransform(Sprite.TRANS_NONE);
			signSprite.setPosition(-heading + 88-80, -height-48);
			signSprite.paint(g);
			signSprite.setFrame(0);
			signSprite.setTransform(Sprite.TRANS_MIRROR);
			signSprite.setPosition(-heading + 88+48, -height-48);
			signSprite.paint(g);
			lampSprite.setFrame(0);
			lampSprite.setTransform(Sprite.TRANS_NONE);
			lampSprite.setPosition(-heading + 88-48, -height-48);
			lampSprite.defineReferencePixel(0,0);
			lampSprite.paint(g);
			lampSprite.setPosition(-heading + 88-16, -height-48);
			lampSprite.paint(g);
			lampSprite.setTransform(Sprite.TRANS_MIRROR);
			lampSprite.setPosition(-heading + 88+16, -height-48);
			lampSprite.paint(g);
		}
	}
	
	private static final int STADIUM_ANIM_POST = 4;

	/**
	 * Horizontal scroll: subtracted from screen centre 88 for every projected x.
	 */
	int renderHeading = 0;
	/**
	 * Row offset subtracted from every row to get screen y; in flat mode also the first scanline's
	 * table row.
	 */
	int renderHeight = 0;
	boolean locked = false;
	int idx;
	int tmpSwap;
	/**
	 * Scratch values overwritten by every draw call; they hold nothing between calls.
	 */
	int seg1x;
	int seg2x;
	int proj1x;
	int proj1z;
	int projHeight;
	int projHeading;
	int proj2x;
	int proj2z;
	int projY1;
	int projY2;
	int projR1;
	int projR2;
	int proj3x;
	int proj3z;
	int projY3;
	int seg3x;
	/**
	 * Each entry is {x, row} for drawGrid.
	 */
	int gridPoints[][] = new int[64][2];
	int gridCounter;
	int gridIndex = 0;
	/**
	 * First field row; the far row is this plus 800.
	 */
	int horizon = 64;
	int poleRow;
	int poleX1;
	int poleY1;
	int poleX2;
	int poleY2;
	Image postImage;
	Image skyImage;
	Image leftImage;
	Image groundTile;
	Image signImageB;
	Image signImage;
	Sprite signSprite;
	Sprite lampSprite;
	Image horizonTile;
	int offX;
	int offY;
	int tileColumn;
	int tileRow;
	int rows;
	int columns;
	Graphics renderer;
	/**
	 * Positive selects projected drawing, otherwise flat.
	 */
	int projected = 0;
	int temp;
	int scanX;
	int texPos = 0;
	/**
	 * One screen row of sampled pixels handed to drawRGB.
	 */
	int scanline[] = new int[176];
	long stepValue;
	int tempStep;
	int texOffset;
	/**
	 * 128x64 ground texels, row by row.
	 */
	int textureData[] = new int[8192];
	/**
	 * 16.16 scales for the nearest and farthest table rows: 1.0 and 0.625.
	 */
	int nearScale = 65536;
	int farScale = 40960;
	int scaleStep;
	int scaleL;
	/**
	 * Row number counted from the near end for each index.
	 */
	int tmpProj1[] = new int[960];
	/**
	 * Per-row 16.16 x scale; zero until buildTables runs, which would collapse every x to one
	 * column.
	 */
	int scaleTable[] = new int[960];
	/**
	 * Per-row reciprocal of scaleTable in 16.16, the texel step per pixel.
	 */
	int stepTable[] = new int[960];
	int lineIndex;
	int mapOriginX;
	int mapOriginY;
	/**
	 * Set once a scale and origin exist, so drawMinimap calls initScale only the first time.
	 */
	boolean mapInitialized = false;
	/**
	 * 16.16 pixels per field unit on the map.
	 */
	int scaleFactorX;
	int scaleFactorY;
	int markerGroup;
	int markerIndex;
	int mapLeftLimit;
	int mapBottomLimit;
	int mapLeftEdge;
	int mapSegmentHeight;
	int mapPosX;
	int mapPosY;
	/**
	 * Map colours of marker groups 0 and 1, changed through setMarkerColor.
	 */
	int markerColor0 = 16711680;
	int markerColor1 = 65535;

}
