/*
 * Runs four timed training drills (stages 0 to 3) on the shared MatchCanvas objects: a scrum
 * machine pushed by rhythmic taps, a run past tracking defenders, a rhythm tap drill run beside a
 * pack, and place kicking at randomly placed spots. setMode picks the stage, the sprite count, the
 * timer length in seconds and the intro text. update is then called once per frame. It waits in
 * phase 0 for a key press, then hands each frame to the stage's own update method, which moves
 * phase to 2 (win) or 3 (loss). After 50 more frames, update leaves the drill and records which
 * drill was won. render draws the scene, a meter or hit markers, and text for the current phase;
 * markGoal and markMiss raise flags that the place-kicking update consumes.
 */
package com.torvato.novusapp;

import com.spl.Platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TrainingDrills {
   /**
    * Cleared by setMode and set by the first stage update, so the first frame after setMode always
    * runs the stage's setup, even in phase 0.
    */
   private boolean stageReady = false;
   /**
    * Holds -1 until setMode runs; it selects both the update routine and the drawing branch.
    */
   public int stage = -1;
   /**
    * Holds 0 while waiting for a key, 1 while the drill runs, 2 after a win and 3 after a loss.
    */
   private int phase = 0;
   private int winText;
   private int lossText;
   /**
    * Counts the frames shown in phase 2 or 3 before update leaves the drill.
    */
   private int countdown = 50;
   private int spriteCount;
   private Sprite sprite;
   /**
    * Holds the millisecond time of the last counted second; it is also set by setTimer in setMode,
    * before the key wait.
    */
   private long lastTick;
   private int limit;
   private int elapsed;
   private boolean needInit = true;
   private boolean landed = false;
   private boolean goalScored = false;
   private boolean missed = false;
   private int hits = 0;
   private int tick;
   private int animTick = 0;
   /**
    * Meter position, clamped to -50..50 in both meter drills; render draws it as swing + 50, so
    * 0..100.
    */
   private int swing = 0;
   private int delay;
   /**
    * Stored in 16.16 fixed point in the scrum drill and as plain integers in the rhythm drill.
    */
   private int velocity = 0;
   private int minVelocity = -5;
   private int maxVelocity = 5;
   /**
    * Holds the meter target for the scrum drill and the negative (left) target for the rhythm
    * drill; targetB is the positive one.
    */
   private int target = 0;
   private int targetB = 0;
   /**
    * A scrum-drill tap counts when the swing lies within this many units of target; range is the
    * matching width for both rhythm targets.
    */
   private int tolerance = 28;
   private int range = 20;
   /**
    * Shows whether each rhythm target can still be hit in this lap; the Flag fields mark a target
    * already hit, and render colours each side from the pair.
    */
   private boolean leftActive = true;
   private boolean rightActive = true;
   private boolean leftFlag = false;
   private boolean rightFlag = false;
   private boolean directionUp = true;
   private boolean needReset;
   /**
    * speedA drives the rhythm runner and speedB drives the pack; each goes to attribute 6 as value
    * << 14, so 12 gives 3.0 in 16.16.
    */
   private int speedA = 12;
   private int speedB = 12;
   private boolean packHeadingRight = true;
   private boolean runnerHeadingRight = true;

   /**
    * Loads the scrum machine image as 38 by 40 frames; it must run before render draws stage 0. On
    * failure the exception is printed and sprite keeps its old value.
    */
   public final void loadSprite() {
      try {
         String path = "/RBS6_scrummachine_X38_Y40.png";
         this.sprite = new Sprite(Platform.instance.loadImage(path, 1), 38, 40);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Resets the input, phase and closing countdown, and queues the intro text into the box
    * 4,62,168,96 that phase 0 draws. Stages 0 and 3 use 1 sprite, stage 1 uses 14 and stage 2 uses
    * 5; stage 1 gets 40 seconds and the rest get 30. Any other value still resets the shared
    * fields but sets no timer or text.
    */
   public final void setMode(int stage) {
      MatchCanvas.control.reset();
      this.stage = stage;
      this.stageReady = false;
      this.phase = 0;
      this.countdown = 50;
      ScreenUtil.setBox(4, 62, 168, 96);
      this.winText = 127;
      this.lossText = 128;
      switch(this.stage) {
      case 0:
         this.spriteCount = 1;
         this.setTimer(30);
         ScreenUtil.queueText(129, 0);
         return;
      case 1:
         this.spriteCount = 14;
         this.setTimer(40);
         ScreenUtil.queueText(131, 0);
         return;
      case 2:
         this.spriteCount = 5;
         this.setTimer(30);
         ScreenUtil.queueText(130, 0);
         return;
      case 3:
         this.spriteCount = 1;
         this.setTimer(30);
         ScreenUtil.queueText(132, 0);
         // Set only for stage 3; nothing in this class clears it.
         CareerData.demoMode = true;
      default:
      }
   }

   public final void update() {
      // the stage waits for a key press before it starts running
      if (this.phase == 0 && this.stageReady) {
         // One key press moves the drill from the intro box to running; until then no stage logic,
         // ball update or timer runs.
         if (MatchCanvas.anyKeyPressed()) {
            this.phase = 1;
         }
         return;
      }
      // Each stage method runs its own setup on its first call, then checks its win and loss
      // conditions only while phase is 1.
      switch(this.stage) {
      case 0:
         this.updateScrumMachine();
         break;
      case 1:
         this.updateRun();
         MatchCanvas.animations.animate(this.spriteCount);
         break;
      case 2:
         this.updateRhythm();
         MatchCanvas.animations.animate(this.spriteCount);
         break;
      case 3:
         this.updatePlaceKicking();
         MatchCanvas.animations.animate(this.spriteCount);
         break;
      default:
      }
      MatchCanvas.match.aimForward();
      MatchCanvas.ball.update();
      // Phases 2 and 3 both end the stage after 50 frames. Only phase 2 sets the MatchEngine flag
      // for the current stage; phase 3 leaves all four flags cleared.
      if ((this.phase == 3 || this.phase == 2) && --this.countdown < 0) {
         // Resets the countdown so a later setMode, which also sets it, starts from the same 50
         // frames.
         this.countdown = 50;
         MatchCanvas.state = 1;
         MatchCanvas.options.screen = 52;
         MatchEngine.rhythmDrillWon = false;
         MatchEngine.runDrillWon = false;
         MatchEngine.scrumDrillWon = false;
         MatchEngine.kickDrillWon = false;
         if (this.phase == 2) {
            switch (this.stage) {
            case 0:
               MatchEngine.scrumDrillWon = true;
               return;
            case 1:
               MatchEngine.runDrillWon = true;
               return;
            case 2:
               MatchEngine.rhythmDrillWon = true;
               return;
            case 3:
               MatchEngine.kickDrillWon = true;
            default:
            }
         }
      }
   }

   /**
    * Starts a countdown of limit whole seconds; tickTimer and drawTimer read it.
    */
   private void setTimer(int limit) {
      this.lastTick = System.currentTimeMillis();
      this.limit = limit;
      this.elapsed = 0;
   }

   /**
    * Adds at most one second per call, and only once more than 1000 ms have passed since lastTick.
    * After a long pause, the first call counts just one second. elapsed is clamped to limit, so
    * the drawn time never goes below 0.
    */
   private boolean tickTimer() {
      if(System.currentTimeMillis() - this.lastTick > 1000L) {
         this.lastTick = System.currentTimeMillis();
         ++this.elapsed;
         if(this.elapsed >= this.limit) {
            this.elapsed = this.limit;
         }
      }

      return this.elapsed >= this.limit;
   }

   /**
    * Draws the remaining seconds with 2 digits, for example limit 30 and elapsed 12 give 18.
    */
   private void drawTimer(Graphics graphics, int x, int y) {
      MatchCanvas.career.drawNumber(graphics, this.limit - this.elapsed, 2, x, y);
   }

   /**
    * Stage 3 needs three goals before the timer runs out. Each attempt places sprite 0 and the
    * ball at a random spot; steerBall reports the landing, and markGoal or markMiss end the
    * attempt.
    */
   private void updatePlaceKicking() {
      if(!this.stageReady) {
         this.stageReady = true;
         this.needInit = true;
         this.hits = 0;
      }

      if(this.needInit) {
         this.needInit = false;
         this.landed = false;
         this.goalScored = false;
         this.missed = false;
         // The shift binds after the addition, so the whole sum is shifted. For example, centerX 0,
         // getRightEdge 1280 and a random 50 give (0 + 640 + 50) << 16.
         MatchCanvas.animations.setAttr(0, 0, 0, MatchCanvas.stadium.centerX() + (MatchCanvas.stadium.getRightEdge() >> 1) + MatchCanvas.randomInt(MatchCanvas.stadium.getRightEdge() >> 2) << 16);
         // The y range is from getHorizon up to getFarLimit, shifted into 16.16 after the
         // addition.
         MatchCanvas.animations.setAttr(0, 0, 1, MatchCanvas.stadium.getHorizon() + MatchCanvas.randomInt(MatchCanvas.stadium.getFarLimit() - MatchCanvas.stadium.getHorizon()) << 16);
         MatchCanvas.ball.setPosition(MatchCanvas.animations.getX(0, 0) << 16, MatchCanvas.animations.getY(0, 0) << 16);
         // The ball and the kick both start at sprite 0's integer position, converted back to
         // 16.16.
         MatchCanvas.match.prepareKick(MatchCanvas.animations.getX(0, 0) << 16, MatchCanvas.animations.getY(0, 0) << 16, 0);
      }

      MatchCanvas.stadium.setMode(1);
      MatchCanvas.stadium.lock();
      MatchCanvas.ball.updateAim();
      // Once true, landed stays set until the next attempt, so focusBall keeps running and render
      // stops drawing the trail.
      if(MatchCanvas.match.steerBall()) {
         this.landed = true;
      }

      // Moves sprite 0 to where it already stands, which keeps it still during the kick.
      MatchCanvas.animations.moveTo(0, 0, 2, MatchCanvas.animations.getX(0, 0) << 16, MatchCanvas.animations.getY(0, 0) << 16, -1);
      if(this.landed) {
         MatchCanvas.match.focusBall();
      }

      // Both goalScored and missed make needInit true, which re-places the sprite at a new random
      // spot on the next update and clears both flags again.
      if(this.goalScored) {
         ++this.hits;
         // Three hits ends the stage as a win while it runs; a hit during the closing countdown
         // changes no result. The same check is repeated under phase 1 so the timer cannot turn an
         // already won stage into a loss.
         if(this.hits >= 3 && this.phase == 1) {
            this.phase = 2;
         }

         this.needInit = true;
      } else if(this.missed) {
         this.needInit = true;
      }

      if(this.phase == 1) {
         if(this.hits >= 3) {
            this.phase = 2;
         } else if(this.tickTimer()) {
            this.phase = 3;
         }
      }

   }

   /**
    * Only raises a flag; the hit is counted on the next updatePlaceKicking call, which also starts
    * a new attempt.
    */
   public final void markGoal() {
      this.goalScored = true;
   }

   public final void markMiss() {
      this.missed = true;
   }
   
    /**
     * Stage 1 moves sprite 0 from getLeftEdge toward getRightEdge while sprites 1 to 13 wait in a
     * line ahead of it and track its y until it passes them. A touch knocks both sprites apart.
     */
    private void updateRun() {
        if (!stageReady) {
            // Equals 192 << 16, so the defenders stand 192 units apart; with 14 sprites the last
            // one is 13 * 192 = 2496 units past the left edge.
            int spacing = 12582912;
            int startX = (MatchCanvas.stadium.getLeftEdge() << 16);
            int startY = (MatchCanvas.stadium.centerY() << 16);
            MatchCanvas.animations.setAttr(0, 0, 0, startX); //player
            MatchCanvas.animations.setAttr(0, 0, 1, startY);
            MatchCanvas.animations.setAttr(0, 0, 2, 8);
            MatchCanvas.ball.attachTo(0, 0);

            for (int i = 1; i < spriteCount; i++) {
                startX += spacing;
                MatchCanvas.animations.setAttr(0, i, 0, startX);
                MatchCanvas.animations.setAttr(0, i, 1, startY);
                MatchCanvas.animations.setAttr(0, i, 4, 0);
                MatchCanvas.animations.setAttr(0, i, 5, 0);
            }
            stageReady = true;
            // Clears input again so a key held through the intro does not steer on the first
            // running frame.
            MatchCanvas.control.reset();
        }
        MatchCanvas.animations.setAttr(0, 0, 10, 0xFF);
        MatchCanvas.animations.setAttr(0, 0, 2, 8);
        // Aims 64 units ahead each frame, also 64 toward smaller y while key 2 is held or toward
        // larger y while key 8 is held. At getRightEdge it stops in place.
        if (MatchCanvas.animations.getX(0, 0) < MatchCanvas.stadium.getRightEdge()) {
            int move = 64;
            if (MatchCanvas.key2Held) {
                MatchCanvas.animations.moveTo(0, 0, 2, (MatchCanvas.animations.getX(0, 0) + move) << 16, (MatchCanvas.animations.getY(0, 0) - move) << 16, -1);
            } else if (MatchCanvas.key8Held) {
                MatchCanvas.animations.moveTo(0, 0, 2, (MatchCanvas.animations.getX(0, 0) + move) << 16, (MatchCanvas.animations.getY(0, 0) + move) << 16, -1);
            } else {
                MatchCanvas.animations.moveTo(0, 0, 2, (MatchCanvas.animations.getX(0, 0) + move) << 16, MatchCanvas.animations.getY(0, 0) << 16, -1);
            }
        } else {
            MatchCanvas.animations.moveTo(0, 0, 2, MatchCanvas.animations.getX(0, 0) << 16, MatchCanvas.animations.getY(0, 0) << 16, -1);
        }
        // A defender that sprite 0 has passed gets attributes 2, 3 and 9 set and holds its spot.
        // Any other defender moves only in y, toward sprite 0's current y.
        for (int k = 1; k < spriteCount; k++) {
            if (MatchCanvas.animations.getX(0, 0) > MatchCanvas.animations.getX(0, k)) {
                MatchCanvas.animations.setAttr(0, k, 2, 24);
                MatchCanvas.animations.setAttr(0, k, 3, 0);
                MatchCanvas.animations.setAttr(0, k, 9, 27);
                MatchCanvas.animations.moveTo(0, k, 2, MatchCanvas.animations.getX(0, k) << 16, MatchCanvas.animations.getY(0, k) << 16, -1);
            } else {
                MatchCanvas.animations.moveTo(0, k, 2, MatchCanvas.animations.getX(0, k) << 16, MatchCanvas.animations.getY(0, 0) << 16, -1);
            }
        }
        // check for collision
        for (int k = 1; k < spriteCount; k++) {
            if (MatchCanvas.animations.getAttribute(0, 0, 2) != 24) {
                // A touch means less than 24 units apart in x and less than 16 in y. Sprite 0 is
                // pushed back at -8 and the defender forward at +8, both in 16.16.
                if(Math.abs(MatchCanvas.animations.getX(0, 0)- MatchCanvas.animations.getX(0, k)) < 24 && Math.abs(MatchCanvas.animations.getY(0, 0)-MatchCanvas.animations.getY(0, k))<16){
                    // fall back
                    MatchCanvas.animations.setAttr(0, 0, 16, 5);
                    MatchCanvas.animations.setAttr(0, 0, 4, -8<<16);//vx
                    MatchCanvas.animations.setAttr(0, k, 16, 5);
                    MatchCanvas.animations.setAttr(0, k, 4, 8<<16);//vx
                    // Only the first touching defender in index order is handled per frame.
                    break;
                }
            }
        }
        //grenzen
        for(int k = 0; k < spriteCount; ++k) {
        // Keeps every sprite between getHorizon and getFarLimit. A sprite past either edge is put
        // 2 units inside it and has attribute 5 cleared.
        if(MatchCanvas.animations.states[0][k][1] >> 16 > MatchCanvas.stadium.getFarLimit()) {
         MatchCanvas.animations.states[0][k][1] = MatchCanvas.stadium.getFarLimit() - 2 << 16;
         MatchCanvas.animations.states[0][k][5] = 0;
        } else if(MatchCanvas.animations.states[0][k][1] >> 16 < MatchCanvas.stadium.getHorizon()) {
         MatchCanvas.animations.states[0][k][1] = MatchCanvas.stadium.getHorizon() + 2 << 16;
         MatchCanvas.animations.states[0][k][5] = 0;
        }
    }
    // Passes sprite 0's position in 16.16 to setMovement each frame, as the scrum and rhythm
    // drills also do.
    MatchCanvas.match.setMovement(MatchCanvas.animations.getX(0, 0) << 16, MatchCanvas.animations.getY(0, 0) << 16, 4);
    if (this.phase == 1) {
      // Sprite 0 counts as reaching the end once it is within 32 units of getRightEdge. That check
      // comes before the timer, so reaching the end on the last second still wins.
      if (MatchCanvas.animations.getX(0, 0) + 32 > MatchCanvas.stadium.getRightEdge()) {
         this.phase = 2;
      } else if (this.tickTimer()) {
         this.phase = 3;
      }
   }
}

   /**
    * Stage 0 pushes the scrum machine toward getRightEdge while the meter swing stays within
    * tolerance of target. Taps of key 5 raise the swing, which drifts back down between taps.
    */
   private void updateScrumMachine() {
      if(!this.stageReady) {
         // The sprite starts 300 units before getRightEdge. It then moves 1 unit per frame, but
         // only while the swing stays within tolerance of target.
         MatchCanvas.animations.setAttr(0, 0, 0, MatchCanvas.stadium.getRightEdge() - 300 << 16);
         MatchCanvas.animations.setAttr(0, 0, 1, MatchCanvas.stadium.centerY() << 16);
         this.swing = -51;
         this.velocity = 0;
         this.needReset = true;
         this.stageReady = true;
      }

      if(this.needReset) {
         this.tick = 0;
         // Picks a new target after every 31 in-zone frames, and at the start of the drill.
         this.target = MatchCanvas.randomInt(25) - 6;
         this.needReset = false;
      }

      // The flag is cleared after it is read, so each press adds 2.0 (131072) once, up to 5.0
      // (327680).
      if(MatchCanvas.key5Held) {
         MatchCanvas.key5Held = false;
         this.velocity += 131072;
         if(this.velocity > 327680) {
            this.velocity = 327680;
         }
      } else {
         // Without a tap the velocity drops by 0.5 per frame, to no less than -2.0. Because >> 16
         // rounds down, -0.5 already lowers swing by 1.
         this.velocity -= 32768;
         if(this.velocity < -131072) {
            this.velocity = -131072;
         }
      }

      // Only the integer part of the 16.16 velocity moves the swing; the starting swing of -51 is
      // pulled back to -50 on the first frame.
      this.swing += this.velocity >> 16;
      if(this.swing > 50) {
         this.swing = 50;
      } else if(this.swing < -50) {
         this.swing = -50;
      }

      // The >> 0 leaves tolerance as is. For example, target 4 and swing 30 differ by 26, which is
      // within 28, but swing 33 differs by 29, which is not.
      boolean inZone = Math.abs(this.target - this.swing) <= this.tolerance >> 0;
      if(inZone) {
         ++this.tick;
         if(this.tick > 30) {
            this.needReset = true;
         }

         // Adds 1 unit per in-zone frame. From getRightEdge - 300, the win test x + 32 >
         // getRightEdge first holds after 269 such frames.
         MatchCanvas.animations.setAttr(0, 0, 0, MatchCanvas.animations.getX(0, 0) + 1 << 16);
      }

      MatchCanvas.animations.setAttr(0, 0, 2, 16);
      MatchCanvas.animations.setAttr(0, 0, 9, 33);
      // animTick cycles through 16 values, so attribute 3 switches between 0 and 1 every 8 frames.
      ++this.animTick;
      if(this.animTick > 15) {
         this.animTick = 0;
      }

      if(this.animTick < 8) {
         MatchCanvas.animations.setAttr(0, 0, 3, 0);
      } else {
         MatchCanvas.animations.setAttr(0, 0, 3, 1);
      }

      MatchCanvas.match.setMovement(MatchCanvas.animations.getX(0, 0) << 16, MatchCanvas.animations.getY(0, 0) << 16, 4);
      if (this.phase == 1) {
         if (MatchCanvas.animations.getX(0, 0) + 32 > MatchCanvas.stadium.getRightEdge()) {
            this.phase = 2;
         } else if (this.tickTimer()) {
            this.phase = 3;
         }
      }
   }

    /**
     * This runs only while the runner and the pack head the same way. It returns true when the
     * x positions of sprites 0 and 1 differ by more than 88 pixels (88 << 16 in 16.16).
     */
    private boolean checkCrossed() {
        boolean sameWay = ((this.packHeadingRight && this.runnerHeadingRight) || (!this.packHeadingRight && !this.runnerHeadingRight));
        if (sameWay) {
            int xA = MatchCanvas.animations.getPlayerXRaw(0, 0);
            int xB = MatchCanvas.animations.getPlayerXRaw(0, 1);
            if (Math.abs(xA - xB) > (  88 << 16)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Stage 2 runs sprite 0 and a pack (sprites 1 to 4) back and forth between the edges. Key 5
     * taps must catch the swinging meter at targetB while it rises and at target while it falls.
     */
    private void updateRhythm() {
        boolean inZone = false;
        boolean tap = false;

        if (!this.stageReady) {
            this.directionUp = true;
            this.packHeadingRight = true;
            this.runnerHeadingRight = true;
            this.needReset = true;
            this.speedA = 12;
            this.speedB = 12;
            this.minVelocity = -4;
            this.maxVelocity = 4;
            this.stageReady = true;
            // All five sprites start at x 0 in separate rows; sprite 0 runs at y 175.
            for (int i = 0; i < 5; i++) {
                MatchCanvas.animations.setAttr(0, i, 0, 0);
            }
            MatchCanvas.animations.setAttr(0, 0, 1, (  175)<<16);
            MatchCanvas.animations.setAttr(0, 1, 1, (  125)<<16);
            MatchCanvas.animations.setAttr(0, 2, 1, (  150)<<16);
            MatchCanvas.animations.setAttr(0, 3, 1, (  200)<<16);
            MatchCanvas.animations.setAttr(0, 4, 1, (  225)<<16);
        }
        MatchCanvas.animations.setAttr(0, 0, 21, 1);
        // Runs at the start and again each time the runner reaches an edge. It waits 30 frames,
        // recentres the meter and picks new targets: with range 20, target is -(random(30) + 10)
        // and targetB is random(30) + 10.
        if (this.needReset) {
            this.delay = 30;
            this.swing = 0;
            this.velocity = 0;

            this.target = -(MatchCanvas.randomInt(50 - this.range) + 10);
            this.leftActive = true;
            this.leftFlag = false;
            this.targetB = MatchCanvas.randomInt(50 - this.range) + 10;
            this.rightActive = true;
            this.rightFlag = false;
            this.needReset = false;

            // Widens the velocity limits by 1 each lap, to at most ±10; the reset on the first
            // frame already turns the starting ±4 into ±5.
            ++this.maxVelocity;
            if (this.maxVelocity > 10) {
                this.maxVelocity = 10;
            }
            --this.minVelocity;
            if (this.minVelocity < -10) {
                this.minVelocity = -10;
            }

        }
        // A tap is judged only on the side the meter is moving toward, and only if that side is
        // still active. A hit reverses the meter and raises speedA (cap 12); a miss disables that
        // side and lowers speedA (floor 6).
        if (MatchCanvas.key5Held) {
            MatchCanvas.key5Held = false;

            if (this.directionUp == true && this.rightActive && this.swing > 0) {
                inZone = Math.abs(this.targetB - this.swing) <= (this.range >> 0);
                if (inZone) {
                    this.directionUp = false;
                    this.leftActive = true;
                    this.leftFlag = false;
                    this.rightFlag = true;
                    ++this.speedA;
                    if (this.speedA > 12) {
                        this.speedA = 12;
                    }
                } else {
                    this.leftFlag = false;
                    this.rightActive = false;
                    --this.speedA;
                    if (this.speedA < 6) {
                        this.speedA = 6;
                    }
                }
            } else if (this.directionUp == false && this.leftActive && this.swing < 0) {
                inZone = Math.abs(this.target - this.swing) <= (this.range >> 0);
                if (inZone) {
                    this.directionUp = true;
                    this.rightFlag = false;
                    this.rightActive = true;
                    this.leftFlag = true;
                    this.rightFlag = false;
                    ++this.speedA;
                    if (this.speedA > 12) {
                        this.speedA = 12;
                    }
                } else {
                    this.leftActive = false;
                    --this.speedA;
                    if (this.speedA < 6) {
                        this.speedA = 6;
                    }
                }
            }
        }
        // Only the runner's speed changes; the pack always moves at speedB.
        MatchCanvas.animations.setAttr(0, 0, 6, (this.speedA << 14));
        for (int i = 1; i < 5; i++) {
            MatchCanvas.animations.setAttr(0, i, 6, (this.speedB << 14));
        }

        MatchCanvas.animations.setAttr(0, 0, 2, 1);
        MatchCanvas.animations.setAttr(0, 1, 2, 1);
        MatchCanvas.animations.setAttr(0, 2, 2, 1);
        MatchCanvas.animations.setAttr(0, 3, 2, 1);
        MatchCanvas.animations.setAttr(0, 4, 2, 1);

        // After the delay, velocity grows by 1 per frame in the current direction, up to the lap's
        // limit.
        if (this.delay > 0) {
            --this.delay;
        } else {
            if (this.directionUp) {
                ++this.velocity;
                if (this.velocity > this.maxVelocity) {
                    this.velocity = this.maxVelocity;
                }
            } else {
                --this.velocity;
                if (this.velocity < this.minVelocity) {
                    this.velocity = this.minVelocity;
                }
            }

            this.swing += this.velocity;

            // A swing past ±50 counts as missing that side. The meter bounces with velocity 0, the
            // opposite side becomes active, and speedA drops to no less than 5.
            if (this.swing > 50) {
                this.directionUp = false;
                this.velocity = 0;
                this.swing = 50;
                this.leftActive = true;
                this.rightActive = false;
                --this.speedA;
                if (this.speedA < 5) {
                    this.speedA = 5;
                }
            } else if (this.swing < -50) {
                this.directionUp = true;
                this.velocity = 0;
                this.swing = -50;
                this.leftActive = false;
                this.rightActive = true;
                --this.speedA;
                if (this.speedA < 5) {
                    this.speedA = 5;
                }
            }
        }

        // The runner aims 16 units past the edge so that it reaches it. Arriving flips its heading
        // and asks for a reset on the next frame.
        if (this.runnerHeadingRight) {
            MatchCanvas.animations.moveTo(0, 0, 2, (MatchCanvas.stadium.getRightEdge() + 16) << 16, MatchCanvas.animations.getY(0, 0) << 16, -1);
            tap = MatchCanvas.animations.getX(0, 0) >= MatchCanvas.stadium.getRightEdge();
            if (tap) {
                this.runnerHeadingRight = false;
                this.needReset = true;
            }
        } else {
            MatchCanvas.animations.moveTo(0, 0, 2, (MatchCanvas.stadium.getLeftEdge() - 16) << 16, MatchCanvas.animations.getY(0, 0) << 16, -1);
            tap = MatchCanvas.animations.getX(0, 0) <= MatchCanvas.stadium.getLeftEdge();
            if (tap) {
                this.runnerHeadingRight = true;
                this.needReset = true;
            }
        }

        // All pack sprites share one heading. Once any of them reaches the edge, the later sprites
        // in the same loop are already sent back.
        for (int i = 1; i < 5; i++) {
            if (this.packHeadingRight) {
                MatchCanvas.animations.moveTo(0, i, 2, (MatchCanvas.stadium.getRightEdge() + 16) << 16, MatchCanvas.animations.getY(0, i) << 16, -1);

                tap = MatchCanvas.animations.getX(0, i) >= MatchCanvas.stadium.getRightEdge();
                if (tap) {
                    this.packHeadingRight = false;
                }
            } else {
                MatchCanvas.animations.moveTo(0, i, 2, (MatchCanvas.stadium.getLeftEdge() - 16) << 16, MatchCanvas.animations.getY(0, i) << 16, -1);
                tap = MatchCanvas.animations.getX(0, i) <= MatchCanvas.stadium.getLeftEdge();
                if (tap) {
                    this.packHeadingRight = true;
                }
            }
        }
  MatchCanvas.match.setMovement(MatchCanvas.animations.getX(0, 0) << 16, MatchCanvas.animations.getY(0, 0) << 16, 4);
        // Unlike the other drills, lasting until the timer runs out wins here. Drifting more than
        // 88 units from sprite 1 while both head the same way loses.
        if (this.phase == 1) {
            if (this.checkCrossed()) {
                this.phase = 3;
            } else if (this.tickTimer()) {
                this.phase = 2;
            }
        }
    }

   /**
    * Draws the stadium first, then the sprites and posts, then the stage's meter or hit markers,
    * and last the text or timer for the current phase.
    */
   public final void render(Graphics graphics) {
      MatchCanvas.stadium.setGraphics(graphics);
      // The view follows match.screenX and screenY, raised 110 units in 16.16 before the shift
      // down.
      MatchCanvas.stadium.renderFrame(MatchCanvas.match.projectX(MatchCanvas.match.screenX >> 16, MatchCanvas.match.screenY >> 16) >> 16, (MatchCanvas.match.screenY - (110 << 16)) >> 16);
      int screenX;
      int screenY;
      int scaledX;
      switch(this.stage) {
      case 0:
         // Scales sprite 0's x by the stadium scale factor for its row y (16.16 factor, hence >>
         // 16). The result is offset by 88 - renderHeading, and y is moved up by renderHeight.
         scaledX = MatchCanvas.animations.getX(0, 0) * MatchCanvas.stadium.scaleTable[MatchCanvas.animations.getY(0, 0)] >> 16;
         screenX = scaledX + (88 - MatchCanvas.stadium.renderHeading);
         screenY = MatchCanvas.animations.getY(0, 0) - MatchCanvas.stadium.renderHeight;
         // Transform 2 is Sprite.TRANS_MIRROR. The y of screenY - 40 puts the 40-pixel frame's
         // bottom edge on screenY, and the case falls through to the shared drawing below.
         this.sprite.setTransform(2);
         this.sprite.setPosition(screenX + 25, screenY - 40);
         this.sprite.paint(graphics);
      default:
      case 1:
      case 2:
      case 3:
         MatchCanvas.animations.drawLayer(graphics, true);
         MatchCanvas.animations.drawSprites(graphics, this.spriteCount);
         MatchCanvas.animations.drawLayer(graphics, false);
         MatchCanvas.stadium.drawPostsAlt();
         int leftColor;
         int rightColor;
         switch(this.stage) {
         case 0:
            // Stage 0 uses meter kind 3 with one zone of width tolerance around target.
            MatchCanvas.match.setShape(this.target, this.tolerance, -1, -1, -1, -1);
            MatchCanvas.match.drawMeter(graphics, 88, 27, 3, this.swing + 50);
            break;
         case 2:
            // Each rhythm target gets one colour while it is active and unhit, another once hit,
            // and a third once disabled.
            leftColor = this.leftActive?(this.leftFlag?2271812:7829435):11141120;
            rightColor = this.rightActive?(this.rightFlag?2271812:7829435):11141120;
            MatchCanvas.match.setShape(this.target, this.targetB, this.range, leftColor, rightColor, -1);
            MatchCanvas.match.drawMeter(graphics, 88, 27, 4, this.swing + 50);
            break;
         case 3:
            // match.drawTrail runs on every drawn frame until the ball lands in stage 3.
            if(!this.landed) {
               MatchCanvas.match.drawTrail();
            }

            // Draws three circles 15 pixels apart, filled in one colour for each goal scored so
            // far and in another for the rest, each with a black outline.
            for(int i = 0; i < 3; ++i) {
               if(i < this.hits) {
                  graphics.setColor(65280);
                  graphics.fillArc(10 + i * 15, 10, 10, 10, 0, 360);
               } else {
                  graphics.setColor(6291456);
                  graphics.fillArc(10 + i * 15, 10, 10, 10, 0, 360);
               }

               graphics.setColor(0);
               graphics.drawArc(10 + i * 15, 10, 10, 10, 0, 360);
            }
         }

         switch(this.phase) {
         case 0:
            // Phase 0 shows the intro text queued by setMode, plus the icons.
            MatchCanvas.text.prepareText();
            MatchCanvas.text.drawTextBox(graphics);
            MatchCanvas.options.drawIconsWithFrames(graphics, 0, -1);
            break;
         case 1:
            this.drawTimer(graphics, 152, 24);
            break;
         case 2:
            // The win and loss boxes are queued again in a smaller box on every frame that they
            // are shown.
            ScreenUtil.setBox(4, 55, 168, 64);
            ScreenUtil.queueText(this.winText, 0);
            MatchCanvas.text.drawTextBox(graphics);
            break;
         case 3:
            ScreenUtil.setBox(4, 55, 168, 64);
            ScreenUtil.queueText(this.lossText, 0);
            MatchCanvas.text.drawTextBox(graphics);
         }
      }

   }
}
