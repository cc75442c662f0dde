import javax.microedition.lcdui.Graphics;

// The battle: the level scrolls toward row 0, the ship moves and fires by itself, drones follow it,
// and the enemies the level's map places come down with the ground and fire back
public final class BattleScene {

    private int width;
    private int height;
    private MainGameCanvas canvas;
    private TileScroller scroller;
    private BitmapFont font;
    private SlaveRenderer drones;

    // Offset of the drones' shadows, read by SlaveRenderer
    public int shadowOffset;
    // MainGameCanvas ranks and saves it
    public int score;
    // After a debug return, the level the map opens on
    public int resumeLevel;
    public boolean tutorialMode;
    public boolean paused;
    public boolean debugMode;
    public boolean finished;

    // Hits the ship takes before the game is over, for options 0 to 2
    private static final int[] optionHits = {5, 3, 1};

    private int level;
    private int shipIndex;
    private int startHits;
    private int hits;
    private int shipX;            // fixed-point X position
    private int shipY;            // fixed-point Y position
    private int bank;             // -2..2, added to the level frame 2
    private int deathTimer;
    private int spawnTimer;       // main gun spawn rate
    private int droneTimer;       // drone shot spawn rate
    private int nextObject;       // the next map object to come alive, counting down from the last
    private int tutorialLine;
    private boolean keyDown;

    private Sprite playerSprite;
    private Sprite[] shotSprites;
    private Sprite[] enemySprites;
    private Sprite enemyShotSprite;
    private Sprite explosion;

    // Player shots; type 0 marks a free slot
    private int[] shotType;
    private int[] shotSprite;
    private int[] shotX;
    private int[] shotY;
    private boolean[] shotHoming;
    private int[] shotParam;      // hit points a shot takes
    private int[] shotVelX;
    private int[] shotVelY;

    // Enemies; state 0 marks a free slot
    private int[] enemyState;
    private int[] enemyKind;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyHp;
    private int[] enemyTimer;

    // Enemy shots; state 0 marks a free slot
    private int[] eshotState;
    private int[] eshotX;
    private int[] eshotY;
    private int[] eshotVelX;
    private int[] eshotVelY;

    // Explosions; state 0 marks a free slot
    private int[] explodeState;
    private int[] explodeX;
    private int[] explodeY;
    private int[] explodeFrame;

    public BattleScene(int width, int height, MainGameCanvas canvas, TileScroller scroller, BitmapFont font) {
        this.width = width;
        this.height = height;
        this.canvas = canvas;
        this.scroller = scroller;
        this.font = font;
        this.shadowOffset = 4;
        this.drones = new SlaveRenderer(this);

        this.shotSprites = new Sprite[8];
        for (int i = 0; i < 8; i++) {
            this.shotSprites[i] = new Sprite(new StringBuffer("/pak/shot").append(i).append(".png").toString(), 1, 1, true);
        }
        // Loaded when a type first comes alive; the level tables go up to type 110.
        this.enemySprites = new Sprite[111];
        this.enemyShotSprite = new Sprite("/pak/eshot.png", 1, 1, true);
        this.explosion = new Sprite("/pak/finalexplode.png", 9, 1, true);

        this.shotType = new int[40];
        this.shotSprite = new int[40];
        this.shotX = new int[40];
        this.shotY = new int[40];
        this.shotHoming = new boolean[40];
        this.shotParam = new int[40];
        this.shotVelX = new int[40];
        this.shotVelY = new int[40];
        this.enemyState = new int[40];
        this.enemyKind = new int[40];
        this.enemyX = new int[40];
        this.enemyY = new int[40];
        this.enemyHp = new int[40];
        this.enemyTimer = new int[40];
        this.eshotState = new int[40];
        this.eshotX = new int[40];
        this.eshotY = new int[40];
        this.eshotVelX = new int[40];
        this.eshotVelY = new int[40];
        this.explodeState = new int[40];
        this.explodeX = new int[40];
        this.explodeY = new int[40];
        this.explodeFrame = new int[40];
    }

    public void initPlayer(int ship, int option) {
        this.shipIndex = ship;
        this.playerSprite = new Sprite(new StringBuffer("/pak/player_").append(ship).append(".png").toString(), 5, 1, true);
        this.drones.configure(ship, this.playerSprite.frameWidth >> 1, this.playerSprite.frameHeight >> 1);
        this.startHits = optionHits[option];
    }

    public void loadStage(int level) {
        this.level = level;
        this.canvas.showLoading(0);
        this.scroller.loadLevel(level);
        this.canvas.showLoading(40);
        this.scroller.loadTileset(level);
        this.canvas.showLoading(70);
        // The view starts on the bottom rows of the map; mapWidth is its row count.
        this.scroller.setViewOrigin(0, this.scroller.mapWidth * this.scroller.tileSize - this.height - this.scroller.tileSize);
        this.nextObject = this.scroller.objectCount - 1;
        for (int i = 0; i < 40; i++) {
            this.shotType[i] = this.enemyState[i] = this.eshotState[i] = this.explodeState[i] = 0;
        }
        this.shipX = this.width / 2 << 6;
        this.shipY = this.height - 30 << 6;
        this.bank = 0;
        this.drones.fillPositions(this.shipX >> 6, this.shipY >> 6);
        this.canvas.showLoading(100);
        this.font.pauseMusic();
        this.font.playTrack(level == 6 ? 2 : 1);
    }

    public void resetState() {
        this.score = 0;
        this.hits = this.startHits;
        this.drones.reset();
        this.drones.fillPositions(this.shipX >> 6, this.shipY >> 6);
        this.finished = false;
        this.debugMode = this.font.cheatActivated;
        this.tutorialLine = 0;
        this.deathTimer = 0;
    }

    // One 50 ms step; false ends the battle
    public boolean update() {
        if (this.tutorialMode) {
            // Each press of a key shows the next tutorial line, 56 to 59, then the level starts.
            boolean key = this.font.leftHeld || this.font.rightHeld || this.font.upHeld || this.font.downHeld || this.font.fireHeld || this.font.actionHeld;
            for (int i = 0; i < 10; i++) {
                key |= this.font.digitKeys[i];
            }
            if (key && !this.keyDown) {
                this.font.fireHeld = this.font.digitKeys[5] = false;
                if (this.tutorialLine == 3) {
                    this.tutorialMode = false;
                } else {
                    this.tutorialLine++;
                }
            }
            this.keyDown = key;
        } else if (this.font.fireHeld || this.font.digitKeys[5]) {
            this.font.fireHeld = this.font.digitKeys[5] = false;
            this.paused = !this.paused;
        }

        if (this.paused) {
            return true;
        }

        if (this.hits > 0) {
            moveShip();
            fireGuns();
        } else if (--this.deathTimer <= 0) {
            // A lost game ends the run, debug or not.
            this.debugMode = false;
            return false;
        }

        int moved = 0;
        if (!this.tutorialMode) {
            int top = this.scroller.tileRow * this.scroller.tileSize + this.scroller.offsetY;
            this.scroller.scrollY(1);
            moved = top - (this.scroller.tileRow * this.scroller.tileSize + this.scroller.offsetY) << 6;

            // Objects come alive as their row scrolls into view; the map lists them from row 0 down.
            while (this.nextObject >= 0 && this.scroller.objects[this.nextObject * 3 + 1] >= this.scroller.tileRow) {
                if (!spawnEnemy(this.scroller.objects[this.nextObject * 3], this.scroller.objects[this.nextObject * 3 + 1], this.scroller.objects[this.nextObject * 3 + 2], top)) {
                    break;
                }
                this.nextObject--;
            }
        }

        updateShots();
        updateEnemies(moved);
        updateEnemyShots();

        for (int i = 0; i < 40; i++) {
            if (this.explodeState[i] != 0 && --this.explodeFrame[i] < 0) {
                this.explodeState[i] = 0;
            }
        }

        // Cleared once the view stands on row 0 and no enemy is left.
        if (this.hits > 0 && this.nextObject < 0 && this.scroller.tileRow == 0 && this.scroller.offsetY == 0) {
            for (int i = 0; i < 40; i++) {
                if (this.enemyState[i] != 0) {
                    return true;
                }
            }

            this.canvas.setLevelProgress(this.level);

            if (this.debugMode && this.level < 6) {
                this.resumeLevel = this.level + 1;
                return false;
            }

            this.debugMode = false;
            this.finished = this.level == 6;
            return false;
        }

        return true;
    }

    private void moveShip() {
        int dx = 0;
        int dy = 0;

        if (this.font.leftHeld || this.font.digitKeys[2]) {
            dy -= 192;
        }
        if (this.font.rightHeld || this.font.digitKeys[8]) {
            dy += 192;
        }
        if (this.font.upHeld || this.font.digitKeys[4]) {
            dx -= 192;
        }
        if (this.font.downHeld || this.font.digitKeys[6]) {
            dx += 192;
        }

        int halfW = this.playerSprite.frameWidth >> 1;
        int halfH = this.playerSprite.frameHeight >> 1;
        this.shipX = Math.max(halfW << 6, Math.min(this.width - halfW << 6, this.shipX + dx));
        this.shipY = Math.max(halfH << 6, Math.min(this.height - halfH << 6, this.shipY + dy));

        // Banks a frame further each step it moves sideways, and levels out when it stops.
        if (dx < 0 && this.bank > -2) {
            this.bank--;
        } else if (dx > 0 && this.bank < 2) {
            this.bank++;
        } else if (dx == 0 && this.bank != 0) {
            this.bank += this.bank < 0 ? 1 : -1;
        }

        this.drones.pushPosition(this.shipX >> 6, this.shipY >> 6);
    }

    // The main gun fires as in the ship select preview; the drones fire every 30 steps
    private void fireGuns() {
        if (--this.droneTimer <= 0) {
            this.droneTimer = 30;
            this.drones.fireShots(this.shipX >> 6, this.shipY >> 6, 0, true);
        }

        if (--this.spawnTimer <= 0) {
            this.spawnTimer = 7 - this.shipIndex;

            switch (this.shipIndex) {
                case 0:
                    addSlot(1, 1, this.shipX - 840, this.shipY - 640, false, 1, 0, -800);
                    addSlot(1, 2, this.shipX - 520, this.shipY - 640, false, 1, 0, -800);
                    addSlot(1, 3, this.shipX - 200, this.shipY - 640, false, 2, 0, -800);
                    addSlot(1, 3, this.shipX + 200, this.shipY - 640, false, 2, 0, -800);
                    addSlot(1, 2, this.shipX + 520, this.shipY - 640, false, 2, 0, -800);
                    addSlot(1, 1, this.shipX + 840, this.shipY - 640, false, 1, 0, -800);
                    break;
                case 1:
                    addSlot(1, 4, this.shipX - 190, this.shipY - 1600, false, 5, 0, -800);
                    addSlot(1, 4, this.shipX + 190, this.shipY - 1600, false, 5, 0, -800);
                    break;
                case 2:
                    addSlot(1, 0, this.shipX - 640, this.shipY - 320, false, 2, -200, -800);
                    addSlot(1, 0, this.shipX - 320, this.shipY - 640, false, 2, -100, -800);
                    addSlot(1, 0, this.shipX, this.shipY - 960, false, 3, 0, -800);
                    addSlot(1, 0, this.shipX + 320, this.shipY - 640, false, 2, 100, -800);
                    addSlot(1, 0, this.shipX + 640, this.shipY - 320, false, 2, 200, -800);
                    break;
            }
        }
    }

    // Takes the first free shot slot; a shot is dropped when all 40 are taken
    public void addSlot(int type, int sprite, int x, int y, boolean homing, int param, int velX, int velY) {
        for (int i = 0; i < 40; i++) {
            if (this.shotType[i] == 0) {
                this.shotType[i] = type;
                this.shotSprite[i] = sprite;
                this.shotX[i] = x;
                this.shotY[i] = y;
                this.shotHoming[i] = homing;
                this.shotParam[i] = param;
                this.shotVelX[i] = velX;
                this.shotVelY[i] = velY;
                return;
            }
        }
    }

    // Moves the shots, frees those off screen, and spends those that hit an enemy
    private void updateShots() {
        for (int i = 0; i < 40; i++) {
            if (this.shotType[i] == 0) {
                continue;
            }

            if (this.shotType[i] == 6) {
                // Accelerating
                this.shotVelY[i] += this.shotVelY[i] / 8;
            }
            this.shotX[i] += this.shotVelX[i];
            this.shotY[i] += this.shotVelY[i];

            int margin = this.shotHoming[i] ? 100 : 20;
            if (this.shotX[i] < -margin << 6 || this.shotX[i] > this.width + margin << 6 || this.shotY[i] < -margin << 6 || this.shotY[i] > this.height + margin << 6) {
                this.shotType[i] = 0;
                continue;
            }

            for (int j = 0; j < 40; j++) {
                if (this.enemyState[j] != 0 && overlaps(this.shotX[i], this.shotY[i], this.shotSprites[this.shotSprite[i]], this.enemyX[j], this.enemyY[j], this.enemySprites[this.enemyKind[j]])) {
                    this.shotType[i] = 0;
                    this.enemyHp[j] -= this.shotParam[i];

                    if (this.enemyHp[j] <= 0) {
                        destroyEnemy(j);
                        // Ten points for each hit point the enemy started with
                        this.score += 10 * (1 + this.enemyKind[j] / 10);

                        if (this.enemyKind[j] == 0) {
                            this.drones.increase();
                        }
                    }
                    break;
                }
            }
        }
    }

    // Places map object type kind at the centre of its tile; false when all 40 slots are taken
    private boolean spawnEnemy(int column, int row, int kind, int top) {
        for (int i = 0; i < 40; i++) {
            if (this.enemyState[i] == 0) {
                if (this.enemySprites[kind] == null) {
                    this.enemySprites[kind] = new Sprite(new StringBuffer("/pak/enemy").append(kind).append(".png").toString(), 1, 1, true);
                }
                this.enemyKind[i] = kind;
                this.enemyX[i] = column * this.scroller.tileSize + (this.scroller.tileSize >> 1) << 6;
                this.enemyY[i] = row * this.scroller.tileSize + (this.scroller.tileSize >> 1) - top << 6;
                this.enemyHp[i] = 1 + kind / 10;
                this.enemyTimer[i] = 40;
                this.enemyState[i] = 1;
                return true;
            }
        }

        return false;
    }

    // Enemies move down with the ground, fire at the ship every 40 steps on screen, and leave past
    // the bottom
    private void updateEnemies(int moved) {
        for (int i = 0; i < 40; i++) {
            if (this.enemyState[i] == 0) {
                continue;
            }

            this.enemyY[i] += moved;
            Sprite sprite = this.enemySprites[this.enemyKind[i]];

            if ((this.enemyY[i] >> 6) - (sprite.frameHeight >> 1) > this.height) {
                this.enemyState[i] = 0;
                continue;
            }

            if (this.enemyY[i] >= 0 && --this.enemyTimer[i] <= 0) {
                this.enemyTimer[i] = 40;
                fireAtShip(this.enemyX[i], this.enemyY[i]);
            }

            if (this.hits > 0 && overlaps(this.enemyX[i], this.enemyY[i], sprite, this.shipX, this.shipY, this.playerSprite)) {
                destroyEnemy(i);
                hitShip();
            }
        }
    }

    // Aims a shot from x, y at the ship, 3 px a step
    private void fireAtShip(int x, int y) {
        int dx = this.shipX - x >> 6;
        int dy = this.shipY - y >> 6;
        int distance = 1;
        while (distance * distance < dx * dx + dy * dy) {
            distance++;
        }

        for (int i = 0; i < 40; i++) {
            if (this.eshotState[i] == 0) {
                this.eshotState[i] = 1;
                this.eshotX[i] = x;
                this.eshotY[i] = y;
                this.eshotVelX[i] = 192 * dx / distance;
                this.eshotVelY[i] = 192 * dy / distance;
                return;
            }
        }
    }

    private void updateEnemyShots() {
        for (int i = 0; i < 40; i++) {
            if (this.eshotState[i] == 0) {
                continue;
            }

            this.eshotX[i] += this.eshotVelX[i];
            this.eshotY[i] += this.eshotVelY[i];

            if (this.eshotX[i] < 0 || this.eshotX[i] > this.width << 6 || this.eshotY[i] < 0 || this.eshotY[i] > this.height << 6) {
                this.eshotState[i] = 0;
            } else if (this.hits > 0 && overlaps(this.eshotX[i], this.eshotY[i], this.enemyShotSprite, this.shipX, this.shipY, this.playerSprite)) {
                this.eshotState[i] = 0;
                hitShip();
            }
        }
    }

    // One hit less and one drone less; the last hit blows the ship up and ends the game a second later
    private void hitShip() {
        this.drones.decrease();

        if (--this.hits <= 0) {
            spawnExplosion(this.shipX, this.shipY);
            this.deathTimer = 20;
        }
    }

    private void destroyEnemy(int i) {
        this.enemyState[i] = 0;
        spawnExplosion(this.enemyX[i], this.enemyY[i]);
    }

    private void spawnExplosion(int x, int y) {
        for (int i = 0; i < 40; i++) {
            if (this.explodeState[i] == 0) {
                this.explodeState[i] = 1;
                this.explodeX[i] = x >> 6;
                this.explodeY[i] = y >> 6;
                // Counts down through the 9 frames, two steps each, as MenuCanvas plays it.
                this.explodeFrame[i] = this.explosion.framesAcross * 2 - 1;
                return;
            }
        }
    }

    // Sprite frames centred on two fixed-point points overlap
    private static boolean overlaps(int x1, int y1, Sprite sprite1, int x2, int y2, Sprite sprite2) {
        return Math.abs(x1 - x2 >> 6) * 2 < sprite1.frameWidth + sprite2.frameWidth
            && Math.abs(y1 - y2 >> 6) * 2 < sprite1.frameHeight + sprite2.frameHeight;
    }

    public void drawScene(Graphics g) {
        this.scroller.drawBuffer(g, 0, 0);

        for (int i = 0; i < 40; i++) {
            if (this.enemyState[i] != 0) {
                this.enemySprites[this.enemyKind[i]].drawCenteredAt(g, this.enemyX[i] >> 6, this.enemyY[i] >> 6);
            }
        }

        for (int i = 0; i < 40; i++) {
            if (this.eshotState[i] != 0) {
                this.enemyShotSprite.drawCenteredAt(g, this.eshotX[i] >> 6, this.eshotY[i] >> 6);
            }
        }

        if (this.hits > 0) {
            this.drones.draw(g, this.shipX >> 6, this.shipY >> 6);
            this.playerSprite.drawFrameCentered(g, this.shipX >> 6, this.shipY >> 6, 2 + this.bank);
        }

        for (int i = 0; i < 40; i++) {
            if (this.shotType[i] != 0) {
                this.shotSprites[this.shotSprite[i]].drawCenteredAt(g, this.shotX[i] >> 6, this.shotY[i] >> 6);
            }
        }

        for (int i = 0; i < 40; i++) {
            if (this.explodeState[i] != 0) {
                this.explosion.drawFrameCentered(g, this.explodeX[i], this.explodeY[i], this.explosion.framesAcross - this.explodeFrame[i] / 2 - 1);
            }
        }

        this.font.setFont(0);
        this.font.drawNumber(g, -2, 2, this.score, 8);
        this.font.drawNumber(g, 2, 2, this.hits, 0);

        if (this.tutorialMode) {
            this.font.drawAligned(g, 0, 24, 56 + this.tutorialLine, 2);
        }

        if (this.paused) {
            this.font.drawAligned(g, 0, 0, 60, 3);
        }
    }
}
