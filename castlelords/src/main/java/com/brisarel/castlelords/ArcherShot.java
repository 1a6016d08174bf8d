/*
 * Moves and draws one projectile, keeping its position and velocity in 8.8 fixed point in its own
 * fields and copying them to the inherited whole-pixel position after each move. The owning
 * warlord's race picks the shot type. Type 2 falls under a shared gravity value and the rest fly
 * straight; type 0 is drawn as a spear from lines and triangles, and the rest as frames of one
 * shot sheet. doStep ends the shot on its first hit on an enemy unit, at the opposing castle's x
 * limit, or below y 213, and stops moving it after that.
 */
package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArcherShot extends Shot {

    /* Gravity */
    int x, y;
    /**
     * x, y and vx, vy are fixed point with 8 fraction bits, so 256 is one pixel; g is added to vy
     * each step for type 2 only.
     */
    int g;
    int vx, vy;

    /* Spear params */
    int lx, ly;
    /**
     * Spear offsets from the tip in whole pixels: lx, ly reach the shaft's far end, lpx, lpy the
     * back of the point, and hpx, hpy are half the point's width measured across the flight line.
     */
    int lpx, lpy;
    int hpx, hpy;

    static final int COL_BROWN1 = 0x614027;
    static final int COL_BROWN2 = 0x422919;

    static final int COL_GRAY1 = 0xBBB0A7;
    static final int COL_GRAY2 = 0x262126;

    /**
     * Indexed by the owning warlord's race; race 1 maps to type 2, the falling shot.
     */
    public static final int[] TYPE_BY_RACE = new int[]{0, 2, 3, 4};

    public static final int SPEAR_LENGTH = 59;
    public static final int POINT_HEIGHT = 7;
    public static final int POINT_LENGTH = 10;

    /**
     * x and y arrive in 8.8 fixed point, so the superclass gets them shifted down to pixels.
     */
    public ArcherShot(int x, int y, int pp, int l, boolean owned_by_blue, GameObjects go, CLImageTracker it, int vx, int vy, int abilities) {
        super(x >> 8, y >> 8, pp, owned_by_blue, go, it);

        super.abilities = abilities;

        level = l;

        Warlord w = isOwnedByBlue() ? go.blueWarlord : go.redWarlord;
        type = TYPE_BY_RACE[w.race];

        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;

        g = getG();

        // Type 2 ignores the given vertical speed and starts level, so its drop comes only from g.
        if (type == 2) {
            this.vy = 0;
        }

        // The spear's direction depends only on vx and vy, which type 0 never changes, so its
        // geometry is worked out once here.
        if (type == 0) {
            calcSpearParams();
        }
    }

    /**
     * Cached result of getG; 0 means not yet computed.
     */
    private static int G = 0;

    /**
     * Computes g once as 2h / t² in 8.8, where t = 700 / XCanvas.DT steps and h is the stronghold
     * image height, so a shot starting level drops about that height in t steps. With DT 50 and a
     * 40-pixel image: t = 14, speed = 14 << 8 = 3584, squared and shifted = 50176, h = 80, G = (80
     * << 16) / 50176 = 104.
     */
    public static int getG() {
        if (G == 0) {
            int speed = 700 / XCanvas.DT << 8;
            speed = (speed * speed) >> 8;
            int h = WarlordsCastles.imageTracker.getImageForStronghold(2).getHeight() << 1;
            G = (h << 16) / speed;
        }
        return G;
    }

    public void doStep() {
        // Scans enemy units, Walls excluded, for a hit; the attack-over flag set by the first hit
        // keeps any later unit in the list from being damaged.
        for (int i = 0; i < gameObjects.getLiveObjects().size(); ++i) {
            GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);

            if ((temp instanceof Person) && !(temp instanceof Wall)) {
                if (temp.isOwnedByBlue() == !isOwnedByBlue()) {
                    // A hit needs the shot at or below the unit's y, still above ground row 213,
                    // and strictly within half the unit's width of its x.
                    if (getPositionY() >= temp.getPositionY()) {
                        if (getPositionY() < 213) {
                            if (getPositionX() > temp.getPositionX() - (temp.width() / 2)) {
                                if (getPositionX() < temp.getPositionX() + (temp.width() / 2)) {
                                    if (!isAttackOver()) {
                                        int damage = gameObjects.combatTurn(this, (Person) temp);
                                        ((Person) temp).subHitPoints(damage);
                                        ((Person) temp).addLastDamage(damage);
                                        gameObjects.addFlyingText("-" + ((Person) temp).lastDamage, 10, ((Person) temp).getPositionX(), ((Person) temp).getPositionY() - 5, GameObjects.TEXT_TYPE_DAMAGE);

                                        // A hit effect is added only while the unit survives; its
                                        // kind follows the target's class or race, defaulting to
                                        // blood.
                                        if (((Person) temp).hitPoints > 0) {
                                            byte type = CLGameCanvas.HIT_ANIM_BLOOD;

                                            if (temp instanceof Cannon) {
                                                type = CLGameCanvas.HIT_ANIM_WOOD;
                                            } else if (temp instanceof Wall) {
                                                type = CLGameCanvas.HIT_ANIM_STONE;
                                            } else if (temp.race == 2) {
                                                type = CLGameCanvas.HIT_ANIM_BONE;
                                            }

                                            CLGameCanvas.addHitAnim(positionX, positionY, type);
                                        }

                                        setAttackOver(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // A shot that hit no unit damages the far castle once it passes x 708 (blue shots) or goes
        // under x 12 (red shots).
        if (!isAttackOver()) {
            if (isOwnedByBlue()) {
                if (getPositionX() > 708) {
                    int damage = gameObjects.combatCastleTurn(this);

                    gameObjects.redWarlord.castlePower -= damage;

                    gameObjects.addFlyingText("-" + damage, 10, getPositionX(), getPositionY() - 5, GameObjects.TEXT_TYPE_DAMAGE);
                    setAttackOver(true);
                }
            } else if (getPositionX() < 12) {
                int damage = gameObjects.combatCastleTurn(this);

                gameObjects.blueWarlord.castlePower -= damage;
                gameObjects.addFlyingText("-" + damage, 10, getPositionX(), getPositionY() - 5, GameObjects.TEXT_TYPE_DAMAGE);
                setAttackOver(true);
            }
        }

        // Past y 213 the shot is spent without damage.
        if (!isAttackOver()) {
            if (getPositionY() > 213) {
                setAttackOver(true);
            }
        }

        // Motion runs only while the shot is live, so a spent shot keeps its last position. Type 2
        // adds g to vy before moving; other types keep a constant velocity.
        if (!isAttackOver()) {

            switch (type) {
                case 2:
                    vy = vy + g;
                    y += vy;
                    x += vx;
                    break;
                default:
                    x += vx;
                    y += vy;
                    break;
            }

            positionX = x >> 8;
            positionY = y >> 8;
        }
    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public void paintSprite(Graphics g, boolean clip) {
        int ox = positionX;
        int oy = positionY;

        // Sprite types are centred on the position; the spear is drawn from its tip at the
        // position itself.
        if (type != 0) {
            ox = positionX - (CLImageTracker.shots.getWidth() >> 1);
            oy = positionY - (CLImageTracker.shots.getHeight() >> 1);
        }

        // Only x scrolls with the viewport.
        ox = ox - CLGameCanvas.viewport;

        switch (type) {
            case 0:
                drawSpear(g, ox, oy);
                break;

            case 2:
                CLImageTracker.shots.drawSubImage(g, ox, oy, 0, 1);
                break;

            case 3:
                CLImageTracker.shots.drawSubImage(g, ox, oy, 0, 2);
                break;

            case 4:
                CLImageTracker.shots.drawSubImage(g, ox, oy, 0, 0);
                break;
        }
    }

    public void setAttackOver(boolean a) {
        if (ownedByBlue) {
            System.out.println("Attack Over :( " + ownedByBlue);
        }

        super.setAttackOver(a);
    }

    /**
     * Splits length l into horizontal and vertical parts along direction dx, dy: ly = l·|dy| /
     * √(dx² + dy²) and lx = dx·ly / dy, both returned as magnitudes. dy must be non-zero. For l
     * 59, dx 3, dy 4 this gives ly = 47 and lx = 35.
     */
    int[] calcLineLengthHeight(int l, long dx, long dy) {
        int[] lh = new int[2];

        long ly = (XCanvas.sqrt(((l * l * dy * dy) << 16) / (dx * dx + dy * dy))) >> 8;
        long lx = (((dx * ly) << 8) / dy) >> 8;

        lh[0] = (int) Math.abs(lx);
        lh[1] = (int) Math.abs(ly);

        return lh;
    }

    /**
     * The point's half-width passes the swapped direction vy, vx, which gives the perpendicular,
     * so vx and vy must both be non-zero. The magnitudes are then signed by owner: blue shots
     * negate the shaft's x, and red shots negate the point's x offsets.
     */
    void calcSpearParams() {
        int[] l = calcLineLengthHeight(SPEAR_LENGTH, vx, vy);
        lx = l[0];
        ly = l[1];

        l = calcLineLengthHeight(POINT_HEIGHT, vy, vx);
        hpx = l[0] >> 1;
        hpy = l[1] >> 1;

        l = calcLineLengthHeight(POINT_LENGTH, vx, vy);
        lpx = l[0];
        lpy = l[1];

        if (ownedByBlue) {
            lx = -lx;
        } else {
            hpx = -hpx;
            lpx = -lpx;
        }
    }

    /**
     * The shaft is two one-pixel lines in two browns, one row apart. The point is two triangles
     * that share the tip and the back vertex, split along the flight line into a light half and a
     * dark half.
     */
    void drawSpear(Graphics g, int x, int y) {
        g.setColor(COL_BROWN1);
        g.drawLine(x, y, x + lx, y - ly);

        g.setColor(COL_BROWN2);
        g.drawLine(x, y + 1, x + lx, y - ly + 1);

        g.setColor(COL_GRAY1);
        g.fillTriangle(x, y, x + hpx, y - hpy, x + lpx, y + lpy);
        g.setColor(COL_GRAY2);
        g.fillTriangle(x, y, x - hpx, y + hpy, x + lpx, y + lpy);
    }
}
