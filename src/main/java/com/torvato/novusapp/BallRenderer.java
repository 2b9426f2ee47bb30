package com.torvato.novusapp;

import com.spl.ImageLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The ball. Loading calls loadSprite, and placing the players reads isInPlay and getX, which
 * report a ball not yet in play. The other members are only declared so that the match code
 * builds; the match work writes them: physics, possession, kicks, replay and drawing.
 */
public final class BallRenderer {

	public static int y, z, hitTeam, hitPlayer;
	public static boolean inFlight;
	public int[][] trail = new int[65][3];
	public int autoVx, autoVy, autoVz;
	Sprite sprite;
	boolean inPlay = false;

	public final void loadSprite(String s, int n, int n2) {
		try {
			sprite = new Sprite(ImageLoader.instance.loadImage("/" + s, 1), n, n2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isInPlay() {
		return inPlay;
	}

	public final int getX() {
		return 0;
	}

	public final int getY() {
		return 0;
	}

	public final int getPixelY() {
		return 0;
	}

	public final int getFixedX() {
		return 0;
	}

	public final int getFixedY() {
		return 0;
	}

	public final int getFixedZ() {
		return 0;
	}

	public final int getHeight() {
		return 0;
	}

	public final int getOwner() {
		return 0;
	}

	public final int getLastTouch() {
		return 0;
	}

	public final boolean isInFlight() {
		return false;
	}

	public final void setPosition(int x, int y) {
	}

	public final void setHeight(int h) {
	}

	public final void setLift(int h) {
	}

	public final void setVelocity(int vx, int vy, int vz) {
	}

	public final void setVisible(boolean visible) {
	}

	public final void launch(int vx, int vy, int vz) {
	}

	public final void attachTo(int team, int player) {
	}

	public final void placeForKick(int x, int y, int z, int dir) {
	}

	public final void simulateKick(int x, int y, int z, int vx, int vy, int vz, int steps) {
	}

	public final void restore(boolean flying, int x, int y, int z) {
	}

	public final void update() {
	}

	public final void updateAim() {
	}

	public final void draw(Graphics g) {
	}

	public final void drawQueued(Graphics g) {
	}
}
