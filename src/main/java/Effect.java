/*
 * Runs short-lived on-screen effects built from Particle objects: item pickups (kinds 0 to 99),
 * falling or bursting hazards that hurt the player (101 to 108) and a projectile aimed from the
 * player at the focused actor (negative kinds). The constructor stores the origin and calls
 * configure, which picks the box size and spawns the particles. After that, each tick needs
 * update, draw and hitActor. update moves and ages particles and sets finished once none is alive,
 * while hitActor reads the frame counter that draw advances, so hit boxes follow the animation.
 * configure, draw, update, release and hitActor each compare a static check value against
 * GateTable.checks first and return early on a mismatch.
 */
import javax.microedition.lcdui.Graphics;

public class Effect {

    public Particle[] particles;
    /**
     * Set by update once no particle is alive, or by release; hitActor ignores every collision
     * after that.
     */
    public boolean finished;
    /**
     * width and height serve both as the clip size in draw and as the hit box in hitActor; for
     * kind 101, hitActor replaces the 44 by 23 set in configure with the size of frameImages[0].
     */
    public int width;
    public int height;
    public int slot;
    public int kind;
    /**
     * Animation counter shared by all particles: draw adds one per call, some draw branches reset
     * it, and hitActor reads it to pick the current hit offset.
     */
    public int frame;
    /**
     * configure sets this to 1 for every kind whenever its gate check passes.
     */
    public int ready;
    public int originX;
    public int originY;
    public int layer;

    // Each method does nothing unless its value matches the entry in GateTable.checks.
    public static int checkRender = 40389;
    public static int checkRelease = 24349;
    public static int checkHit = 45454;
    public static int checkUpdate = 982;

    public Effect(int x, int y, int id, int kind, int layer) {
        this.slot = id;
        originX = x;
        originY = y;
        frame = 0;
        this.kind = kind;
        this.layer = layer;

        // Must run after originX, originY and kind are assigned, since configure spawns every
        // particle at the origin.
        configure(this.kind);
    }

    public void configure(int kind) {
        // Uses checkRender and slot 14, the same pair as draw, so both methods pass or fail
        // together.
        if (checkRender != GateTable.checks[14]) {return;}

        if (kind >= 0) {
            if (kind < 100) {
                width = GameCanvas.fontImage.getWidth();
                height = GameCanvas.fontImage.getHeight();
                particles = new Particle[1];
                // Pickup: one still particle with life 300; draw makes it blink once age passes
                // 250.
                particles[0] = new Particle(originX, originY, 0, 0, 300);

            } else if (kind == 101) {
                width = 44;
                height = 23;
                particles = new Particle[1];
                // dy 5 is the fall speed, and draw, update and hitActor all derive the landing
                // tick from it: f1 = 8 + 120 / 5 = 32.
                particles[0] = new Particle(originX, originY, 0, 5, 100);

            } else if (kind == 102) {
                width = GameCanvas.frameImages[0].getWidth();
                height = GameCanvas.frameImages[0].getHeight();
                particles = new Particle[10];
                // Ten particles move outward at about 10 pixels per tick along the eight compass
                // directions (7,7 has a length close to 10); slots 8 and 9 repeat the velocities
                // of slots 0 and 1.
                particles[0] = new Particle(originX, originY, 10, 0, 100);
                particles[1] = new Particle(originX, originY, 7, -7, 100);
                particles[2] = new Particle(originX, originY, 0, -10, 100);
                particles[3] = new Particle(originX, originY, -7, -7, 100);
                particles[4] = new Particle(originX, originY, -10, 0, 100);
                particles[5] = new Particle(originX, originY, -7, 7, 100);
                particles[6] = new Particle(originX, originY, 0, 10, 100);
                particles[7] = new Particle(originX, originY, 7, 7, 100);
                particles[8] = new Particle(originX, originY, 10, 0, 100);
                particles[9] = new Particle(originX, originY, 7, -7, 100);

            } else if (kind == 103 || kind == 104 || kind == 105 || kind == 106 || kind == 107) {
                width = GameCanvas.frameImages[0].getWidth();
                height = GameCanvas.frameImages[0].getHeight();
                particles = new Particle[10];
                // Same burst as kind 102, but draw shows frameImages[0] on every frame instead of
                // cycling on frame.
                particles[0] = new Particle(originX, originY, 10, 0, 100);
                particles[1] = new Particle(originX, originY, 7, -7, 100);
                particles[2] = new Particle(originX, originY, 0, -10, 100);
                particles[3] = new Particle(originX, originY, -7, -7, 100);
                particles[4] = new Particle(originX, originY, -10, 0, 100);
                particles[5] = new Particle(originX, originY, -7, 7, 100);
                particles[6] = new Particle(originX, originY, 0, 10, 100);
                particles[7] = new Particle(originX, originY, 7, 7, 100);
                particles[8] = new Particle(originX, originY, 10, 0, 100);
                particles[9] = new Particle(originX, originY, 7, -7, 100);

            } else if (kind == 108) {
                width = GameCanvas.frameImages[0].getWidth();
                height = GameCanvas.frameImages[0].getHeight();
                particles = new Particle[1];
                // Like kind 101, dy 5 gives f1 = 32, but draw uses a 46 by 56 clip and different
                // offsets.
                particles[0] = new Particle(originX, originY, 0, 5, 100);
            }

            ready = 1;

        } else {
            width = 10;
            height = 10;
            particles = new Particle[1];

            // focusIndex (the locked target) indexes actors here, and that actor's position is the
            // target the projectile flies toward.
            int tx = GameCanvas.actors[GameCanvas.focusIndex].posX;
            int ty = GameCanvas.actors[GameCanvas.focusIndex].posY;

            int sx = 0;
            int sy = 0;

            switch (GameCanvas.player.direction) {
                case 1:
                    // The start point is on the side of the player that faces the target, 6 pixels
                    // in from that edge and 24 below posY, in map space like the target: offsetX is
                    // subtracted. Cases 1 and 2 to 4 compute the same result. Any other sizeClass
                    // leaves sx and sy at 0.
                    if (GameCanvas.player.posX <= GameCanvas.actors[GameCanvas.focusIndex].posX) {
                        sx = GameCanvas.player.getLeft() - GameCanvas.offsetX + 6;
                        sy = GameCanvas.player.posY + 24;
                    } else {
                        sx = GameCanvas.player.getLeft() + GameCanvas.player.width - GameCanvas.offsetX - 6;
                        sy = GameCanvas.player.posY + 24;
                    }
                    break;

                case 2: case 3: case 4:
                    if (GameCanvas.player.posX <= GameCanvas.actors[GameCanvas.focusIndex].posX) {
                        sx = GameCanvas.player.getLeft() - GameCanvas.offsetX + 6;
                        sy = GameCanvas.player.posY + 24;
                    } else {
                        sx = GameCanvas.player.getLeft() + GameCanvas.player.width - GameCanvas.offsetX - 6;
                        sy = GameCanvas.player.posY + 24;
                    }
                    break;
            }

            int distSq = (tx - sx) * (tx - sx) + (ty - sy) * (ty - sy);
            // For the 2500 example, the value passed to MathUtil.root is 2500 << 3 plus 1, which
            // is 20001; the added 1 keeps that argument above zero even when start and target
            // coincide.
            int magnitude = MathUtil.divisor(MathUtil.root((distSq << 3) + 1));
            // Integer division truncates toward zero, so a delta smaller than magnitude gives a
            // zero component.
            int vx = (tx - sx) / magnitude;
            // vx and vy are scaled alike. For example, if dx is 30 and dy is 40, distSq is 2500.
            int vy = (ty - sy) / magnitude;

            // The particle starts at originX, originY, while its velocity comes from the vector
            // from sx, sy to the target; life 300 bounds the flight if nothing is hit.
            particles[0] = new Particle(originX, originY, vx, vy, 300);
            ready = 1;
        }
    }

    public void draw(Graphics g, int scrollX, int scrollY) {
        if (checkRender != GateTable.checks[14]) {return;}

        // frame does not change inside this loop, so every particle in one call sees the same
        // frame value unless a branch resets it.
        for (int i = 0; i < particles.length; i++) {
            if (particles[i].dead) {
                continue;
            }

            if (kind >= 0) {
                // Clip to this particle's box in screen space; positions are shifted by scrollX
                // and scrollY only when drawn.
                g.setClip(particles[i].x + scrollX, particles[i].y + scrollY, width, height);

                if (kind < 100) {
                    // Solid until age 250, then shown on even ages only, so the pickup blinks
                    // through its last 50 ticks before life 300.
                    if (particles[i].age < 250 || particles[i].age % 2 == 0) {
                        g.drawImage(GameCanvas.fontImage, particles[i].x + scrollX, particles[i].y + scrollY, 0);
                    }

                    // A 12 by 11 window over backgroundImage2: frames 0 to 3 and 8 to 11 show its
                    // left cell, 4 to 7 shift the image 12 left to show the next cell, 12 to 19
                    // show nothing, and frame 20 restarts the cycle.
                    g.setClip(particles[i].x + scrollX, particles[i].y + scrollY, 12, 11);
                    if (frame < 4) {
                        g.drawImage(GameCanvas.backgroundImage2, particles[i].x + scrollX, particles[i].y + scrollY, 0);
                    } else if (frame < 8) {
                        g.drawImage(GameCanvas.backgroundImage2, particles[i].x + scrollX - 12, particles[i].y + scrollY, 0);
                    } else if (frame < 12) {
                        g.drawImage(GameCanvas.backgroundImage2, particles[i].x + scrollX, particles[i].y + scrollY, 0);
                    } else if (frame >= 20) {
                        frame = 0;
                    }

                } else if (kind == 101) {
                    // With dy 5, f1 is 32: the image sits 13 to the right up to frame 31, steps to
                    // (3,10) for frames 32 and 33 and to (0,36) for 34 and 35, and after that
                    // nothing is drawn.
                    int f1 = 8 + 120 / particles[i].dy;
                    g.setClip(particles[i].x + scrollX, particles[i].y + scrollY, 44, 59);
                    if (frame < f1) {
                        g.drawImage(GameCanvas.frameImages[0], particles[i].x + scrollX + 13, particles[i].y + scrollY, 0);
                    } else if (frame < f1 + 2) {
                        g.drawImage(GameCanvas.frameImages[0], particles[i].x + scrollX + 3, particles[i].y + scrollY + 10, 0);
                    } else if (frame < f1 + 4) {
                        g.drawImage(GameCanvas.frameImages[0], particles[i].x + scrollX, particles[i].y + scrollY + 36, 0);
                    }

                } else if (kind == 102) {
                    // All three frame ranges draw the same image at the same place; from frame 4,
                    // the first living particle resets frame to 0 and skips its own draw.
                    int f1 = 2;
                    g.setClip(particles[i].x + scrollX, particles[i].y + scrollY, width, height);
                    if (frame < f1) {
                        g.drawImage(GameCanvas.frameImages[0], particles[i].x + scrollX, particles[i].y + scrollY, 0);
                    } else if (frame < f1 + 2) {
                        g.drawImage(GameCanvas.frameImages[0], particles[i].x + scrollX, particles[i].y + scrollY, 0);
                    } else if (frame < f1 + 4) {
                        g.drawImage(GameCanvas.frameImages[0], particles[i].x + scrollX, particles[i].y + scrollY, 0);
                    } else {
                        frame = 0;
                    }

                } else if (kind == 103 || kind == 104 || kind == 105 || kind == 106 || kind == 107) {
                    g.drawImage(GameCanvas.frameImages[0], particles[i].x + scrollX, particles[i].y + scrollY, 0);

                } else if (kind == 108) {
                    // Same timing as kind 101 with f1 at 32, using offsets (0,0), (6,11) and
                    // (7,25).
                    int f1 = 8 + 120 / particles[i].dy;
                    g.setClip(particles[i].x + scrollX, particles[i].y + scrollY, 46, 56);
                    if (frame < f1) {
                        g.drawImage(GameCanvas.frameImages[0], particles[i].x + scrollX, particles[i].y + scrollY, 0);
                    } else if (frame < f1 + 2) {
                        g.drawImage(GameCanvas.frameImages[0], particles[i].x + scrollX + 6, particles[i].y + scrollY + 11, 0);
                    } else if (frame < f1 + 4) {
                        g.drawImage(GameCanvas.frameImages[0], particles[i].x + scrollX + 7, particles[i].y + scrollY + 25, 0);
                    }
                }

            } else {
                // A projectile trails outside its box, so the clip is reset to the whole screen.
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (kind == -1 || kind == -2) {
                    // bitmaps[3] is the head at the particle's position; bitmaps[2] from age 3 and
                    // bitmaps[1] from age 5 are drawn two velocity steps behind it. hitActor jumps
                    // age to life - 3, which hides the head at once while the trail lasts until
                    // death.
                    if (particles[i].age < particles[i].life - 3) {
                        g.drawImage(GameCanvas.bitmaps[3], particles[i].x + scrollX, particles[i].y + scrollY, 0);
                    }
                    if (particles[i].age < particles[i].life - 2 && particles[i].age > 2) {
                        g.drawImage(GameCanvas.bitmaps[2], particles[i].x + scrollX - particles[i].dx * 2, particles[i].y + scrollY - particles[i].dy * 2, 0);
                    }
                    if (particles[i].age > 4) {
                        g.drawImage(GameCanvas.bitmaps[1], particles[i].x + scrollX - particles[i].dx * 2, particles[i].y + scrollY - particles[i].dy * 2, 0);
                    }
                }
            }
        }

        // Advanced once per draw call, not once per particle.
        frame++;
    }

    public void update() {
        if (checkUpdate != GateTable.checks[17]) {return;}

        // Counts particles alive at the start of this tick, including any that die during it, so
        // finished comes one update after the last particle dies.
        int aliveCount = 0;

        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].dead) {
                if (kind == 101 || kind == 108) {
                    // Kinds 101 and 108 hold still for the first 10 ticks, fall by dy while age is
                    // below f1 (32 for dy 5), then rest and die once age passes f1 + 5, which is
                    // 37, well before life 100.
                    if (particles[i].age >= 10) {
                        int f1 = 8 + 120 / particles[i].dy;
                        if (particles[i].age < f1) {
                            particles[i].y += particles[i].dy;
                        } else if (particles[i].age > f1 + 5) {
                            particles[i].dead = true;
                        }
                    }
                } else {
                    // Every other kind moves in a straight line by its velocity each tick.
                    particles[i].x += particles[i].dx;
                    particles[i].y += particles[i].dy;
                }

                particles[i].age++;
                // A particle dies on the tick its age first exceeds life; with life 300, that is
                // age 301.
                if (particles[i].age > particles[i].life) {
                    particles[i].dead = true;
                }
                aliveCount++;
            }
        }

        if (aliveCount == 0) {
            // finished is set here as well, so it holds even if the gate check in release fails.
            finished = true;
            release();
        }
    }

    public void release() {
        if (checkRelease != GateTable.checks[15]) {return;}
        finished = true;
        // System.gc only asks the VM to collect; it does not free this object.
        System.gc();
    }

    public void hitActor(Actor sprite) {
        if (checkHit != GateTable.checks[16]) {return;}

        if (finished || !sprite.visible) {
            return;
        }

        for (int i = 0; i < particles.length; i++) {
            int hx = particles[i].x;
            int hy = particles[i].y;

            // For kind 101, the hit point follows the same frame-based offsets draw uses, so it
            // matches the drawn image; this runs before the dead check and also overwrites width
            // and height.
            if (kind == 101) {
                int f1 = 8 + 120 / particles[i].dy;
                if (frame < f1) {
                    hx = particles[i].x + 13;
                    width = GameCanvas.frameImages[0].getWidth();
                    height = GameCanvas.frameImages[0].getHeight();
                } else if (frame < f1 + 2) {
                    hx = particles[i].x + 3;
                    hy = particles[i].y + 10;
                    width = GameCanvas.frameImages[0].getWidth();
                    height = GameCanvas.frameImages[0].getHeight();
                } else if (frame < f1 + 4) {
                    hx = particles[i].x;
                    hy = particles[i].y + 36;
                    width = GameCanvas.frameImages[0].getWidth();
                    height = GameCanvas.frameImages[0].getHeight();
                }
            }

            if (particles[i].dead) {
                continue;
            }

            if (kind >= 0) {
                // Tests five points of the box (top middle, left middle, right middle, bottom
                // middle and centre), shifted by offsetX and offsetY into the space containsPoint
                // is called with.
                if (sprite.containsPoint(hx + GameCanvas.offsetX + width / 2, hy + GameCanvas.offsetY)
                        || sprite.containsPoint(hx + GameCanvas.offsetX, hy + GameCanvas.offsetY + height / 2)
                        || sprite.containsPoint(hx + GameCanvas.offsetX + width, hy + GameCanvas.offsetY + height / 2)
                        || sprite.containsPoint(hx + GameCanvas.offsetX + width / 2, hy + GameCanvas.offsetY + height)
                        || sprite.containsPoint(hx + GameCanvas.offsetX + width / 2, hy + GameCanvas.offsetY + height / 2)) {

                    if (kind < 100) {
                        // The particle disappears only when addItem returns true; the break stops
                        // after the first touched particle.
                        particles[i].dead = GameCanvas.addItem((byte) kind);
                        break;
                    } else if (kind == 101 || kind == 108) {
                        // While frame is below f1, the hazard is still falling and deals no
                        // damage, but the loop still stops.
                        int f1 = 8 + 120 / particles[i].dy;
                        if (frame < f1) {
                            break;
                        }
                        particles[i].dead = true;
                        // Damage always goes to actors[1], whichever sprite was tested.
                        GameCanvas.damagePlayer(GameCanvas.actors[1]);
                        break;
                    } else if (kind == 102 || kind == 103 || kind == 104 || kind == 105 || kind == 106 || kind == 107) {
                        particles[i].dead = true;
                        GameCanvas.damagePlayer(GameCanvas.actors[1]);
                        break;
                    }
                }
            } else {
                // Negative kinds test the same five points with containsTouch, without adding the
                // map offsets.
                if (sprite.containsTouch(hx + width / 2, hy)
                        || sprite.containsTouch(hx, hy + height / 2)
                        || sprite.containsTouch(hx + width, hy + height / 2)
                        || sprite.containsTouch(hx + width / 2, hy + height)
                        || sprite.containsTouch(hx + width / 2, hy + height / 2)) {

                    // The age guard makes each projectile hit only once: after age is set to life
                    // - 3, this test fails, and the particle dies four updates later.
                    if (particles[i].age < particles[i].life - 3) {
                        particles[i].age = particles[i].life - 3;
                        sprite.effectStep = 10;
                        sprite.hitType = 11;
                        GameCanvas.damageEnemy(sprite);
                    }
                }
            }
        }
    }
}
