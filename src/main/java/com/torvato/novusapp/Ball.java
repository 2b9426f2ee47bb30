package com.torvato.novusapp;

import com.spl.Platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The ball: position, height and velocity in 16.16 fixed point, the team in possession and the
 * last team to touch it, its carrier, and its flight under gravity with bounces. It tells the
 * match when a try is grounded, when a kick at goal goes over or misses, when the ball goes into
 * touch or dead, and when a catch is knocked on.
 */
public final class Ball {

    // Pixels per frame per frame, in 16.16
    static final int GRAVITY = 65536;
    // The crossbar's height in pixels, as PitchRenderer draws it
    static final int CROSSBAR = 68;

    // apexX and apexY hold the top of the flight that simulateKick last worked out, where the
    // camera looks while a kick is aimed; hitTeam and hitPlayer the player of the last catch or
    // event
    public static int apexX, apexY, hitTeam, hitPlayer;
    // Loose after a kick, pass or throw, until it is caught or put down
    public static boolean inFlight;
    /**
     * 65 rows because simulateKick writes steps + 1 points, and 64 steps fill indexes 0 to 64.
     */
    public int[][] trail = new int[65][3];
    public int autoVx, autoVy, autoVz;
    Sprite sprite;
    boolean inPlay = false;
    boolean visible;
    // aiming is set while the ball waits on the tee; the kick that follows is a kick at goal
    boolean aiming, goalKick;
    /**
     * All in 16.16 fixed point. Shifting right by 16 gives pixels.
     */
    int posX, posY, posZ, velX, velY, velZ;
    int owner, lastTouch;
    int carrierTeam = -1, carrier = -1;
    int airTicks;
    // where that flight comes down
    int landX, landY;
    int screenX, screenY, lift;

    public final void loadSprite(String s, int n, int n2) {
        try {
            sprite = new Sprite(Platform.instance.loadImage("/" + s, 1), n, n2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isInPlay() {
        return inPlay;
    }

    // Pixels, as the match and the minimap read them
    public final int getX() {
        return posX >> 16;
    }

    public final int getY() {
        return posY >> 16;
    }

    public final int getFixedX() {
        return posX;
    }

    public final int getFixedY() {
        return posY;
    }

    public final int getFixedZ() {
        return posZ;
    }

    // Pixels above the ground
    public final int getHeight() {
        return posZ >> 16;
    }

    public final int getOwner() {
        return owner;
    }

    public final int getLastTouch() {
        return lastTouch;
    }

    public final boolean isInFlight() {
        return inFlight;
    }

    /**
     * Puts the ball down at rest for a restart; it is dead until it is kicked, thrown or picked
     * up.
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        posZ = 0;
        velX = 0;
        velY = 0;
        velZ = 0;
        carrierTeam = -1;
        carrier = -1;
        inFlight = false;
        inPlay = false;
        aiming = false;
        goalKick = false;
    }

    public final void setHeight(int h) {
        // h is in 16.16 fixed point, like posZ.
        posZ = h;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A kick, pass or throw: the carrier lets go and the ball flies live. A ball that was waiting
     * on the tee makes it a kick at goal.
     */
    public final void launch(int vx, int vy, int vz) {
        // A ball launched from rest keeps the lastTouch it had before.
        if (carrierTeam >= 0) {
            lastTouch = carrierTeam;
        }
        carrierTeam = -1;
        carrier = -1;
        velX = vx;
        velY = vy;
        velZ = vz;
        simulateKick(posX, posY, posZ, vx, vy, vz, 64);
        // The tee's aim lasts for this one flight only, so the next launch is ordinary.
        goalKick = aiming;
        aiming = false;
        airTicks = 0;
        inFlight = true;
        inPlay = true;
        visible = true;
    }

    /**
     * The ball goes to a player, who becomes the active player of the match.
     */
    public final void attachTo(int team, int player) {
        carrierTeam = team;
        carrier = player;
        owner = team;
        lastTouch = team;
        hitTeam = team;
        hitPlayer = player;
        posX = MatchCanvas.animations.states[team][player][0];
        posY = MatchCanvas.animations.states[team][player][1];
        posZ = 0;
        inFlight = false;
        inPlay = true;
        visible = true;
        goalKick = false;
        // kicked is cleared so that a later catch of this ball is not counted as a knock-on from a
        // high kick.
        MatchCanvas.animations.kicked = false;
        MatchCanvas.animations.assignActivePlayer(team, player);
    }

    /**
     * Puts the ball on the tee and works out the computer's kick at the posts on the right (dir
     * 1) or left: a point within 80 pixels of their middle, cleared by about 120 pixels.
     */
    public final void placeForKick(int x, int y, int z, int dir) {
        setPosition(x, y);
        posZ = z;
        aiming = true;
        int dx = (dir == 1 ? MatchCanvas.stadium.getRightEdge() : MatchCanvas.stadium.getLeftEdge()) - (x >> 16);
        int dy = MatchCanvas.stadium.centerY() + MatchCanvas.randomInt(161) - 80 - (y >> 16);
        // For example, dx 200 and dy 40 give 13 frames, and autoVx is 200/13 pixels a frame in
        // 16.16.
        int frames = Math.max(Math.abs(dx), Math.abs(dy)) / 16 + 1;
        autoVx = (dx << 16) / frames;
        autoVy = (dy << 16) / frames;
        // Gravity is 1 pixel a frame per frame, so after n frames the height is 120 + n/2. With 13
        // frames that is about 126 pixels at the posts.
        autoVz = (120 << 16) / frames + (frames * GRAVITY >> 1);
    }

    /**
     * Fills trail with the flight of a kick, one point a frame, and leaves the top of the flight
     * in apexX and apexY and where it comes down in landX and landY, where the players run to meet it.
     */
    public final void simulateKick(int fx, int fy, int fz, int vx, int vy, int vz, int steps) {
        apexX = fx;
        apexY = fy;
        // Once the ball is at rest it no longer moves, so the rest of the trail repeats the
        // landing point.
        for (int i = 0; i <= steps && i < trail.length; ++i) {
            trail[i][0] = fx;
            trail[i][1] = fy;
            trail[i][2] = fz;
            if (fz > 0 || vz > 0) {
                if (vz > 0) {
                    // Points are only taken while the ball is rising, so the apex is the last
                    // point before vz stops being positive.
                    apexX = fx;
                    apexY = fy;
                }
                fx += vx;
                fy += vy;
                fz += vz;
                vz -= GRAVITY;
            }
            if (fz < 0) {
                // Once clamped to the ground, a ball with no upward speed stops. The prediction
                // ends at the first landing, with no bounces.
                fz = 0;
            }
        }
        landX = fx;
        landY = fy;
    }

    /**
     * Puts back a frame of the replay, or the live ball when the replay ends.
     */
    public final void restore(boolean flying, int x, int y, int z) {
        inFlight = flying;
        posX = x;
        posY = y;
        posZ = z;
    }

    // While a kick at goal is being aimed the ball waits on the tee
    public final void updateAim() {
        if (!inFlight) {
            aiming = true;
        }
    }

    /**
     * One frame: a carried ball goes with its carrier, a loose one flies, bounces and rolls; a
     * live ball can score, go into touch or dead, or be caught.
     */
    public final void update() {
        // Kept so that crossing a line during this frame can be detected.
        int prevX = posX;
        int prevY = posY;
        if (carrier >= 0) {
            posX = MatchCanvas.animations.states[carrierTeam][carrier][0];
            posY = MatchCanvas.animations.states[carrierTeam][carrier][1];
            if (!inPlay) {
                return;
            }
            // Team 0 scores past the right edge, team 1 past the left.
            if (carrierTeam == 0 && posX > MatchCanvas.stadium.getRightEdge() << 16
                    || carrierTeam == 1 && posX < MatchCanvas.stadium.getLeftEdge() << 16) {
                // grounded over the try line: the scorer stays down while his side celebrates
                inPlay = false;
                MatchCanvas.animations.states[carrierTeam][carrier][2] = 21;
                MatchCanvas.match.scoreTry(carrierTeam);
            } else if (crossesTouchline(prevY)) {
                toTouch();
            }
            return;
        }
        if (!inFlight) {
            return;
        }
        posX += velX;
        posY += velY;
        posZ += velZ;
        velZ -= GRAVITY;
        ++airTicks;
        if (sprite != null) {
            sprite.nextFrame();
        }
        boolean landed = false;
        if (posZ <= 0) {
            // a bounce keeps a third of the fall; along the ground the ball slows by an eighth
            posZ = 0;
            // For example, falling at 6 pixels a frame, the ball bounces up at 2. Anything under 1
            // pixel a frame stops it.
            velZ = -velZ / 3;
            if (velZ < GRAVITY) {
                velZ = 0;
            }
            // For example, 8 pixels a frame drops to 7.
            velX -= velX >> 3;
            velY -= velY >> 3;
            // The landing point is worked out again after each bounce, so the players run to where
            // the ball now comes down.
            simulateKick(posX, posY, 0, velX, velY, velZ, 64);
            landed = true;
        }
        // A dead ball still flies and bounces, but it cannot score, go out or be caught.
        if (!inPlay) {
            return;
        }
        // The left posts are taken to be at minus this x. The pitch is treated as symmetric about
        // x 0, here and in the Math.abs limit tests.
        int goalX = MatchCanvas.stadium.getRightEdge() << 16;
        if (goalKick) {
            if (prevX < goalX && posX >= goalX || prevX > -goalX && posX <= -goalX) {
                // The ball must be within 48 pixels of the middle and above the 68-pixel crossbar.
                if (Math.abs(posY - (MatchCanvas.stadium.centerY() << 16)) < 48 << 16 && posZ > CROSSBAR << 16) {
                    inPlay = false;
                    MatchCanvas.match.ballDead();
                    MatchCanvas.match.scoreKick(0);
                    return;
                }
            }
            // A kick at goal that lands or passes the limit is a miss. It returns before the touch
            // and catch tests, so it is never caught.
            if (landed || Math.abs(posX) > MatchCanvas.stadium.getRightLimit() << 16) {
                inPlay = false;
                MatchCanvas.match.ballDead();
                MatchCanvas.match.kickMissed();
            }
            return;
        }
        if (crossesTouchline(prevY)) {
            toTouch();
            return;
        }
        if (Math.abs(posX) > MatchCanvas.stadium.getRightLimit() << 16) {
            // over the dead ball line: the match restarts
            inPlay = false;
            MatchCanvas.match.ballDead();
            return;
        }
        // a ball on its way down, at a player's reach, is caught, though not by the player who
        // has just let it go; a high kick is knocked on one time in four
        if (velZ <= 0 && airTicks > 2) {
            int found = MatchCanvas.animations.findNearestPlayer(posX, posY, 24);
            // A found player is packed as (team << 8) + player, so team 1 player 5 is 261. The
            // last catcher can only catch again after 8 frames.
            if (found >= 0 && (found != (hitTeam << 8) + hitPlayer || airTicks > 8)) {
                if (posZ > 0 && MatchCanvas.animations.kicked && MatchCanvas.randomInt(4) == 0) {
                    inPlay = false;
                    lastTouch = found >> 8;
                    hitTeam = found >> 8;
                    hitPlayer = found & 255;
                    MatchCanvas.match.onKick(1, 1 - lastTouch, posX, posY);
                } else {
                    attachTo(found >> 8, found & 255);
                }
            }
        }
    }

    private boolean crossesTouchline(int prevY) {
        int top = MatchCanvas.stadium.getHorizon() << 16;
        int bottom = MatchCanvas.stadium.getFarLimit() << 16;
        // Only a crossing from inside to outside counts, so a ball that is already out does not
        // fire again.
        return prevY >= top && prevY <= bottom && (posY < top || posY > bottom);
    }

    // The other side throws in at the line-out
    private void toTouch() {
        inPlay = false;
        // Teams are 0 and 1, so 1 - lastTouch is the other side.
        MatchCanvas.match.onKick(4, 1 - lastTouch, posX, posY);
    }

    /**
     * Queues the ball at its spot on the ground, so that it sorts in depth with the players; a
     * carried ball is part of its carrier's sprite.
     */
    public final void draw(Graphics g) {
        // inFlight is static, so it is shared by every Ball.
        if (!visible || !inFlight && carrier >= 0) {
            return;
        }
        int row = posY >> 16;
        if (row < 0) {
            row = 0;
        }
        // The row is kept within 0 to 959 for the scaleTable lookup.
        if (row >= 960) {
            row = 959;
        }
        if (MatchCanvas.stadium.projected > 0) {
            // With projected set, every pixel value is scaled by 15018/65536. For example, a row
            // of 400 gives 91.
            screenX = ((posX >> 16) * 15018 >> 16) * MatchCanvas.stadium.scaleTable[row] >> 16;
            // 88 is half of drawQueued's 176-pixel clip width.
            screenX += 88 - (MatchCanvas.stadium.renderHeading * 15018 >> 16);
            screenY = (row * 15018 >> 16) - (MatchCanvas.stadium.renderHeight * 15018 >> 16);
            lift = (posZ >> 16) * 15018 >> 16;
        } else {
            screenX = (posX >> 16) * MatchCanvas.stadium.scaleTable[row] >> 16;
            screenX += 88 - MatchCanvas.stadium.renderHeading;
            screenY = row - MatchCanvas.stadium.renderHeight;
            lift = posZ >> 16;
        }
        MatchCanvas.animations.enqueueDraw(3, 0, 0, screenX, screenY, 0);
    }

    // Paints the queued ball: its shadow on the ground, the ball lifted by its height
    public final void drawQueued(Graphics g) {
        // The clip is reset to the full 176 by 220, whatever earlier painting set it to.
        g.setClip(0, 0, 176, 220);
        if (lift > 0) {
            g.setColor(0);
            g.fillArc(screenX - 3, screenY - 2, 6, 3, 0, 360);
        }
        if (sprite != null) {
            // The sprite's bottom centre is placed on the ground point, raised by lift.
            sprite.setPosition(screenX - (sprite.getWidth() >> 1), screenY - lift - sprite.getHeight());
            sprite.paint(g);
        }
    }
}
