/*
 * Runs a fixed-capacity particle pool in which each particle is one 25-int row holding type,
 * colours, lifetime, position, velocity and scale in 16.16 fixed point, and a negative lifetime
 * marks a free row. configure must run first, because fresh rows and emitter owners are 0 and so
 * count as taken. spawn claims a free row, and for trail particles also an emitter with a 32-point
 * ring of past positions and its own drifting motion. update advances every live row by one tick,
 * applying gravity, a floor bounce at z 0, colour and scale steps and trail recording, and render
 * draws each live row through MatchCanvas.stadium by type.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem
{
    /**
     * These limits are shared by all instances, while the arrays below belong to each instance;
     * configure clamps the limits to the array sizes 512 and 32.
     */
    public static int maxParticles = 512;
    public static int maxEmitters = 32;
    
    /**
     * Row columns are 0 type, 1 sprite id, 2 and 3 start and end colour, 4 ticks left, 5 to 7
     * position, 8 to 10 velocity, 11 to 13 colour steps, 14 to 16 colour accumulators, 17 to 19
     * previous position, 20 emitter index, 21 and 22 start and end scale, 23 current scale and 24
     * scale step.
     */
    int[][] particles = new int[512][25];
    /**
     * Each emitter has a ring of 32 recorded x, y, z positions, and trailHead holds the index of
     * the newest entry.
     */
    int[][][] trails = new int[32][32][3];
    /**
     * Holds the slot of the trail particle using each emitter, or -1 when the emitter is free.
     */
    int[] emitterOwner = new int[32];
    int[] trailHead = new int[32];
    /**
     * This is each emitter's drift: columns 0 to 2 are a velocity added to falling trail
     * particles, and 3 to 5 are its per-tick change.
     */
    int[][] emitterMotion = new int[32][6];
    
    /**
     * Loop counters and the current slot and emitter live in fields, so these methods share them
     * and are not reentrant; a spawn inside update's loop would overwrite slot and move that loop.
     */
    int i,e;
    int slot = 0;
    
    /**
     * Scans linearly up to maxParticles and returns the first row whose lifetime is negative, or
     * -1 when all rows are live.
     */
    public final int findFreeSlot()
    {
        for (i = 0; i < maxParticles; i++)
        {
            if (particles[i][4] < 0) return i;
        }
        return -1;
    }

    /**
     * Runs the same scan over emitterOwner and returns the first emitter with no owner, or -1.
     */
    public final int findFreeEmitter()
    {
        for (i=0;i<maxEmitters;i++)
        {
            if (emitterOwner[i] < 0) return i;
        }
        return -1;
    }

    /**
     * Returns the claimed row or -1. A row becomes live only when column 4 is written, so a failed
     * emitter search leaves it free, and a type outside 0 to 4 writes nothing and returns a row
     * that is still free. lifeTicks must be nonzero, because every colour step divides by it.
     */
    public final int spawn(int type, int spriteId, int startColor, int endColor, int lifeTicks, int startScale, int endScale, int ox, int oy, int oz, int vx, int vy, int vz)
    {
    
        slot = findFreeSlot();
        if (slot < 0) return -1;
        
        switch(type)
        {
            case 3: //trail emitter
                // The trail type claims an emitter before the shared setup below; there is no
                // break, so control falls through into case 0.
                e = findFreeEmitter();
                if (e < 0) return -1;
                particles[slot][20] = e;
                emitterOwner[e] = slot;
                // Filling every ring entry with the origin keeps the first frames' trail collapsed
                // at the spawn point rather than reaching back to earlier coordinates.
                for (i=0; i<trails[e].length; i++)
                {
                    trails[e][i][0] = ox;
                    trails[e][i][1] = oy;
                    trails[e][i][2] = oz;
                }
                // Random drift is kept in 16.16 fixed point; a shift of 15 makes each random step
                // half a unit, and a shift of 16 makes it a whole unit.
                emitterMotion[e][0] = (MatchCanvas.randomInt(24)-12) << 15;    //vx
                emitterMotion[e][1] = MatchCanvas.randomInt(12) << 15;         //vy
                emitterMotion[e][2] = MatchCanvas.randomInt(12) << 16;         //vz
                emitterMotion[e][3] = (MatchCanvas.randomInt(12)-6) << 15;     //change in vx
                emitterMotion[e][4] = (MatchCanvas.randomInt(12)-6) << 15;     //change in vy
                emitterMotion[e][5] = (MatchCanvas.randomInt(12)-6) << 15;     //change in vz
            case 0:
            case 1: //points
            case 2: //lines
            case 4: //spheres
                particles[slot][0] = type;          //particle type
                particles[slot][1] = spriteId;      //sprite id
                particles[slot][2] = startColor;    //starting colour
                particles[slot][3] = endColor;      //ending colour
                particles[slot][4] = lifeTicks;     //particle lifetime
                particles[slot][5] = ox;            //ix
                particles[slot][6] = oy;            //iy
                particles[slot][7] = oz;            //iz
                particles[slot][8] = vx;            //vx
                particles[slot][9] = vy;            //vy
                particles[slot][10] = vz;           //vz
                
                // Red already sits in bits 16 to 23, so it is the channel's 16.16 value as it
                // stands; green is shifted by 8 and blue by 16 to match. Each step is the channel
                // difference over the lifetime: red from 0 to 255 over 51 ticks gives (255<<16)/51
                // = 327680, which is five units a tick.
                particles[slot][11] = ((endColor & 0x00ff0000)-(startColor & 0x00ff0000))/lifeTicks;    //red delta
                particles[slot][14] = startColor & 0x00ff0000;      //float red
                particles[slot][12] = ((((endColor & 0x0000ff00) << 8) - ((startColor & 0x0000ff00) << 8) )/ lifeTicks); //green delta;
                particles[slot][15] = (startColor & 0x0000ff00) << 8;  //float green
                particles[slot][13] = (((((endColor & 0x000000ff) << 8)) << 8) - (((startColor & 0x000000ff) << 8)<<8)) / lifeTicks;   //blue delta
                particles[slot][16] = (startColor & 0x000000ff) << 16;   //float blue
                
                particles[slot][17] = ox;       //previous x
                particles[slot][18] = oy;       //previous y
                particles[slot][19] = oz;       //previous z
                
                // The sphere step is an eighth of the start-to-end difference, negated, and update
                // reverses it at the 2.0 and 8.0 bounds, so the scale oscillates instead of
                // ramping once over the lifetime.
                if (particles[slot][0] == 4) //spheres have different handling
                
                {
                
                    particles[slot][21] = startScale;    //starting scale
                    particles[slot][22] = endScale;      //ending scale
                    particles[slot][23] = (startScale << 16);    //float scale
                    particles[slot][24] = -((((endScale - startScale) << 16) / 8));   //scale delta (goes up and down)
                }
                else
                {
                
                    // Other types ramp linearly: for scale 2 to 6 over 64 ticks the step is
                    // (4<<16)/64 = 4096, which reaches 6.0 after 64 updates.
                    particles[slot][21] = startScale;    //starting scale
                    particles[slot][22] = endScale;      //ending scale
                    particles[slot][23] = (startScale << 16);    //float scale
                    particles[slot][24] = (((endScale - startScale) << 16) / lifeTicks);    //scale delta              
                }
                
                break;
        }
        return slot;
    }
    
    /**
     * Must run before any spawn. It clamps the limits to the array sizes and marks every particle
     * row and emitter within them free; rows beyond the new limits are left untouched and ignored
     * by the scans.
     */
    public final void configure(int maxPart, int maxEmit)
    {
        maxParticles = maxPart;
        maxEmitters = maxEmit;
        if (maxParticles > 512) maxParticles = 512;
        if (maxEmitters > 32) maxEmitters = 32;

        for (i=0; i<maxParticles; i++)
        {
            particles[i][4] = -1;
        }
        for (i=0; i<maxEmitters; i++)
        {
            emitterOwner[i] = -1;
            trailHead[i] = 0;
        }
    }

    /**
     * Advances each live row by one tick. A row spawned with lifetime n moves n + 1 times, because
     * the tick that takes it to -1 still moves it and frees its emitter; after that the row is
     * skipped.
     */
    public final void update()
    {  
        for (slot=0; slot<maxParticles; slot++)
        {
            if (particles[slot][4] < 0) continue;

            // Lifetime drops first, and the previous position is saved before the move so that
            // line particles draw the segment covered this tick; a row that reaches -1 here is
            // still moved but is no longer drawn.
            try {
                //update lifetime
                particles[slot][4]--;

                //update previous position
                particles[slot][17] = particles[slot][5];
                particles[slot][18] = particles[slot][6];
                particles[slot][19] = particles[slot][7];
                
                //update velocity
                if (particles[slot][0] == 3 && particles[slot][10] < 0) //falling trail particles also follow their emitter's movement
                {
                    // Falling trail particles add half the emitter's x and y drift and all of its
                    // z drift, under half gravity: 16384 is a quarter unit of vz lost per tick.
                    e = particles[slot][20];
                    particles[slot][5] += particles[slot][8] + (emitterMotion[e][0] >> 1);
                    particles[slot][6] += particles[slot][9] + (emitterMotion[e][1] >> 1); 
                    particles[slot][10] -= 16384; //reduced gravity
                    particles[slot][7] += (particles[slot][10] + emitterMotion[e][2]);
                }
                else
                {
                    // For all other rows, vz loses 32768, half a unit, each tick before z moves.
                    particles[slot][5] += particles[slot][8];
                    particles[slot][6] += particles[slot][9];
                    particles[slot][10] -= 32768; //gravity
                    particles[slot][7] += particles[slot][10];
                }
                
                
                //bounce on 0 vertical
                if (particles[slot][7] < 0)
                {
                    // The floor bounce reverses vz with no damping, so the particle leaves the
                    // floor at full speed.
                    particles[slot][7] = 0;
                    particles[slot][10] = -particles[slot][10];
                }
                
                //update color
                particles[slot][14] += particles[slot][11];
                particles[slot][15] += particles[slot][12];
                particles[slot][16] += particles[slot][13];
            }catch (Exception e) {
                e.printStackTrace();
            }
            //update scale
            if (particles[slot][0] == 4) //spheres scale up and down until they die
            
            {
            
                // The sphere's step flips sign once the scale rises past 8.0 (524288) or drops
                // below 2.0 (131072); render shades shrinking spheres darker.
                particles[slot][23] += particles[slot][24];
                
                if (particles[slot][23] > 524288 || particles[slot][23] < 131072)
                {
                    particles[slot][24] = -particles[slot][24];
                }
            }
            else
            {
                particles[slot][23] += particles[slot][24];
            }

            try {
                if (particles[slot][0] == 3) //record trail locations
                {
                    // Each trail tick records the point, frees the emitter on death and freezes
                    // motion near the end. It then integrates the emitter drift and negates its
                    // acceleration, not its velocity, past the bounds (2^21, 32 units, on x and
                    // 2^20, 16 units, on y and z), so the drift turns back gradually.
                    e = particles[slot][20];
                    trailHead[e]++;
                    trailHead[e] = trailHead[e] & 31;
                    trails[e][trailHead[e]][0] = particles[slot][5];
                    trails[e][trailHead[e]][1] = particles[slot][6];
                    trails[e][trailHead[e]][2] = particles[slot][7];
                    
                    //release on death
                    if (particles[slot][4] < 0)
                    {
                        // The emitter is freed on the tick the row dies, after its last point has
                        // been recorded.
                        emitterOwner[e] = -1;
                        trailHead[e] = 0;
                    }
                    
                    //stop random movement near the end of life
                    if (particles[slot][4] < 32)
                    {
                        // In the last 32 ticks the drift acceleration and the particle's own
                        // velocity are zeroed every tick. With vz back at 0, the next update takes
                        // the normal-gravity branch, so the particle sinks by 32768 (half a unit)
                        // per tick and no longer follows the emitter drift.
                        emitterMotion[e][3] = 0;
                        emitterMotion[e][4] = 0;
                        emitterMotion[e][5] = 0;
                        particles[slot][8] = 0;
                        particles[slot][9] = 0;
                        particles[slot][10] = 0;
                    }
                                        
                    //update random movement
                    emitterMotion[e][0] += emitterMotion[e][3];   //vx
                    emitterMotion[e][1] += emitterMotion[e][4];   //vy
                    emitterMotion[e][2] += emitterMotion[e][5];   //vz
                    
                    //bounce movement
                    if (emitterMotion[e][0] > (1 << 21) || emitterMotion[e][0] < -(1 << 21)) emitterMotion[e][3] = -emitterMotion[e][3];
                    if (emitterMotion[e][1] > (1 << 20) || emitterMotion[e][1] < -(1 << 20)) emitterMotion[e][4] = -emitterMotion[e][4];
                    if (emitterMotion[e][2] > (1 << 20) || emitterMotion[e][2] < -(1 << 20)) emitterMotion[e][5] = -emitterMotion[e][5];
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws each live row by type at integer coordinates, shifting the 16.16 values down by 16;
     * type 0 has no case and is never drawn. The colour for points and lines is rebuilt each frame
     * from the integer byte of each accumulator, packed as 0xRRGGBB.
     */
    public final void render(Graphics g)
    {
        for (slot=0; slot<maxParticles; slot++)
        {
            if (particles[slot][4] < 0) continue;
            switch(particles[slot][0])
            {
                case 1: //points
                {
                    MatchCanvas.stadium.drawDisc( particles[slot][5] >> 16, particles[slot][6] >> 16, particles[slot][7] >> 16,
                                    particles[slot][23] >> 16,
                                    ( ((particles[slot][14] >> 16) & 255) << 16) | ( ((particles[slot][15] >> 16) & 255) << 8) | ( ((particles[slot][16] >> 16) & 255)));
                    break;
                }
                case 2: //lines
                    MatchCanvas.stadium.drawBlock( particles[slot][5] >> 16, particles[slot][6] >> 16, particles[slot][7] >> 16,
                                    particles[slot][17] >> 16, particles[slot][18] >> 16, particles[slot][19] >> 16,
                                    ( ((particles[slot][14] >> 16) & 255) << 16) | ( ((particles[slot][15] >> 16) & 255) << 8) | ( ((particles[slot][16] >> 16) & 255)));
                    break;
                case 3: //trails
                {
                    e = particles[slot][20];
                    
                    // Walks the ring from head + 1, the oldest entry, for 30 segments, each
                    // joining entry i to entry i + 1 modulo 32. With head 5 it draws segments 6-7
                    // through 3-4 and leaves out the newest entry, 5. The start colour is used
                    // unchanged.
                    for (i=(trailHead[e]+1); i<(trailHead[e] + 31); i++)
                    {
                        MatchCanvas.stadium.drawTriangle(trails[e][i & 31][0] >> 16, trails[e][i & 31][1] >> 16, trails[e][i & 31][2] >> 16,
                                        trails[e][(i+1) & 31][0] >> 16, trails[e][(i+1) & 31][1] >> 16, trails[e][(i+1) & 31][2] >> 16, particles[slot][2]);
                                                        
                    }
                    
                    break;
                }
                case 4: //spheres
                    // Growing spheres use the start colour, and shrinking ones halve each channel;
                    // 0xfefefe clears each channel's low bit so the shift cannot carry a bit into
                    // the channel below. The bar height is half the scale (>> 17).
                    if (particles[slot][24] > 0)
                    {
                        MatchCanvas.stadium.drawBar( particles[slot][5] >> 16, particles[slot][6] >> 16, particles[slot][7] >> 16, 8, particles[slot][23] >> 17, particles[slot][2]);
                    }
                    else
                    {
                        MatchCanvas.stadium.drawBar( particles[slot][5] >> 16, particles[slot][6] >> 16, particles[slot][7] >> 16, 8, particles[slot][23] >> 17,
                                        (particles[slot][2] & 0xfefefe) >> 1);
                    }
                    break;
            }
        }
    }
}
