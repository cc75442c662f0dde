/*
 * Keeps a few helper sprites, a ring of past anchor positions and a pair of offsets, and uses them
 * both to draw the helpers with shadows and to spawn shots from the same spots. A caller sets the
 * layout with configure and adjusts the helper count with increase and decrease. It records
 * positions with pushPosition or fillPositions, then calls draw each frame and fireShots to shoot.
 * Both draw and fireShots switch first on mode and then on count, except mode 1, which walks the
 * ring from head. Modes other than 0, 1 and 2 draw nothing and fire nothing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Draws up to a few helper sprites around an anchor point, with a drop shadow for each, and spawns
 * matching shots. mode picks both the layout and the sprite pair.
 */
public final class SlaveRenderer {

    /**
     * Scene that supplies shadowOffset for every shadow and receives each shot through addSlot.
     */
    private BattleScene game;
    /**
     * Indexed by mode. draw and fireShots only look an entry up inside the cases for modes 0 to 2,
     * so other modes never index past the three entries.
     */
    private Sprite[] frontSprites;
    /**
     * Shadow images, also indexed by mode, each drawn at its front sprite's spot shifted by
     * game.shadowOffset on both axes.
     */
    private Sprite[] shadowSprites;
    private int mode;
    /**
     * Static, so configure on any instance changes the offsets that every instance draws and fires
     * with.
     */
    private static int offsetX;
    private static int offsetY;

    /**
     * increase and decrease keep this between 0 and 2. Mode 1 draws count + 1 sprites, while modes
     * 0 and 2 draw count sprites.
     */
    public int count;
    /**
     * Counts draw calls and drives animFrame. It advances on every draw call, even when the
     * current mode and count draw nothing.
     */
    private int frame;
    /**
     * Cycles 0, 0, 1, 1, 2, 2, 3, 3 as frame goes up, so each animation frame stays on screen for
     * two draw calls.
     */
    private int animFrame;
    // xs/ys form a ring buffer of past positions; head is the newest entry
    public int head;
    public int[] xs;
    public int[] ys;
    /**
     * Ring cursor used only inside draw's mode 1 loop. trailIndex plays the same role in
     * fireShots, so the two walks never share a cursor.
     */
    private int drawIndex;
    private int trailIndex;

    /**
     * Loads a front and a shadow image for each of the three modes, then sizes the position ring
     * to 28 entries and clears it through reset.
     */
    public SlaveRenderer(BattleScene game) {
        this.frontSprites = new Sprite[3];
        this.shadowSprites = new Sprite[3];
        this.game = game;
        for (int i = 0; i < 3; ++i) {
            // Builds paths such as /pak/slave_0.png for the front image and /pak/slave_0s.png for
            // its shadow.
            this.frontSprites[i] = new Sprite(new StringBuffer().append("/pak/slave_").append(i).append(".png").toString(), 4, 1, true);
            this.shadowSprites[i] = new Sprite(new StringBuffer().append("/pak/slave_").append(i).append("s.png").toString(), 1, 1, true);
        }
        // Mode 1 reads at most 8 steps behind head, and every index into these arrays wraps with %
        // 28 or += 28, so the length must stay 28 unless those constants change too.
        this.xs = new int[28];
        this.ys = new int[28];
        this.head = 0;
        this.reset();
    }

    /**
     * Drops all helpers and moves every ring entry to 0, 0. Without a following fillPositions,
     * mode 1 trailing helpers would draw at 0, 0 until five or more positions have been pushed,
     * because they read head + 5 and head + 8.
     */
    public final void reset() {
        this.count = 0;
        this.head = 0;
        for (int i = 0; i < 28; ++i) {
            this.xs[i] = 0;
            this.ys[i] = 0;
        }
    }

    /**
     * Stores mode for this instance but writes the offsets into the shared statics. Mode 0 uses
     * offsetX for sideways spacing and, at counts 3 and 4, offsetY for height. Modes 1 and 2 use
     * only offsetY.
     */
    public final void configure(int mode, int offsetX, int offsetY) {
        this.mode = mode;
        SlaveRenderer.offsetX = offsetX;
        SlaveRenderer.offsetY = offsetY;
    }

    /**
     * Caps at 2, so calls beyond the cap are ignored.
     */
    public final void increase() {
        if (this.count >= 2) {
            return;
        }
        ++this.count;
    }

    /**
     * Stops at 0, so this method never makes count negative.
     */
    public final void decrease() {
        if (this.count <= 0) {
            return;
        }
        --this.count;
    }

    /**
     * Moves head one slot back before writing, wrapping from 0 to 27. The newest point then sits
     * at head and older ones at head + 1, head + 2 and so on, modulo 28. For example, head 0
     * becomes 27 and the point is stored there, while the point written before it stays at (27 +
     * 1) % 28 = 0.
     */
    public final void pushPosition(int x, int y) {
        --this.head;
        if (this.head < 0) {
            this.head += 28;
        }
        this.xs[this.head] = x;
        this.ys[this.head] = y;
    }

    /**
     * Sets every slot to one point so that mode 1 helpers start stacked on it instead of reading
     * stale positions. head is left where it is.
     */
    public final void fillPositions(int x, int y) {
        for (int i = 0; i < 28; ++i) {
            this.xs[i] = x;
            this.ys[i] = y;
        }
    }

    /**
     * In mode 1, x and y are ignored and positions come from the history ring. Modes 0 and 2 lay
     * sprites out around x, y by count. Every shadow is shifted by game.shadowOffset on both axes.
     */
    public final void draw(Graphics graphics, int x, int y) {
        // Advanced before the mode check, so the animation keeps its pace even while nothing is
        // drawn.
        this.frame++;
        this.animFrame = (this.frame % 8) / 2;
        switch (this.mode) {
            case 1: {
                this.drawIndex = this.head;
                // Runs count + 1 times. With count 2 and head 25, sprites go at slots 25, (25 + 5)
                // % 28 = 2 and (2 + 3) % 28 = 5, which are the newest point and the points pushed
                // 5 and 8 calls earlier. Unlike the other modes, mode 1 adds offsetY to y instead
                // of subtracting it.
                for (int i = 0; i <= this.count; ++i) {
                    this.frontSprites[this.mode].drawFrameCentered(graphics, this.xs[this.drawIndex], this.ys[this.drawIndex] + offsetY, this.animFrame);
                    this.shadowSprites[this.mode].drawCenteredAt(graphics, this.xs[this.drawIndex] + this.game.shadowOffset, this.ys[this.drawIndex] + offsetY + this.game.shadowOffset);
                    // Offsets from head go 0, 5, 8. The same step sequence is used in
                    // fireShots, so both must change together.
                    this.drawIndex = (this.drawIndex + (i == 0 ? 5 : 3)) % 28;
                }
                break;
            }
            case 2: {
                switch (this.count) {
                    case 1: {
                        // Mode 2 lays helpers out in a row above the anchor, each centre offsetY +
                        // 1 + half a frame height above y. A single helper sits directly over x.
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        break;
                    }
                    case 2: {
                        // Two helpers sit half a frame width plus 1 to each side of x, leaving a
                        // 2-pixel gap. With a 16-pixel frame the centres are x - 9 and x + 9.
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x - 1 - this.frontSprites[this.mode].frameWidth / 2, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x + 1 + this.frontSprites[this.mode].frameWidth / 2, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x - 1 - this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x + 1 + this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        break;
                    }
                    case 3: {
                        // Three helpers are a frame width plus 2 apart and centred on x. With a
                        // 16-pixel frame they sit at x - 18, x and x + 18.
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x - 2 - this.frontSprites[this.mode].frameWidth, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x + 2 + this.frontSprites[this.mode].frameWidth, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x - 2 - this.frontSprites[this.mode].frameWidth + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x + 2 + this.frontSprites[this.mode].frameWidth + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        break;
                    }
                    case 4: {
                        // Four helpers extend the two-helper pair by another frame width plus 2 on
                        // each side. With a 16-pixel frame they sit at x - 27, x - 9, x + 9 and x
                        // + 27.
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x - 1 - this.frontSprites[this.mode].frameWidth / 2 - 2 - this.frontSprites[this.mode].frameWidth, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x - 1 - this.frontSprites[this.mode].frameWidth / 2, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x + 1 + this.frontSprites[this.mode].frameWidth / 2, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x + 1 + this.frontSprites[this.mode].frameWidth / 2 + 2 + this.frontSprites[this.mode].frameWidth, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x - 1 - this.frontSprites[this.mode].frameWidth / 2 - 2 - this.frontSprites[this.mode].frameWidth + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x - 1 - this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x + 1 + this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x + 1 + this.frontSprites[this.mode].frameWidth / 2 + 2 + this.frontSprites[this.mode].frameWidth + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                    }
                    // Count 0 draws nothing here, and so does any count outside 1 to 4.
                    default: {
                        break;
                    }
                }
                break;
            }
            case 0: {
                switch (this.count) {
                    case 1: {
                        // Mode 0 puts one helper on the anchor row, its centre offsetX + 1 + half
                        // a frame width left of x.
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2, y, this.animFrame);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y + this.game.shadowOffset);
                        break;
                    }
                    case 2: {
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2, y, this.animFrame);
                        // The second helper mirrors the first on the right of x at the same
                        // distance.
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x + offsetX + 1 + this.frontSprites[this.mode].frameWidth / 2, y, this.animFrame);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x + offsetX + 1 + this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y + this.game.shadowOffset);
                        break;
                    }
                    case 3: {
                        // Counts 3 and 4 add a raised pair, offsetY + 1 + half a frame height
                        // above y and 5 pixels plus half a frame width either side of x. With a
                        // 16-pixel frame the pair sits at x - 13 and x + 13.
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x - 1 - 4 - this.frontSprites[this.mode].frameWidth / 2, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x + 1 + 4 + this.frontSprites[this.mode].frameWidth / 2, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        // Count 3 keeps only the left helper of the anchor-row pair, while count 4
                        // below keeps both.
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2, y, this.animFrame);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x - 1 - 4 - this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x + 1 + 4 + this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y + this.game.shadowOffset);
                        break;
                    }
                    case 4: {
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x - 1 - 4 - this.frontSprites[this.mode].frameWidth / 2, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x + 1 + 4 + this.frontSprites[this.mode].frameWidth / 2, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2, this.animFrame);
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2, y, this.animFrame);
                        this.frontSprites[this.mode].drawFrameCentered(graphics, x + offsetX + 1 + this.frontSprites[this.mode].frameWidth / 2, y, this.animFrame);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x - 1 - 4 - this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x + 1 + 4 + this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y + this.game.shadowOffset);
                        this.shadowSprites[this.mode].drawCenteredAt(graphics, x + offsetX + 1 + this.frontSprites[this.mode].frameWidth / 2 + this.game.shadowOffset, y + this.game.shadowOffset);
                        break;
                    }
                    default: {
                        // Count 0 returns without drawing anything, and so does any count outside
                        // 1 to 4.
                        return;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Fires one shot from each position draw would use for the same mode and count, so layout
     * changes must be mirrored here. Coordinates are scaled by 64 with << 6. rising picks kind 6
     * with last arguments 0, -160; otherwise kind 7 with 40, 0 is used.
     */
    public final void fireShots(int x, int y, int extraY, boolean rising) {
        // Uses draw's coordinate formulas without the shadow offset and scales each pixel position
        // by shifting it left 6. Shift binds looser than plus and minus, so the whole sum is
        // scaled. In mode 0 with count 1, x 100, offsetX 4 and a 16-pixel frame give (100 - 4 - 1
        // - 8) << 6 = 87 * 64 = 5568.
        switch (this.mode) {
            case 1: {
                // Walks head, head + 5 and head + 8 like draw. With count 1 only the head + 5 slot
                // fires, with count 2 both head + 5 and head + 8 fire, and with count 0 nothing
                // fires.
                this.trailIndex = this.head;
                for (int i = 0; i <= this.count; ++i) {
                    // In mode 1, the newest position gets no shot, so shots leave only from
                    // the trailing sprites.
                    if (i > 0) {
                        if (rising) {
                            // extraY is added only in mode 1, on top of offsetY and before the
                            // shift, so it moves the shot start without moving the drawn helper.
                            this.game.addSlot(6, 7, this.xs[this.trailIndex] << 6, this.ys[this.trailIndex] + offsetY + extraY << 6, false, 4, 0, -160);
                        } else {
                            this.game.addSlot(7, 7, this.xs[this.trailIndex] << 6, this.ys[this.trailIndex] + offsetY + extraY << 6, false, 4, 40, 0);
                        }
                    }
                    this.trailIndex = (this.trailIndex + (i == 0 ? 5 : 3)) % 28;
                }
                break;
            }
            case 2: {
                switch (this.count) {
                    case 1: {
                        if (rising) {
                            // Mode 2 shots start at the same centres draw uses for the row above
                            // the anchor, one per helper.
                            this.game.addSlot(6, 7, x << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                        } else {
                            this.game.addSlot(7, 7, x << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        }
                        break;
                    }
                    case 2: {
                        if (rising) {
                            // The rising branch breaks out after its own calls, so the kind 7
                            // calls below run only when rising is false.
                            this.game.addSlot(6, 7, x - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x + 1 + this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            break;
                        }
                        this.game.addSlot(7, 7, x - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x + 1 + this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        break;
                    }
                    case 3: {
                        if (rising) {
                            // Left, centre and right shots match draw's three-helper row, a frame
                            // width plus 2 apart.
                            this.game.addSlot(6, 7, x - 2 - this.frontSprites[this.mode].frameWidth << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x + 2 + this.frontSprites[this.mode].frameWidth << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            break;
                        }
                        this.game.addSlot(7, 7, x - 2 - this.frontSprites[this.mode].frameWidth << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x + 2 + this.frontSprites[this.mode].frameWidth << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        break;
                    }
                    case 4: {
                        if (rising) {
                            // Four shots follow draw's four-helper row from left to right.
                            this.game.addSlot(6, 7, x - 1 - this.frontSprites[this.mode].frameWidth / 2 - 2 - this.frontSprites[this.mode].frameWidth << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x + 1 + this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x + 1 + this.frontSprites[this.mode].frameWidth / 2 + 2 + this.frontSprites[this.mode].frameWidth << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            break;
                        }
                        this.game.addSlot(7, 7, x - 1 - this.frontSprites[this.mode].frameWidth / 2 - 2 - this.frontSprites[this.mode].frameWidth << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x + 1 + this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x + 1 + this.frontSprites[this.mode].frameWidth / 2 + 2 + this.frontSprites[this.mode].frameWidth << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                    }
                    // Count 0 or any count outside 1 to 4 spawns nothing. Count 4 without rising
                    // also ends here, after its four shots.
                    default: {
                        return;
                    }
                }
                break;
            }
            case 0: {
                switch (this.count) {
                    case 1: {
                        if (rising) {
                            // Mode 0 with count 1 fires from the single left helper at anchor
                            // height.
                            this.game.addSlot(6, 7, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 0, -160);
                        } else {
                            this.game.addSlot(7, 7, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 40, 0);
                        }
                        break;
                    }
                    case 2: {
                        if (rising) {
                            // Both anchor-row helpers fire, offsetX + 1 + half a frame width
                            // either side of x.
                            this.game.addSlot(6, 7, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x + offsetX + 1 + this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 0, -160);
                            break;
                        }
                        this.game.addSlot(7, 7, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x + offsetX + 1 + this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 40, 0);
                        break;
                    }
                    case 3: {
                        if (rising) {
                            // Count 3 fires from the raised pair and the left anchor-row helper,
                            // matching the three sprites draw shows.
                            this.game.addSlot(6, 7, x - 1 - 4 - this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x + 1 + 4 + this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 0, -160);
                            break;
                        }
                        this.game.addSlot(7, 7, x - 1 - 4 - this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x + 1 + 4 + this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 40, 0);
                        break;
                    }
                    case 4: {
                        if (rising) {
                            // Count 4 adds the right anchor-row helper, giving one shot per drawn
                            // sprite.
                            this.game.addSlot(6, 7, x - 1 - 4 - this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x + 1 + 4 + this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 0, -160);
                            this.game.addSlot(6, 7, x + offsetX + 1 + this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 0, -160);
                            break;
                        }
                        this.game.addSlot(7, 7, x - 1 - 4 - this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x + 1 + 4 + this.frontSprites[this.mode].frameWidth / 2 << 6, y - offsetY - 1 - this.frontSprites[this.mode].frameHeight / 2 << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x - offsetX - 1 - this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 40, 0);
                        this.game.addSlot(7, 7, x + offsetX + 1 + this.frontSprites[this.mode].frameWidth / 2 << 6, y << 6, false, 4, 40, 0);
                        break;
                    }
                    default: {
                        // Count 0 fires nothing, and so does any count outside 1 to 4.
                        return;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
