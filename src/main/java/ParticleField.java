/*
 * Animates a field of particles inside a rectangle. The kind picks the style: 0 draws diagonal
 * grey streaks, 1 draws small shaded circles, and 2 draws an image that scrolls left. Each
 * particle is an int[4] of alive flag, x, y and size. update moves live particles and, on the next
 * call, reseeds those that left the field. draw paints the live ones clipped to the rectangle,
 * with kind 2 also shifted by the offset set through setOffset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleField {
    public int kind;
    public int baseX;
    public int baseY;
    public int width;
    public int height;
    public int[][] particles;
    public int offsetX;
    public int offsetY;
    public int speed;
    public int dirty;
    public int tick;
    public GameUtil helper = new GameUtil();

    public ParticleField(int kind, int baseX, int baseY, int width, int height, int count) {
        this.kind = kind;
        this.baseX = baseX;
        this.baseY = baseY;
        this.width = width;
        this.height = height;
        // All particles start alive at random points in the field.
        particles = new int[count][4];
        for (int i = 0; i < particles.length; i++) {
            particles[i][0] = 1;
            // x is drawn over width plus height because kind 0 moves left as far as it moves down.
            // A streak seeded height pixels past the right edge reaches the bottom near that edge,
            // so the whole box fills.
            particles[i][1] = baseX + helper.range(0, width + height);
            particles[i][2] = baseY + helper.range(0, height);
            switch (kind) {
                case 0:
                    particles[i][3] = helper.range(1, 8);
                    break;
                case 1:
                    particles[i][3] = helper.range(1, 4);
                    break;
                case 2:
                    particles[i][3] = helper.range(1, 2);
                    break;
            }
        }
        switch (kind) {
            case 0:
                speed = 8;
                dirty = 0;
                break;
            case 1:
                speed = 3;
                tick = 0;
                break;
            case 2:
                break;
        }
    }

    public final void draw(Graphics g, Image image) {
        switch (kind) {
            case 0:
                g.setClip(baseX, baseY, width, height);
                // dirty is set at random by update. Here it wipes the field white once and is
                // cleared.
                if (dirty == 1) {
                    g.setColor(0x00FFFFFF);
                    g.fillRect(baseX, baseY, width, height);
                    dirty = 0;
                }
                g.setColor(0x00999999);
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i][0] != 0) {
                        // Each streak runs from (x, y) down-left by size pixels on both axes.
                        g.drawLine(particles[i][1], particles[i][2],
                                particles[i][1] - particles[i][3], particles[i][2] + particles[i][3]);
                    }
                }
                break;
            case 1:
                g.setClip(baseX, baseY, width, height);
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i][0] != 0) {
                        // Draws concentric arcs of diameters 0 to size minus 1. Diameters 0 to 1
                        // are white, 2 is light grey, and 3 and up are darker grey.
                        for (int j = 0; j < particles[i][3]; j++) {
                            int color = 0x00FFFFFF;
                            if (j > 1 && j <= 2) {
                                color = 0x00EEEEEE;
                            } else if (j > 2 && j < particles[i][3]) {
                                color = 0x00CCCCCC;
                            }
                            g.setColor(color);
                            g.drawArc(particles[i][1], particles[i][2], j, j, 0, 360);
                        }
                    }
                }
                break;
            case 2:
                if (image == null) {
                    return;
                }
                g.setClip(baseX, baseY, width, height);
                int w = image.getWidth();
                int h = image.getHeight();

                for (int i = 0; i < particles.length; i++) {
                    if (particles[i][0] != 0) {
                        // Particles are culled against 0..width and 0..height after the offset is
                        // added. The full image size counts, so one partly on screen is still
                        // drawn.
                        if (particles[i][1] + offsetX + w >= 0 &&
                                particles[i][1] + offsetX <= width) {
                            if (particles[i][2] + offsetY + h >= 0 &&
                                    particles[i][2] + offsetY <= height) {
                                g.drawImage(image, particles[i][1] + offsetX,
                                        particles[i][2] + offsetY, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    }
                }
                break;
        }
    }

    public final void update() {
        switch (kind) {
            case 0:
                int ran = helper.range(0, 100);
                // Gives about a 4 percent chance per update to request the white wipe in draw.
                if (ran < 4) {
                    dirty = 1;
                }
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i][0] == 1) {//活着的粒子
                        // A particle that leaves the left edge or the bottom is marked dead and is
                        // reseeded on the following update.
                        if (particles[i][1] >= baseX && particles[i][2] <= baseY + height) {
                            particles[i][1] -= speed;
                            particles[i][2] += speed;
                        } else {
                            particles[i][0] = 0;//已死粒子
                        }
                    } else {//死亡粒子
                        // Reseeded particles start just above the top edge, by their own size, at
                        // a size of 1 to 5.
                        particles[i][3] = helper.range(1, 5);
                        particles[i][1] = baseX + helper.range(0, width + height);
                        particles[i][2] = baseY - particles[i][3];
                        particles[i][0] = 1;
                    }
                }
                break;
            case 1:
                // Moves only on every third call: the calls with tick 0 and 1 return early, and
                // the call with tick 2 moves the particles and resets tick.
                if (tick++ < 2) {
                    return;
                }
                tick = 0;
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i][0] == 1) {//活着的粒子
                        if (particles[i][1] >= baseX && particles[i][2] <= baseY + height) {
                            // x jitters by up to 2 either way while y falls 1 to speed pixels.
                            particles[i][1] -= helper.range(-2, 2);
                            particles[i][2] += helper.range(1, speed);
                        } else {
                            particles[i][0] = 0;//已死粒子
                        }
                    } else {//死亡粒子
                        particles[i][3] = helper.range(1, 4);
                        particles[i][1] = baseX + helper.range(0, width + height);
                        particles[i][2] = baseY - particles[i][3];
                        particles[i][0] = 1;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < particles.length; i++) {
                    if (particles[i][0] == 1) {//活着的
                        // Kind 2 particles move left by their size each update until past -200,
                        // then respawn at x equal to width with a new size of 1 or 2.
                        if (particles[i][1] < -200) {
                            particles[i][0] = 0;
                        } else {
                            particles[i][1] -= particles[i][3];
                        }
                    } else {
                        particles[i][3] = helper.range(1, 2);
                        particles[i][1] = width;
                        particles[i][2] = helper.range(baseY, height);
                        particles[i][0] = 1;
                    }
                }
                break;
        }

    }

    /**
     * Only the kind 2 draw uses this offset.
     */
    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

}
